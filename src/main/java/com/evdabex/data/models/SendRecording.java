package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body that shares one recording with the chosen caregivers.
 */
public class SendRecording
{
    @SerializedName("caregiverIds")
    private final List<String> caregiverIds;

    @SerializedName("recordingId")
    private final String recordingId;

    @SerializedName("message")
    private final String message;

    public SendRecording(List<String> caregiverIds, String recordingId, String message)
    {
        this.caregiverIds = caregiverIds;
        this.recordingId = recordingId;
        this.message = message;
    }
}
