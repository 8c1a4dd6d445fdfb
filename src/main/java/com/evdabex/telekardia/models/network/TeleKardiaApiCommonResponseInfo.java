/*
 * Holds the status envelope shared by the API responses in this document, which extend it and add
 * their own "result" field; Gson fills these fields alongside the subclass's. All fields are
 * boxed, so a missing key leaves null, and unboxing getSuccess() or getCode() straight into a
 * primitive then throws a NullPointerException.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("code")
    private Integer code;

    @Expose
    @SerializedName("detailed_error")
    private String detailedError;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     * Typed Object, so Gson builds whatever the JSON holds: a map for an object, a list for an
     * array, a String, or a Double for a number.
     */
    @Expose
    @SerializedName("validation_error")
    private Object validationError;

    public Integer getCode() {
        return code;
    }

    public String getDetailedError() {
        return detailedError;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Object getValidationError() {
        return validationError;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDetailedError(String detailedError) {
        this.detailedError = detailedError;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setValidationError(Object validationError) {
        this.validationError = validationError;
    }
}
