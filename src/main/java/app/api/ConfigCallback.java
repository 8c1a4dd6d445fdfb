package app.api;

import com.evdabex.telekardia.models.network.WelnoNiaConfigurationResponse;

/**
 * Receives the TeleKardia configuration of the patient's account. Failures go to onError.
 */
public interface ConfigCallback extends ErrorCallback {
    void onConfiguration(WelnoNiaConfigurationResponse.WelnoNiaConfiguration result);
}
