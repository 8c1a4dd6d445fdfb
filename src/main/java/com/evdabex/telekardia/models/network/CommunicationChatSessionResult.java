package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a request for a call or chat session: the common envelope and, under "result", what
 * the video service needs to connect.
 */
public class CommunicationChatSessionResult extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private CommunicationChatSessionResponse response;

    public CommunicationChatSessionResponse getResponse() {
        return response;
    }

    /**
     * A reply without "success" counts as failed.
     */
    public boolean isSuccess() {
        return Boolean.TRUE.equals(getSuccess());
    }

    public void setResponse(CommunicationChatSessionResponse response) {
        this.response = response;
    }

    /**
     * The session's key, id and token; the conversation id only for chat sessions.
     */
    public static class CommunicationChatSessionResponse {
        @Expose
        @SerializedName("apiKey")
        private String apiKey;

        @Expose
        @SerializedName("sessionId")
        private String sessionId;

        @Expose
        @SerializedName("token")
        private String tokenId;

        @Expose
        @SerializedName("conversationId")
        private String conversationId;

        public String getApiKey() {
            return apiKey;
        }

        public String getConversationId() {
            return conversationId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getTokenId() {
            return tokenId;
        }
    }
}
