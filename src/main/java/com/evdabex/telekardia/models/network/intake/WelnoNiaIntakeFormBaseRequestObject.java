/*
 * Lets implementers serialize themselves to JSON with a new default Gson.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.Gson;

public interface WelnoNiaIntakeFormBaseRequestObject {
    default String toJsonString() {
        return new Gson().toJson(this);
    }
}
