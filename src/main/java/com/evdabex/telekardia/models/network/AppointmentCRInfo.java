/*
 * Gson model carrying a single record id under the JSON key crEkgRecordId; it is Serializable and
 * Cloneable, and the field stays null when the key is absent.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for the response.
 */

public class AppointmentCRInfo implements Serializable, Cloneable {

    @SerializedName("crEkgRecordId")
    @Expose
    private String crEkgRecordId;

    public String getCrEkgRecordId() {
        return crEkgRecordId;
    }

    public void setCrEkgRecordId(String crEkgRecordId) {
        this.crEkgRecordId = crEkgRecordId;
    }

}
