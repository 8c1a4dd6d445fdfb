/*
 * Shared durations in seconds; timeoutSeconds sets the HTTP client's read and connect timeouts.
 */
package app.appointment.api;

public class Timeouts {
    public static final Integer timeoutSeconds = 60;
    public static final Integer retryIntervalSeconds = 15;
    public static final Integer callTimeoutSeconds = 30;
    public static final Integer defaultRetryIntervalSeconds = retryIntervalSeconds;
}
