/*
 * Carries one client token string that Gson reads from the JSON key client_token; it is the reply
 * type of both client-token requests in IHumanWebApp, and toString and notToString both include
 * the raw token.
 */
package com.evdabex.sync.api.interfaces;

import com.google.gson.annotations.SerializedName;

public class ClientTokenHolder {
    @SerializedName("client_token")
    String clientToken;

    public String getClientToken() {
        return clientToken;
    }

    @Override
    public String toString() {
        return "ClientTokenHolder{" +
                "clientToken='" + clientToken + '\'' +
                '}';
    }

    public String notToString() {
        return toString();
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }
}
