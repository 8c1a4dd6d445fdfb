package app.attrs;

/**
 * Simple callback listener for action completion.
 */
public interface ActionListener {
    /**
     * Carries no result or error; only completion is signalled.
     */
    void onDone();
}
