package callback;

/**
 * Supplies an int read when it is needed, such as a timeout or delay in milliseconds that
 * follows the current settings; a negative value means none.
 */
public interface IntProvider {
    int get();
}
