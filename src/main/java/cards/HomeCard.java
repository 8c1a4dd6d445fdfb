package cards;

/**
 * A card of the home screen's list, holding the latest item of its kind; the item is null when
 * there is none yet.
 */
public abstract class HomeCard<T> {
    public final T item;

    protected HomeCard(T item) {
        this.item = item;
    }
}
