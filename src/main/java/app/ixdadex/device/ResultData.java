package app.ixdadex.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vital data read in one transfer: each category key ("IXDADEXVitalDataBloodPressureKey" ...)
 * holds a list of records, and each record names its device user under a key ending in
 * "UserIdKey".
 */
public class ResultData {
    private final HashMap<String, Object> resultMap;

    public ResultData(HashMap<String, Object> resultMap) {
        this.resultMap = resultMap;
    }

    /**
     * The same categories holding only the records of the given device user.
     */
    public HashMap<String, Object> getData(int userId) {
        HashMap<String, Object> filtered = new HashMap<>();
        for (Map.Entry<String, Object> category : resultMap.entrySet()) {
            ArrayList<HashMap<String, Object>> records = new ArrayList<>();
            for (HashMap<String, Object> record : (List<HashMap<String, Object>>) category.getValue()) {
                if (isForUser(record, userId)) records.add(record);
            }
            filtered.put(category.getKey(), records);
        }
        return filtered;
    }

    private static boolean isForUser(HashMap<String, Object> record, int userId) {
        for (Map.Entry<String, Object> field : record.entrySet()) {
            if (field.getKey().endsWith("UserIdKey")) {
                return field.getValue() != null && Integer.parseInt(field.getValue().toString()) == userId;
            }
        }
        return false;
    }
}
