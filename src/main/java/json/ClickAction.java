package json;

/**
 * An object that reads and writes itself through the key-value reader and writer.
 */
public interface ClickAction {
    void readObject(ValueReader reader);

    void writeObject(ValueWriter writer);
}
