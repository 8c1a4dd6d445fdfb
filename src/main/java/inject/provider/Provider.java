package inject.provider;

import injection.Lazy;

/**
 * Used to provide instances (of type {@code T}) to clients.
 */
public interface Provider<T> extends Lazy<T> {}
