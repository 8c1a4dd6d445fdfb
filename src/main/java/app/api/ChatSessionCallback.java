/*
 * Listener for communication session results; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.CommunicationChatSessionResult;

public interface ChatSessionCallback extends ErrorCallback {
    void onChatSession(CommunicationChatSessionResult result);
}
