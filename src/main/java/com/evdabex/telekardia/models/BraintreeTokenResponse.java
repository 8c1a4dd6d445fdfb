/*
 * Gson mapping for a token response whose "result" object carries a client id and a client token;
 * the outer class exposes only the client token to callers.
 */
package com.evdabex.telekardia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BraintreeTokenResponse {
    @SerializedName("result")
    @Expose
    private BraintreeTokenInfo tokenInfo;

    /**
     * Returns null rather than throwing when the response had no "result" object, so callers must
     * check the token before using it.
     */
    public String getClientToken() {
        return tokenInfo != null ? tokenInfo.getClientToken() : null;
    }

    class BraintreeTokenInfo {
        @SerializedName("clientId")
        @Expose
        private String clientId;

        @SerializedName("clientToken")
        @Expose
        private String clientToken;

        public String getClientId() {
            return clientId;
        }

        public String getClientToken() {
            return clientToken;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientToken(String clientToken) {
            this.clientToken = clientToken;
        }
    }
}
