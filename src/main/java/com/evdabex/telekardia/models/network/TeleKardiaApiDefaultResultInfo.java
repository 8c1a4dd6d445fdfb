package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the TeleKardia calls that return no data of their own: the common envelope plus the
 * server's "result" text.
 */
public class TeleKardiaApiDefaultResultInfo extends TeleKardiaApiCommonResponseInfo {
    @Expose
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
