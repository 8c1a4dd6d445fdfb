/*
 * Wraps the user profile response: the parent class supplies the envelope fields, and the profile
 * is read from the JSON key "result".
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UerProfileResponseInfo extends TeleKardiaApiCommonResponseInfo{

    public UserProfileInfo getResult() {
        return result;
    }

    public void setResult(UserProfileInfo result) {
        this.result = result;
    }

    @Expose
    @SerializedName("result")
    private UserProfileInfo result;
}
