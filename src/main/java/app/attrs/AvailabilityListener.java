/*
 * Callback that reports a boolean change in availability through a single method.
 */
package app.attrs;

public interface AvailabilityListener {
    void onAvailabilityChanged(boolean available);
}
