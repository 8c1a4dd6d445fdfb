/*
 * ApiCallback extension that receives a map of result objects tagged with a key.
 */
package app.attrs;

import java.util.HashMap;

public interface ResultListener extends ApiCallback {
    void onResult(String key, HashMap<String, Object> result);
}
