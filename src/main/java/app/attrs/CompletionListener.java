/*
 * Callback that reports completion with a success flag and a message string.
 */
package app.attrs;

public interface CompletionListener {
    void onCompleted(boolean success, String message);
}
