package com.evdabex.sync;

/**
 * Simple class to hold onto a token.
 */
public class TokenHolder {
    /**
     * Null until setToken is called, and null again after clearToken.
     */
    private String token;

    public void clearToken() {
        token = null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
