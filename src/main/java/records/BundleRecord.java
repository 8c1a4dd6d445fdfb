package records;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One JSON object of a device report. Every put takes the value first and the key second.
 */
public class BundleRecord {
    private final JSONObject json = new JSONObject();

    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray toArray(BundleRecord[] values) {
        JSONArray array = new JSONArray();
        for (BundleRecord value : values) array.put(value.json);
        return array;
    }

    public void put(String value, String key) { set(key, value); }

    public void putString(String value, String key) { set(key, value); }

    public void putNumber(Number value, String key) { set(key, value); }

    public void putLong(long value, String key) { set(key, value); }

    public void putBoolean(boolean value, String key) { set(key, value); }

    public void putRecord(BundleRecord value, String key) { set(key, value.json); }

    public void putRecordArray(BundleRecord[] values, String key) { set(key, toArray(values)); }

    public void putList(BundleRecord[] values, String key) { set(key, toArray(values)); }

    public void putIntArray(int[] values, String key) {
        JSONArray array = new JSONArray();
        for (int value : values) array.put(value);
        set(key, array);
    }

    public void putStringArray(String[] values, String key) {
        JSONArray array = new JSONArray();
        for (String value : values) array.put(value);
        set(key, array);
    }

    public void putCalendar(Calendar value, String key) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(value.getTimeZone());
        set(key, format.format(value.getTime()));
    }

    public JSONObject toJSONObject() { return json; }

    @Override
    public String toString() { return json.toString(); }
}
