/*
 * Describes one ECG recording for display, deriving its Date, a weekday-formatted date string and
 * a day bucket from an epoch-millisecond timestamp once, inside the constructor. The derived
 * fields are never recomputed, so a record built just before midnight keeps its "today" bucket
 * afterwards. The nested enum turns a bucket into an English label, and earlier and unknown share
 * one label. After construction, only the latest-record flag can change.
 */
package com.evdabex.telekardia.models;

import app.attrs.StringResIds;

import com.evdabex.telekardia.utils.AppUtils;

import java.io.Serializable;
import java.util.Date;

public class EcgRecordDetail implements Serializable {
    private String uuid;
    private String ecgRecordID;
    private String ecgBeatsPerMinute;
    private String ecgDateString;
    private String ecgDateTimeString;
    private ECGDateType ecgDateType;
    private String ecgTimeString;
    private String ecgStatus;
    private String ecgColorString;
    private Long ecgDate;
    private String ecgSpeed;
    private String ecgSensitivity;
    private Date recordedDate;
    /**
     * Starts false and is changed only through setLatestRecord, so whoever builds a list of
     * records must mark the newest one.
     */
    private boolean isLatestRecord = false;

    /**
     * Uses the default strip settings of 25 mm/s speed and 10 mm/mV sensitivity.
     */
    public EcgRecordDetail(String uuid, String ecgRecordID, Long ecgDate, String ecgStatus, String colorString, String ecgBeatsPerMinute) {
        this(uuid, ecgRecordID, ecgDate, ecgStatus, colorString, ecgBeatsPerMinute, "25 mm/s", "10 mm/mV");
    }

    private EcgRecordDetail(String uuid, String ecgRecordId, Long ecgDate, String ecgStatus, String ecgColorString, String ecgBeatsPerMinute,
                            String ecgSpeed, String ecgSensitivity) {
        this.uuid = uuid;
        this.ecgRecordID = ecgRecordId;
        this.ecgDate = ecgDate;
        this.ecgStatus = ecgStatus;
        this.ecgColorString = ecgColorString;
        this.ecgBeatsPerMinute = ecgBeatsPerMinute;
        this.ecgSpeed = ecgSpeed;
        this.ecgSensitivity = ecgSensitivity;
        // Unboxes ecgDate, so a null timestamp throws NullPointerException here; the value is read
        // as milliseconds since the epoch.
        this.recordedDate = new Date(this.ecgDate);
        this.ecgDateString = AppUtils.formatDateWithWeekday(this.recordedDate);
        // Must come after recordedDate is assigned, because the bucket is computed from it.
        this.updateDateType(this.recordedDate);
    }

    /**
     * The checks run from most specific to least, so a date that counts as today never reaches the
     * yesterday check; a date for which none of the three checks holds falls through to
     * EKG_UNKNOWN.
     */
    private void updateDateType(Date date) {
        if (AppUtils.isToday(date)) {
            this.ecgDateType = ECGDateType.EKG_TODAY;
        } else if (AppUtils.isYesterday(date)) {
            this.ecgDateType = ECGDateType.EKG_YESTERDAY;
        } else if (AppUtils.isPast(date)) {
            this.ecgDateType = ECGDateType.EKG_EARLIER;
        } else {
            this.ecgDateType = ECGDateType.EKG_UNKNOWN;
        }
    }

    public String getEcgBeatsPerMinute() {
        return ecgBeatsPerMinute;
    }

    public String getEcgColorString() {
        return ecgColorString;
    }

    public String getEcgDateString() {
        return ecgDateString;
    }

    public String getEcgDateTimeString() {
        return ecgDateTimeString;
    }

    public ECGDateType getEcgDateType() {
        return ecgDateType;
    }

    public String getEcgRecordID() {
        return ecgRecordID;
    }

    public String getEcgSensitivity() {
        return ecgSensitivity;
    }

    public String getEcgSpeed() {
        return ecgSpeed;
    }

    public String getEcgStatus() {
        return ecgStatus;
    }

    public String getEcgTimeString() {
        return ecgTimeString;
    }

    public Date getRecordedDate() {
        return recordedDate;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isLatestRecord() {
        return isLatestRecord;
    }

    public void setLatestRecord(boolean latestRecord) {
        isLatestRecord = latestRecord;
    }

    public enum ECGDateType {
        EKG_TODAY, EKG_YESTERDAY, EKG_EARLIER, EKG_UNKNOWN;

        @Override
        public String toString() {
            switch (this) {
                case EKG_TODAY:
                    return AppUtils.getEnglishString(StringResIds.ekgToday);
                case EKG_YESTERDAY:
                    return AppUtils.getEnglishString(StringResIds.ekgYesterday);
                case EKG_EARLIER:
                    // Same as EKG_UNKNOWN
                case EKG_UNKNOWN:
                    return AppUtils.getEnglishString(StringResIds.ekgEarlier);
                // Cannot be reached by the four current constants; it returns an empty string only
                // for a constant added without its own case here.
                default:
                    return "";
            }
        }
    }
}
