/*
 * Serializable holder for a session ID, token, API key and session name, exposed through getters
 * only; the class itself declares no way to set them.
 */
package com.evdabex.telecommunication;

import java.io.Serializable;

public class ConnectionRequest implements Serializable {
    private String sessionId;
    private String token;
    private String apiKey;
    private String sessionName;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getToken() {
        return token;
    }

    public String getApiKey() {
        return apiKey;
    }
}
