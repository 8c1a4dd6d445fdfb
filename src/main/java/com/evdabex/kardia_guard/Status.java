/*
 * Pairs a StatusCode with an error message and is carried inside ECGMetrics and CorrelationResult
 * to report how their operation ended.
 */
package com.evdabex.kardia_guard;

import java.util.Objects;

public class Status {
    private StatusCode code;
    private String errorMessage;

    public Status(int code, String errorMessage) {
        // Integer codes are mapped through StatusCode.fromInt. Both constructors replace a null
        // message with an empty one, but setErrorMessage stores null as given.
        this.code = StatusCode.fromInt(code);
        this.errorMessage = errorMessage != null ? errorMessage : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Status status = (Status) obj;
        return code == status.code && Objects.equals(errorMessage, status.errorMessage);
    }

    public StatusCode getCode() {
        return code;
    }

    public String getCodeStringValue() {
        // Throws NullPointerException if setCode was given null.
        return code.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, errorMessage);
    }

    /**
     * isFailure and isSuccess compare by reference, so both return false for a code that is
     * neither constant, including a null code set through setCode.
     */
    public boolean isFailure() {
        return code == StatusCode.Failure;
    }

    public boolean isSuccess() {
        return code == StatusCode.Success;
    }

    public void setCode(StatusCode code) {
        this.code = code;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "Status{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    public Status(StatusCode code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage != null ? errorMessage : "";
    }
}
