/*
 * Turns JSON settings into Android Bundles, picking one of four fixed file names by index and
 * reading either a class resource or a file in a given folder. Both public loaders end in
 * parseJsonStream, which reads the stream as UTF-16 text, checks for a leading byte order mark and
 * parses a JSONObject. jsonToBundle then converts it recursively: objects become nested Bundles,
 * arrays of objects become Bundle lists, and scalars and other arrays are stored by the per-class
 * writers registered in the static block. The public loaders catch any JSONException and return an
 * empty Bundle instead.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import logging.AppLogger;
import ble.ieee.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettingsLoader {

    private static final String TAG = "b";
    /**
     * Selected by the loaders' index argument. isValidIndex admits exactly 0 to 3, matching these
     * four entries.
     */
    private static String[] indexNames = new String[]{
            "SettingReadIndex",
            "SettingWriteIndex",
            "VitalDataIndexes",
            "OtherInfo"
    };

    /**
     * Stores one JSON value in a Bundle under a key, using the Bundle method that fits the value's
     * type. Throwing JSONException lets a writer reject contents it cannot store.
     */
    public interface BundleValueWriter {
        void putValue(Bundle bundle, String key, Object value) throws JSONException;
    }

    /**
     * Keyed by exact runtime class, because jsonToBundle looks writers up with value.getClass(),
     * so a subclass of a registered class is not found. The static block below fills the map and
     * must stay after this declaration so the map exists when the block runs.
     */
    private static final Map<Class<?>, BundleValueWriter> valueWriters = new HashMap<>();

    /**
     * Reads the whole stream, closes it and returns its JSON object as a Bundle. A null stream, a
     * read or close failure, an unsupported encoding or invalid JSON all surface as JSONException.
     */
    private Bundle parseJsonStream(InputStream src) throws JSONException {
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        if (src == null) {
            throw new JSONException("InputStream is null");
        }
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            // The UTF-16 decoder takes its byte order from a leading byte order mark and assumes
            // big-endian without one. Joining the lines with '\n' normalizes every line break.
            br = new BufferedReader(new InputStreamReader(src, "UTF-16"));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ex) {
            AppLogger.i(TAG, DebugLog.LogKind.MESSAGE, "readLine:", ex.getMessage());
            throw new JSONException(ex.getMessage());
        } finally {
            try {
                // Both the source stream and the reader are closed here, and a failure to close
                // either one also becomes a JSONException.
                src.close();
            } catch (IOException ex) {
                AppLogger.i(TAG, DebugLog.LogKind.MESSAGE, "close:", ex.getMessage());
                throw new JSONException(ex.getMessage());
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    AppLogger.i(TAG, DebugLog.LogKind.MESSAGE, "close:", ex.getMessage());
                    throw new JSONException(ex.getMessage());
                }
            }
        }
        // The joined text is encoded back into bytes with the platform default charset. These
        // bytes are what the following check inspects before they are decoded as UTF-8.
        Charset charset = Charset.defaultCharset();
        byte[] bytes = text.toString().getBytes(charset);
        String jsonText = null;
        try {
            // Skip a leading byte order mark
            if (bytes.length >= 2 && ((bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe) || (bytes[0] == (byte) 0xfe && bytes[1] == (byte) 0xff))) {
                jsonText = new String(bytes, 2, bytes.length,"UTF-8");
                logKind = DebugLog.LogKind.START;
                String.format(Locale.US, "%x, %x", bytes[0], bytes[1]);

            } else {
                jsonText = new String(bytes, 0, bytes.length,"UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new JSONException( e.getMessage());
        }
        // Throws JSONException unless the text is a single JSON object.
        JSONObject json = new JSONObject(jsonText);
        Bundle result = jsonToBundle(json);

        if (result.containsKey("version")) {
            result.getString("version");
        }
        logKind = DebugLog.LogKind.START;

        return result;
    }

    /**
     * Opens the file and hands the stream to parseJsonStream, which reads and closes it. A null
     * path or a missing file becomes JSONException.
     */
    private Bundle loadJsonFile(String path) throws JSONException {
        if (path == null) {
            throw new JSONException("illegal file path : null");
        }

        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            throw new JSONException("FileNotFoundException");
        }
        return parseJsonStream(is);
    }

    /**
     * Stores each value under its own key, and recursion handles nesting to any depth. The first
     * value that cannot be stored aborts the whole conversion with JSONException.
     */
    private Bundle jsonToBundle(JSONObject json) throws JSONException {
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        Bundle b = new Bundle();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();

            Object value = json.get(key);
            // JSON null leaves no entry, so callers see the key as absent rather than null.
            if (value == null || value == JSONObject.NULL) {
                // Nothing to append
                logKind = DebugLog.LogKind.START;
                continue;
            } else if (value instanceof JSONObject) {
                // Nested object
                Bundle nested = jsonToBundle((JSONObject) value);
                b.putBundle(key, nested);
                continue;
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                int count = array.length();
                // The first element decides the array kind. If it is an object, every element must
                // be one, so [{"a":1},{"b":2}] becomes a list of two Bundles while [{"a":1},2]
                // throws. Empty arrays and arrays led by a non-object fall through to the
                // JSONArray writer.
                if (count != 0 && array.get(0) instanceof JSONObject) {
                    ArrayList<Bundle> lb = new ArrayList<Bundle>();
                    for (int i = 0; i < count; i++) {
                        Object obj = array.get(i);
                        if (obj instanceof JSONObject) {
                            Bundle nestedItem = jsonToBundle((JSONObject) obj);
                            lb.add(nestedItem);
                        } else {
                            throw new JSONException("Unsupported JSONArray type: " + value.getClass());
                        }
                    }
                    b.putParcelableArrayList(key, lb);
                    continue;
                }
            }
            // Reached for scalars and for arrays not handled above. A value whose class has no
            // registered writer throws.
            BundleValueWriter writer = valueWriters.get(value.getClass());
            if (writer == null) {
                logKind = DebugLog.LogKind.START;
                throw new JSONException("Unsupported type: " + value.getClass());
            }
            writer.putValue(b, key, value);
        }
        return b;
    }

    /**
     * Accepts 0 through 3, the valid positions in indexNames.
     */
    private static boolean isValidIndex(int index) {
        return 0 <= index && index <= 3;
    }

    static {
        // These six classes are the only value types jsonToBundle can store besides nested objects
        // and arrays of objects.
        valueWriters.put(Boolean.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                bundle.putBoolean(key, (Boolean) value);
            }
        });
        valueWriters.put(Integer.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                bundle.putInt(key, (Integer) value);
            }
        });
        valueWriters.put(Long.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                bundle.putLong(key, (Long) value);
            }
        });
        valueWriters.put(Double.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                bundle.putDouble(key, (Double) value);
            }
        });
        valueWriters.put(String.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                bundle.putString(key, (String) value);
            }
        });
        valueWriters.put(JSONArray.class, new BundleValueWriter() {
            @Override
            public void putValue(Bundle bundle, String key, Object value) throws JSONException {
                // Only whole-number arrays are accepted. [3, 7] is stored as an Integer list and
                // an empty array as an empty list, while an element such as 2.5 or "x" throws.
                JSONArray array = (JSONArray) value;
                ArrayList<Integer> lb = new ArrayList<Integer>();
                if (array.length() == 0) {
                    bundle.putIntegerArrayList(key, lb);
                    return;
                }
                for (int i = 0; i < array.length(); i++) {

                    Object obj = array.get(i);
                    if (obj instanceof Integer) {
                        lb.add((Integer) obj);
                    } else {
                        throw new JSONException("Unexpected type in an array: " + obj.getClass());
                    }
                }
                bundle.putIntegerArrayList(key, lb);
            }
        });
    }

    /**
     * Loads "<prefix>_<indexNames[index]>.json" as a resource relative to this class's package, so
     * prefix "dev" with index 2 gives "dev_VitalDataIndexes.json". An empty or null prefix, an
     * index outside 0 to 3, a missing resource and a parse failure all return an empty Bundle, so
     * callers cannot tell these cases apart.
     */
    public final Bundle loadFromResources(String prefix, int index) {
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        if (TextUtils.isEmpty(prefix)) {
            return new Bundle();
        } else if (!isValidIndex(index)) {
            return new Bundle();
        }

        String filename = prefix + "_" + indexNames[index] + ".json";

        Bundle result;
        try{
            if( filename == null ){
                throw new JSONException("illegal file name : null");
            }

            // getResourceAsStream returns null when the resource is absent, and parseJsonStream
            // turns that null into a JSONException, which is caught below.
            result = parseJsonStream(JsonSettingsLoader.class.getResourceAsStream(filename));

        } catch (JSONException e) {
            // 設定ファイルが壊れているなど
            logKind = DebugLog.LogKind.START;
            result = new Bundle();
        }

        return result;
    }

    /**
     * Reads "<dirpath>/<indexNames[index]>.json" from the file system, without the prefix used for
     * resources, so dirpath "cfg" with index 0 gives "cfg/SettingReadIndex.json". An empty or null
     * dirpath, a bad index, a missing file and a parse failure all return an empty Bundle.
     */
    public final Bundle loadFromDirectory(String dirpath, int index) {
        DebugLog.LogKind logKind = DebugLog.LogKind.START;

        if (TextUtils.isEmpty(dirpath)) {
            return new Bundle();
        } else if (!isValidIndex(index)) {
            return new Bundle();
        }

        Bundle result;
        try {
            String path = dirpath + "/" + indexNames[index] + ".json";
            result = loadJsonFile(path);

        } catch (JSONException e) {
            // 設定ファイルが壊れているなど
            logKind = DebugLog.LogKind.START;
            result = new Bundle();
        }

        return result;
    }
}
