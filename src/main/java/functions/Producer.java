package functions;

/**
 * Makes a new value on each call.
 */
public interface Producer<T> {
    T call();
}
