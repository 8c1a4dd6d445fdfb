/*
 * Listener whose onReleaseResult takes the shared default result; errors via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface ReleaseCallback extends ErrorCallback {
    void onReleaseResult(TeleKardiaApiDefaultResultInfo result);
}
