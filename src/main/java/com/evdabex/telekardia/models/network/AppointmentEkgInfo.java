/*
 * Gson model for one ekgRecordId, Serializable and Cloneable, created either empty for Gson to
 * fill or directly from an id.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppointmentEkgInfo implements Serializable, Cloneable {

    @SerializedName("ekgRecordId")
    @Expose
    private String ekgRecordId;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentEkgInfo() {
    }

    /**
     *
     * @param ekgRecordId
     */
    public AppointmentEkgInfo(String ekgRecordId) {
        // The explicit super() only runs Object's constructor; the id is then assigned exactly as
        // passed, and a null id is accepted.
        super();
        this.ekgRecordId = ekgRecordId;
    }

    /**
     * @return The ekgRecordId
     */
    public String getEkgRecordId() {
        return ekgRecordId;
    }

    /**
     * @param ekgRecordId
     * The ekgRecordId
     */
    public void setEkgRecordId(String ekgRecordId) {
        this.ekgRecordId = ekgRecordId;
    }

}
