package com.evdabex.telekardia.utils;

import com.evdabex.telekardia.utils.TelekardiaEnums.ApiErrorCode;

/**
 * A TeleKardia reply with success false, carrying the server's error code and, when given, its
 * message.
 */
public class ApiErrorException extends Exception {
    private final ApiErrorCode errorCode;

    public ApiErrorException(int code) {
        this(ApiErrorCode.fromCode(code).name(), code);
    }

    public ApiErrorException(String message, Integer code) {
        super(message);
        this.errorCode = ApiErrorCode.fromCode(code == null ? ApiErrorCode.UNKNOWN_ERROR.getCode() : code);
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * True for the codes by which the server refuses an edit once the appointment has left the
     * scheduled state.
     */
    public boolean isEditNotAllowed() {
        switch (errorCode) {
            case CANNOT_EDIT_REVIEW_STARTED:
            case CANNOT_EDIT_HD_NOT_IN_SCHEDULED:
            case CANNOT_EDIT_NOTES_NOT_IN_SCHEDULED:
            case CANNOT_EDIT_CHANNEL_NOT_IN_SCHEDULED:
                return true;
            default:
                return false;
        }
    }
}
