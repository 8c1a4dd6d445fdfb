/*
 * Listener taking the shared default result type; errors via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface DefaultResultCallback extends ErrorCallback {
    void onDefaultResult(TeleKardiaApiDefaultResultInfo result);
}
