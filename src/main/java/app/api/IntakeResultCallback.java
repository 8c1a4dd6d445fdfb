/*
 * Listener whose onIntakeResult takes the shared default result; errors via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface IntakeResultCallback extends ErrorCallback {
    void onIntakeResult(TeleKardiaApiDefaultResultInfo defaultResult);
}
