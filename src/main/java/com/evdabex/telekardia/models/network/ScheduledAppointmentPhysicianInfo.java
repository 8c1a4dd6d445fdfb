package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The clinician of a scheduled appointment: the name shown, and the team and member ids that a
 * follow-up booking asks for again.
 */
public class ScheduledAppointmentPhysicianInfo implements Serializable {
    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    @Expose
    @SerializedName("teamId")
    private String teamId;

    @Expose
    @SerializedName("memberId")
    private String memberId;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTeamId() {
        return teamId;
    }
}
