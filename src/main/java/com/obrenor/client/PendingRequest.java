/*
 * Holder that pairs a token with a callback, exposed only through getters.
 */
package com.obrenor.client;

import nexmo.Callback2;

class PendingRequest {
    private String token;
    private Callback2 callback;

    public Callback2 getCallback() {
        return callback;
    }

    public String getToken() {
        return token;
    }
}
