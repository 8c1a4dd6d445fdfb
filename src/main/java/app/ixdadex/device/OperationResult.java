package app.ixdadex.device;

/**
 * Outcome of a blood-pressure monitor operation: code 0 is success; otherwise the code says what
 * failed, the detail holds the device's own status (as text) and the message describes it.
 */
public class OperationResult {
    private final int code;
    private final String detail;
    private String message;

    public OperationResult(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetailCode() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public String getDetailMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
