/*
 * Listener whose onMedicalResult takes the shared default result; errors arrive via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface MedicalResultCallback extends ErrorCallback {
    void onMedicalResult(TeleKardiaApiDefaultResultInfo defaultResult);
}
