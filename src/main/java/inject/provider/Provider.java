package inject.provider;

/**
 * Used to provide instances (of type {@code T}) to clients.
 */
public interface Provider<T> extends javax.inject.Provider<T> {}
