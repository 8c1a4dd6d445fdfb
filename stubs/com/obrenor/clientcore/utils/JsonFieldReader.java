// Stand-in for the messaging client SDK (not served): reads fields of a JSON object, turning objects
// into model classes with Gson.
package com.obrenor.clientcore.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonFieldReader {

    private static final Gson GSON = new Gson();

    private final JsonObject json;

    /** Throws a Gson exception when the text is not a JSON object. */
    public JsonFieldReader(String jsonString) {
        json = JsonParser.parseString(jsonString).getAsJsonObject();
    }

    /** The field as text, or null when it is missing or JSON null. */
    public String getString(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public <T> T getObject(String key, Class<T> type) {
        return GSON.fromJson(json.get(key), type);
    }

    public Object getObjectOfType(String key, Type type) {
        return GSON.fromJson(json.get(key), type);
    }

    /** The object at the end of the path, or null when any step is missing. */
    public <T> T getNestedObject(String[] path, Class<T> type) {
        JsonElement e = json;
        for (String key : path) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(key);
        }
        return GSON.fromJson(e, type);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
