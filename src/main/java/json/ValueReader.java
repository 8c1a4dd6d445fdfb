/*
 * Keyed reads of float, boolean and string values; JsonParser2 implements them over its root map.
 */
package json;

public interface ValueReader {
    Float getFloat(String key);

    Boolean getBoolean(String key);

    String getString(String key);
}
