/*
 * Gson model for two appointment prices, follow-up and general, read from followupAppointmentCost
 * and generalAppointmentCost. It arrives nested as the result of AppointmentCostResultInfo, next
 * to a success flag.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentCostInfo {

    /**
     * Both costs are Strings, not numbers, so calling code must parse them before any arithmetic
     * or currency formatting; a missing key leaves the field null.
     */
    @SerializedName("followupAppointmentCost")
    @Expose
    private String followupAppointmentCost;
    @SerializedName("generalAppointmentCost")
    @Expose
    private String generalAppointmentCost;

    /**
     * No args constructor for use in serialization
     *
     */
    public AppointmentCostInfo() {
    }

    /**
     * @return The followupAppointmentCost
     */
    public String getFollowupAppointmentCost() {
        return followupAppointmentCost;
    }

    /**
     * @param followupAppointmentCost
     * The followupAppointmentCost
     */
    public void setFollowupAppointmentCost(String followupAppointmentCost) {
        this.followupAppointmentCost = followupAppointmentCost;
    }

    /**
     * @return The generalAppointmentCost
     */
    public String getGeneralAppointmentCost() {
        return generalAppointmentCost;
    }

    /**
     * @param generalAppointmentCost
     * The generalAppointmentCost
     */
    public void setGeneralAppointmentCost(String generalAppointmentCost) {
        this.generalAppointmentCost = generalAppointmentCost;
    }

}
