/*
 * Plain holder of an EKG record's id, timestamp and status, each kept as an unparsed string; with
 * no value-taking constructor, every field stays null until its setter runs.
 */
package com.evdabex.telekardia.models;

public class EKGRecordModel {

    private String recordId;
    private String recordTimeStamp;
    private String recrodStatus;

    public String getRecordId() {
        return recordId;
    }

    public String getRecordTimeStamp() {
        return recordTimeStamp;
    }

    public String getRecrodStatus() {
        return recrodStatus;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordTimeStamp(String recordTimeStamp) {
        this.recordTimeStamp = recordTimeStamp;
    }

    public void setRecrodStatus(String recrodStatus) {
        this.recrodStatus = recrodStatus;
    }
}
