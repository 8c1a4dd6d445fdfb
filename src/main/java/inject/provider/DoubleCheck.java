package inject.provider;

import dagger.internal.Preconditions;

/**
 * Wraps an instance of {@code Provider} and caches the value it provides
 * at the first {@linkplain #get() requested} time.
 */
public final class DoubleCheck<T> implements Provider<T> {
  /**
   * This sentinel can never equal a provided value, so a provider that returns null is still
   * cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> provider) {
    this.provider = provider;
  }

  /**
   * Returns a {@code Provider} that caches the value from the given delegate provider.
   */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    // An existing DoubleCheck already caches, and wrapping it again would only add a second lock.
    if (delegate instanceof DoubleCheck) {
      @SuppressWarnings("unchecked")
      Provider<T> result = delegate;
      return result;
    }
    return new DoubleCheck<T>(delegate);
  }

  /**
   * Checks that the scoped provider was truly scoped.
   */
  @SuppressWarnings("ReferenceEquality")  // We want to check the instance identity.
  private static Object checkRecursion(Object instance, Object newInstance) {
    // If the provider called get() on this object again and stored a result, that result is kept
    // only when it is the same object as the outer result.
    if (instance == UNINITIALIZED || instance == newInstance) {
      return newInstance;
    }

    throw new IllegalStateException("Scoped provider was invoked recursively"
        + " returning different results: " + instance + " & " + newInstance + ". This"
        + " is likely due to a circular dependency.");
  }

  /**
   * Returns the cached instance (of type {@code T}), creating it from the
   * delegate provider under a lock on the first call.
   */
  @Override
  public T get() {
    // The volatile field is read once into a local. After initialization, calls return without
    // taking the lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Read again under the lock, because another thread may have stored the instance between
        // the first check and the lock.
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // Recheck for recursion before setting the instance
          instance = checkRecursion(instance, result);

          // The instance is cached, so the provider can be garbage collected.
          provider = null;
        }
      }
    }
    @SuppressWarnings("unchecked")
    T typedInstance = (T) result;
    return typedInstance;
  }
}
