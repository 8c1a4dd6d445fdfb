/*
 * Keyed writes of boolean, float and string values; JsonWriter implements them, skipping nulls.
 */
package json;

public interface ValueWriter {
    void writeBoolean(Boolean val, String key);
    void writeFloat(Float val, String key);
    void writeString(String val, String key);
}
