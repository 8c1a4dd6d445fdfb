package app.attrs;

/**
 * Listener with an integer result.
 */
public interface IntListener {
    /**
     * Receives any int value, zero and negative numbers included.
     */
    void onValueChanged(int value);
}
