package inject.provider;

/**
 * @param <T> The provided instance type.
 */
public interface SubProvider<T> extends Provider<T> {}
