/*
 * Walks a value from org.json and reports whether a byte array sits anywhere inside it, descending
 * through nested JSONArray and JSONObject values. Any other type counts as not containing one.
 */
package app.json;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private static final Logger logger = Logger.getLogger(JsonHelper.class.getName());

    private JsonHelper(){}

    /**
     * Recursion depth follows the nesting depth of the input.
     */
    private static boolean containsByteArrayRecursive(Object obj) {
        if(obj == null)
            return false;
        if(obj instanceof byte[])
            return true;

        if(obj instanceof JSONArray) {
            JSONArray array = (JSONArray)obj;
            final int size = array.length();
            for(int i = 0; i < size; ++i) {
                Object value;
                try {
                    // isNull also matches JSONObject.NULL, which becomes a plain null here and so
                    // yields false.
                    value = array.isNull(i) ? null : array.get(i);
                } catch(JSONException e) {
                    logger.log(Level.WARNING,"An error occured while retrieving data from JSONArray", e);
                    // A read failure is logged and ends the scan of this container, which then
                    // reports false for the entries not yet visited.
                    break;
                }

                if(containsByteArrayRecursive(value))
                    return true;
            }
            return false;
        }

        if(obj instanceof JSONObject) {
            JSONObject json = (JSONObject)obj;
            Iterator<String> iterator = json.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();

                Object value;
                try {
                    value = json.get(key);
                } catch(JSONException e) {
                    logger.log(Level.WARNING,"An error occured while retrieving data from JSONObject", e);
                    break;
                }

                if(containsByteArrayRecursive(value))
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Public entry point; null input returns false.
     */
    public static boolean containsByteArray(Object json) {
        return containsByteArrayRecursive(json);
    }
}
