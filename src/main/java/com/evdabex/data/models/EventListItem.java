/*
 * Extends Event with its analysis orders, its ECG record and a lazily built DateTime. getDateTime
 * computes that value once through DateTimeUtil.eventDateTime, and the overridden setDate and
 * setTimezoneoffset clear it so the next call recomputes. The copying constructor takes the
 * Event's scalar fields but not its tags or tag string.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.overread.AnalysisOrder;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class EventListItem extends Event implements Serializable {

    private List<AnalysisOrder> mAnalysis;
    private DateTime mDateTime;
    private EcgRecord mRecord;

    public EventListItem() {
    }

    public List<AnalysisOrder> getAnalysis() {
        return mAnalysis;
    }


    public DateTime getDateTime() {
        if (mDateTime == null) {
            mDateTime = DateTimeUtil.eventDateTime(this);
        }
        return mDateTime;
    }

    public EcgRecord getRecord() {
        return mRecord;
    }

    public void setAnalysis(List<AnalysisOrder> analysis) {
        this.mAnalysis = analysis;
    }

    @Override
    public void setDate(long date) {
        super.setDate(date);

        mDateTime = null;
    }

    public void setRecord(EcgRecord ecgRecord) {
        mRecord = ecgRecord;
    }

    @Override
    public void setTimezoneoffset(int timezoneoffset) {
        super.setTimezoneoffset(timezoneoffset);
        mDateTime = null;
    }

    /**
     * Goes through the overriding setters, each of which clears mDateTime. Analysis and record
     * stay null until they are set.
     */
    public EventListItem(Event event) {
        setId(event.getId());
        setDate(event.getDate());
        setTimezoneoffset(event.getTimezoneoffset());
        setNote(event.getNote());
        setPublicId(event.getPublicId());
        setLocalId(event.getLocalId());
        setDeleted(event.isDeleted());
        setSyncStatus(event.getSyncStatus());
        setDirty(event.isDirty());
    }
}
