/*
 * Wraps a JSON object parsed by Gson into a LinkedTreeMap and reads values by key or by a path of
 * nested keys. getChild walks the path and returns a wrapper around the same nested map, and the
 * path readers split a path into a container path plus a final key. Missing keys and keys holding
 * JSON null are treated alike.
 */
package app.identity2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class JsonConfig {
    /**
     * Nested objects arrive as LinkedTreeMap, arrays as List and numbers as Double. Child wrappers
     * hold the same map rather than a copy.
     */
    final private LinkedTreeMap data;

    public JsonConfig(final String jsonString) throws JsonSyntaxException {
        this.data = new Gson().fromJson(jsonString, LinkedTreeMap.class);
    }

    private JsonConfig(final LinkedTreeMap data) {
        this.data = data;
    }

    private Integer getIntOr(final String path, final Integer fallback) {
        boolean containsPath = this.data.containsKey(path);
        if (containsPath && this.data.get(path) != null) {
            // Gson reads every JSON number into a Map as a Double, so 3 comes back as "3.0".
            // Numbers are truncated to int. A string is cut at the dot, so "3.0" gives "3".
            // A non-numeric string throws NumberFormatException.
            final Object value = this.data.get(path);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return Integer.valueOf(value.toString().split("\\.")[0]);
        } else {
            return fallback;
        }
    }

    /**
     * A missing container gives null, not the fallback. For example, with {"a":{}}, the paths
     * {"a"} and name "x" give the fallback, but the paths {"b"} give null.
     */
    public Integer getIntPath(final String[] paths, final String name, final Integer fallback) {
        final JsonConfig child = this.getChild(paths);
        if (child != null) {
            return child.getIntOr(name, fallback);
        } else {
            return null;
        }
    }

    /**
     * Every key along the path must lead to an object; an array, string or missing key gives null.
     * An empty path wraps this object's own map.
     */
    public JsonConfig getChild(final String... paths) {
        if (paths != null && this.data != null) {
            LinkedTreeMap child = this.data;
            for (String p : paths) {
                if (child.containsKey(p) && child.get(p) instanceof LinkedTreeMap) {
                    child = (LinkedTreeMap)child.get(p);
                } else {
                    return null;
                }
            }
            return new JsonConfig(child);
        } else {
            return null;
        }
    }

    /**
     * paths must hold at least one key, the last naming an array inside the object reached by the
     * rest. For {"a":{"items":[{...}]}}, pass {"a","items"}. The value must be a List of objects,
     * or a ClassCastException is thrown.
     */
    public JsonConfig[] getChildren(final String... paths) {
        final String[] parentPaths = Arrays.copyOfRange(paths, 0, paths.length - 1);
        final String parentKey = paths[paths.length - 1];
        final JsonConfig parent = this.getChild(parentPaths);
        JsonConfig[] jsonArray = new JsonConfig[0];
        if (parent != null) {
            final List<LinkedTreeMap<?, ?>> children = (List<LinkedTreeMap<?, ?>>)parent.data.get(parentKey);
            if (children != null) {
                jsonArray = new JsonConfig[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    jsonArray[i] = new JsonConfig(children.get(i));
                }
            }
        }
        return jsonArray;
    }

    public String getStringPath(final String... paths) {
        return this.getStringPathOr(paths, null);
    }

    /**
     * A null or empty path and a missing container both give null. Only a missing or null final
     * key gives the fallback.
     */
    public String getStringPathOr(final String[] paths, final String fallback) {
        if (paths == null || paths.length < 1) {
            return null;
        }
        final String lastKey = paths[paths.length - 1];
        final String[] otherPaths = Arrays.copyOf(paths, paths.length - 1);
        final JsonConfig lastContainer = this.getChild(otherPaths);
        if (lastContainer != null) {
            return lastContainer.getStringOr(lastKey, fallback);
        } else {
            return null;
        }
    }

    /**
     * LinkedTreeMap keeps insertion order, so keys come back in the order they appear in the JSON.
     */
    public String[] getKeys(final String[] paths) {
        final JsonConfig child = this.getChild(paths);
        if (child != null) {
            return Arrays.copyOf(child.data.keySet().toArray(), child.data.keySet().toArray().length, String[].class);
        } else {
            return new String[0];
        }
    }

    /**
     * A one-key path is checked against this object directly, without calling getChild.
     */
    public boolean hasPath(final String[] paths) {
        if (paths == null || paths.length < 1) {
            return false;
        }
        final String lastKey = paths[paths.length - 1];
        JsonConfig lastContainer = null;
        if (paths.length > 1) {
            lastContainer = this.getChild(Arrays.copyOf(paths, paths.length - 1));
        } else {
            lastContainer = this;
        }
        return lastContainer != null && lastContainer.data.containsKey(lastKey) && lastContainer.data.get(lastKey) != null;
    }

    public Integer getInt(final String path) {
        return this.getIntOr(path, null);
    }

    public String getString(final String path) {
        return this.getStringOr(path, null);
    }

    public String getStringOr(final String path, final String fallback) {
        if (this.data.containsKey(path) && this.data.get(path) != null) {
            // A large number such as 12345678 would print as "1.2345678E7", so it is written out.
            final Object value = this.data.get(path);
            // Whole numbers keep a trailing ".0", so 3 gives "3.0". Booleans give "true" or
            // "false", and nested maps use Map.toString rather than JSON.
            return value instanceof Double ? BigDecimal.valueOf((Double) value).toPlainString() : value.toString();
        } else {
            return fallback;
        }
    }

    @Override
    public String toString() {
        // Numbers are written back as doubles, so an input of 3 serializes as 3.0.
        return new Gson().toJson(this.data);
    }
}
