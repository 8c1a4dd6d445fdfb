/*
 * A diary entry for a scheduled appointment. getType always reports TELE_CONSULTATION whatever
 * type was passed in, and the appointment details are attached afterwards through
 * setAppointmentInfo.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.os.Parcel;

import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;

import org.joda.time.DateTime;

public class WelnoNiaDiaryItem extends DiaryItem {

    private ScheduledAppointmentInfo appointmentInfo;

    public ScheduledAppointmentInfo getAppointmentInfo() {
        return appointmentInfo;
    }

    @Override
    public DateTime getRecordedAt() {
        return recordedAt;
    }

    @Override
    public DiaryType getType() {
        return DiaryType.TELE_CONSULTATION;
    }

    public void setAppointmentInfo(ScheduledAppointmentInfo appointmentInfo) {
        this.appointmentInfo = appointmentInfo;
    }

    /**
     * Only the base fields come from the parcel, so appointmentInfo stays null until it is set.
     */
    public WelnoNiaDiaryItem(Parcel in) {
        super(in);
    }

    public WelnoNiaDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }
}
