/*
 * Gson-mapped holder for a report request. It carries caregiver IDs, a country code, start and end
 * times, a message, the shared fields and an email flag, each bound to the JSON key in its
 * @SerializedName. The getters and setters read and replace these values directly, with no
 * validation or format checks.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SendReport
{
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null until
     * setCaregiverIds is given null.
     */
    @SerializedName("caregiverIds")
    private ArrayList<String> caregiverIds = new ArrayList<>();

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    @SerializedName("message")
    private String message;

    /**
     * A single string. No format is checked here.
     */
    @SerializedName("shareFields")
    private String shareFields;

    /**
     * An int rather than a boolean, and 0 when never set.
     */
    @SerializedName("sendUserEmail")
    private int sendUserEmail;

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object.
     */
    public ArrayList<String> getCaregiverIds()
    {
        return caregiverIds;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getMessage()
    {
        return message;
    }

    public int getSendUserEmail()
    {
        return sendUserEmail;
    }

    public String getShareFields()
    {
        return shareFields;
    }

    public String getStartTime()
    {
        return startTime;
    }

    /**
     * Stores the given list reference, so later changes the caller makes to that list show up here
     * too.
     */
    public void setCaregiverIds(ArrayList<String> caregiverIds)
    {
        this.caregiverIds = caregiverIds;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setSendUserEmail(int sendUserEmail)
    {
        this.sendUserEmail = sendUserEmail;
    }

    public void setShareFields(String shareFields)
    {
        this.shareFields = shareFields;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    @Override
    public String toString()
    {
        return "SendReport{" +
                "caregiverIds=" + caregiverIds +
                ", countryCode='" + countryCode + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", message='" + message + '\'' +
                ", shareFields='" + shareFields + '\'' +
                ", sendUserEmail=" + sendUserEmail +
                '}';
    }
}
