/*
 * Base listener: one method receiving the Throwable of a failed call.
 */
package app.api;

public interface ErrorCallback {
    public void onError(Throwable error);
}
