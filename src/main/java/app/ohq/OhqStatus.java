/*
 * Holds a status code, message and type byte that are fixed at construction, with no setters; the
 * default constructor leaves code 0, an empty message and type 0.
 */
package app.ohq;

import ble.ieee.DebugLog.LogKind;

public class OhqStatus {
    private int code = 0;
    private String message = "";
    private byte type = 0;

    public OhqStatus() {
    }

    public String getMessage() {
        return message;
    }

    public byte getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public OhqStatus(int aiCode, String aaMessage, byte abType) {
        LogKind kind = LogKind.START;
        // Codes above 255 are replaced by 0, so 300 becomes 0, while negative codes are kept as
        // given.
        if (aiCode > 255) {
            code = 0;
        } else {
            code = aiCode;
        }
        if (aaMessage == null) {
            message = "";
        } else {
            message = aaMessage;
        }
        type = abType;
    }
}
