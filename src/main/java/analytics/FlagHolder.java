package analytics;

/**
 * A callback that carries one flag: the caller sets enabled, then calls update().
 */
public abstract class FlagHolder<T> {
    public T enabled;

    public abstract void update();
}
