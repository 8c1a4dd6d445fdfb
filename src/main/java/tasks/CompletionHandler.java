package tasks;

/**
 * Type of Task2's unobservedHandler field.
 */
class CompletionHandler {
    public void handle() {
        // Always fails with a NullPointerException.
        throw null;
    }
}
