package app.api;

import com.evdabex.telekardia.models.network.CommunicationModesResponse;

/**
 * Receives the ways a consultation can be held. Failures go to onError.
 */
public abstract class CommunicationModesCallback implements ErrorCallback {
    public abstract void onCommunicationModes(CommunicationModesResponse result);
}
