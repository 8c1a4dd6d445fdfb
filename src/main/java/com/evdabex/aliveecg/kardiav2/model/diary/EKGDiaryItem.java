/*
 * Builds an EKG diary entry from a stored ECG record plus its overread orders. fromDbData copies
 * heart rate, sync state and an analysis tag from the record. It fetches notes from the linked
 * event through a Hilt-provided database facade and keeps the first overread order.
 * getHeartRateString formats the rate for display.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import dagger.hilt.android.EntryPointAccessors;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.OverreadOrder;

import analytics.DeterminationMapper;

import app.database.wrapper.AliveDaoFacade;

import logging.Logger2;

import java.util.List;

import org.joda.time.DateTime;

public class EKGDiaryItem extends DiaryItem {
    private int determination;

    private EcgRecord ecgRecord;
    private float heartRate;
    private boolean isArchived;
    private String notes;
    private OverreadOrder overreadOrder;

    /**
     * Hilt entry point used to reach the database facade from static code, where constructor
     * injection is not available.
     */
    public interface EKGDiaryItemEntryPoint {
        AliveDaoFacade dBRepository();

    }

    /**
     * The facade is looked up from the application's component on every call; nothing is cached
     * here.
     */
    public static AliveDaoFacade getDbRepository() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(),
                EKGDiaryItemEntryPoint.class).dBRepository();
    }

    private EKGDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    public static EKGDiaryItem fromDbData(EcgRecord ecgRecord, List<OverreadOrder> overreadOrders) {
        EKGDiaryItem ekgDiaryItem = new EKGDiaryItem(DiaryType.EKG,
                ecgRecord.toDateTime());
        ekgDiaryItem.heartRate = ecgRecord.heartRate;
        // Archived here means the record reports itself synced.
        ekgDiaryItem.isArchived = ecgRecord.isSynced();
        ekgDiaryItem.determination =
                DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord);
        ekgDiaryItem.ecgRecord = ecgRecord;
        // A negative eventRowId means no linked event, so notes stay null.
        if (ecgRecord.eventRowId >= 0) {
            try {
                Logger2.debug("EKGDiaryItem" +
                        "readEventsByRowID");
                ekgDiaryItem.notes = getDbRepository().fetchEventById(ecgRecord.eventRowId).getEv_note();
            } catch(Exception ex) {
                Logger2.error(ex,"EKGDiaryItem: Exception while getting notes form local db");
            }
        }
        // Only the first order is kept; a null or empty list leaves overreadOrder null.
        if (overreadOrders != null && !overreadOrders.isEmpty()) {
            ekgDiaryItem.overreadOrder = overreadOrders.get(0);
        }
        return ekgDiaryItem;
    }

    public int getDetermination() {
        return determination;
    }

    public EcgRecord getEcgRecord() {
        return ecgRecord;
    }

    public float getHeartRate() {
        return heartRate;
    }


    /**
     * heartRate is boxed for the comparison, which matches only positive 0.0; that case shows the
     * zero label plus the unit suffix. Other values are rounded, so 72.4 gives "72" plus the
     * suffix and -0.0 gives "0" plus the suffix.
     */
    public String getHeartRateString() {
        String heartRateString;
        if(Float.valueOf(0).equals(heartRate)) {
            heartRateString = AliveECGApp.getAppContext().getString(StringResources.zero_value_label);
            heartRateString = heartRateString + AliveECGApp.getAppContext().getString(StringResources.rate_unit_suffix);
        } else {
            heartRateString = Math.round(heartRate) + AliveECGApp.getAppContext().getString(StringResources.rate_unit_suffix);
        }
        return heartRateString;
    }

    public String getNotes() {
        return notes;
    }

    public OverreadOrder getOverreadOrder() {
        return overreadOrder;
    }

    public boolean isArchived() {
        return isArchived;
    }

    @Override
    public String toString() {
        return "EKGDiaryItem : { " +
                "type : " + getType() +
                ", recordedAt : " + getRecordedAt() +
                ", finalDetermination : " + getDetermination() +
                ", heartRate : " + getHeartRate() +
                ", isArchive : " + isArchived() +
                " }";
    }
}
