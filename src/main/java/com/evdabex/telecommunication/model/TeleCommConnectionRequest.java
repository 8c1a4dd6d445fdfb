/*
 * Groups the values needed to open a connection: an API key, session id, token id and an optional
 * conversation id. There are no setters, so the values are fixed once the object is constructed.
 */
package com.evdabex.telecommunication.model;

import java.io.Serializable;

public class TeleCommConnectionRequest implements Serializable {
    private String apiKey;
    private String conversationId;
    private String sessionId;
    private String tokenId;

    public TeleCommConnectionRequest(String apiKey, String sessionId, String tokenId, String conversationId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.tokenId = tokenId;
        this.conversationId = conversationId;
    }

    /**
     * conversationId stays null with this form, so getConversationId returns null for such
     * requests.
     */
    public TeleCommConnectionRequest(String apiKey, String sessionId, String tokenId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.tokenId = tokenId;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getTokenId() {
        return this.tokenId;
    }
}
