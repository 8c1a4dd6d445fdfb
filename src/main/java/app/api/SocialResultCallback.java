/*
 * Listener whose onSocialResult takes the shared default result; errors via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

public interface SocialResultCallback extends ErrorCallback {
    void onSocialResult(TeleKardiaApiDefaultResultInfo defaultResult);
}
