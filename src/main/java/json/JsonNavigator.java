/*
 * Walks a tree of maps and lists built by JsonParser2, keeping a cursor (current) that getChild
 * moves down one object key at a time and that the get...Value methods read keys from. Each value
 * read and each copy bumps readCount. When readCount is non-zero, the next getChild first resets
 * the cursor to root. So getChild("a").getChild("b") descends, but a getChild after any read
 * starts again from the top. A null cursor makes reads return null, and containsKey and isList
 * return false.
 */
package json;

import java.util.HashMap;
import java.util.List;

public class JsonNavigator {
    public Object root;
    /**
     * Cursor into root; null when the input was empty or a looked-up key was absent.
     */
    Object current = null;
    /**
     * Reads since the last reset; any non-zero count makes the next getChild restart from root.
     */
    private int readCount = 0;

    private void reset() {
        current = root;
        readCount = 0;
    }

    private void flushPending() {
        if(readCount > 0) {
            reset();
        }
    }

    public static JsonNavigator parse(String s) {
        // Null or empty text yields a navigator with no root, so every read returns null.
        if (s == null || s.length() == 0) {
            return new JsonNavigator();
        }

        return new JsonNavigator().setRoot(JsonParser2.parse(s));
    }

    public JsonNavigator getChild(String tag) {
        flushPending();

        if (current != null) {
            // A missing key sets the cursor to null, and later reads then return null instead of
            // throwing.
            current = ((HashMap)current).get(tag);
        }

        return this;
    }

    public JsonNavigator setRoot(Object object) {
        this.root = object;
        current = root;
        return this;
    }

    public Boolean getBooleanValue(String tag) {
        readCount++;

        if (current == null)
            return null;

        return (Boolean)((HashMap)current).get(tag);

    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        Boolean val = getBooleanValue(key);
        return val == null ? defaultValue : val;
    }

    public Float getFloatValue(String tag) {
        readCount++;

        Object v;
        // The parser keeps numbers as their source text, so the value must be a String; "2.5"
        // gives 2.5f.
        if (current == null || (v = ((HashMap)current).get(tag)) == null)
            return null;

        if (!(v instanceof String)) {
            throw new IllegalArgumentException("Not a float value at: " + tag + " : " + v);
        }

        return Float.parseFloat((String)v);
    }

    public int getIntOr(String tag, int vOr) {
        Integer vInt = getIntValue(tag);
        return vInt != null ? vInt : vOr;
    }

    public Integer getIntValue(String tag) {
        readCount++;

        Object v;
        if (current == null || (v = ((HashMap)current).get(tag)) == null)
            return null;

        if (!(v instanceof String)) {
            throw new IllegalArgumentException("Not an int value at: " + tag + " : " + v);
        }

        return Integer.parseInt((String)v);
    }

    public String getStringValue(String tag) {
        readCount++;

        if (current == null)
            return null;

        return (String)((HashMap)current).get(tag);
    }

    public String[] getStringArray(String tag) {
        readCount++;

        Object v;
        if (current == null || (v = ((HashMap)current).get(tag)) == null)
            return null;

        @SuppressWarnings("unchecked")
        List<String> l = (List<String>) v;

        String[] arr = new String[l.size()];

        int i = 0;
        for (String s : l) {
            arr[i] = s;
            i++;
        }

        return arr;
    }

    public boolean containsKey(String tag) {
        if (current == null)
            return false;

        return ((HashMap)current).get(tag) != null;
    }

    public boolean isList(String name) {
        if (current == null)
            return false;

        Object value = ((HashMap)current).get(name);
        return value != null && value instanceof List;
    }

    /**
     * The copy is rooted at this cursor. Because readCount was just raised, flushPending then
     * always moves this navigator back to its root.
     */
    public JsonNavigator copy() {
        readCount++;
        JsonNavigator nav = new JsonNavigator();
        nav.setRoot(this.current);
        flushPending();
        return nav;
    }
}
