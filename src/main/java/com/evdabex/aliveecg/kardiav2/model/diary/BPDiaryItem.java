/*
 * Turns a stored blood-pressure reading into a BP diary entry, keeping the source item and copying
 * its values, and formats those values for display with localized suffixes. Readings are held as
 * nullable Float. The classification comes from BloodPressureDetermination on each call.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BloodPressureDetermination;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.BpDatabaseItem;

import org.joda.time.DateTime;

public class BPDiaryItem extends DiaryItem {
    /**
     * Pairs each result with a fixed English label, returned by getResult.
     */
    enum BPResult {
        AbnormalBP("Abnormal blood pressure"),
        NormalBP("Normal blood pressure");

        private final String result;

        BPResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * These are boxed so a missing reading can be null. getPulseString handles a null pulse, while
     * getSysAndDiaString unboxes systolic and diastolic directly.
     */
    private Float systolic;
    private Float diastolic;
    private Float pulse;
    private String note;
    private BpDatabaseItem bpDatabaseItem;
    private boolean isIrregularHearBeat;
    private boolean isSavedInCloud;

    /**
     * Private, so fromBPRecord is the only way to build one.
     */
    private BPDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    /**
     * Values are copied at creation. The BpDatabaseItem is kept for later access, but the copied
     * fields do not follow changes to it.
     */
    public static BPDiaryItem fromBPRecord(BpDatabaseItem bp) {
        BPDiaryItem bpDiaryItem = new BPDiaryItem(DiaryType.BP,
                bp.getDateTime());
        bpDiaryItem.diastolic = bp.getDiastolic();
        bpDiaryItem.systolic = bp.getSystolic();
        bpDiaryItem.pulse = bp.getPulse();
        bpDiaryItem.isIrregularHearBeat = bp.getIrregularHeartbeat();
        bpDiaryItem.note = bp.getNote();
        bpDiaryItem.isSavedInCloud = bp.isSavedInCloud();
        bpDiaryItem.bpDatabaseItem = bp;

        return bpDiaryItem;
    }

    /**
     * Not cached: it is recomputed from the current systolic and diastolic on each call.
     */
    public BloodPressureDetermination getBPDetermination() {
        return BloodPressureDetermination.fromValues(getSystolic(), getDiastolic());
    }

    public BpDatabaseItem getBpDatabaseItem() {
        return bpDatabaseItem;
    }

    public Float getDiastolic() {
        return diastolic;
    }

    public String getNote() {
        return note;
    }

    public Float getPulse() {
        return pulse;
    }


    /**
     * Float.valueOf(0).equals matches only positive zero, and for a null pulse it returns false
     * instead of throwing. A null or exact 0 shows the zero label plus the unit suffix. Any other value
     * is rounded, so 72.6 becomes "73" plus the suffix.
     */
    public String getPulseString() {
        String pulseString;
        if(pulse == null || Float.valueOf(0).equals(pulse)) {
            pulseString = AliveECGApp.getAppContext().getString(StringResources.zero_value_label);
            pulseString = pulseString + AliveECGApp.getAppContext().getString(StringResources.rate_unit_suffix);
        } else {
            pulseString = Math.round(pulse) + AliveECGApp.getAppContext().getString(StringResources.rate_unit_suffix);
        }
        return pulseString;
    }
    /**
     * Rounds each side to the nearest integer. Systolic 120.4 and diastolic 79.6 give "120", the
     * systolic suffix, the separator, "80" and the diastolic suffix. Both values must be non-null,
     * since Math.round unboxes them.
     */
    public String getSysAndDiaString() {
        return Math.round(systolic) + AliveECGApp.getAppContext().getString(StringResources.systolic_suffix) + AliveECGApp.getAppContext().getString(StringResources.pressure_separator) + Math.round(diastolic) +  AliveECGApp.getAppContext().getString(StringResources.diastolic_suffix);
    }

    public Float getSystolic() {
        return systolic;
    }

    public boolean isIrregularHearBeat() {
        return isIrregularHearBeat;
    }

    public boolean isSavedInCloud() {
        return isSavedInCloud;
    }

    @Override
    public String toString() {
        return "BPDiaryItem : { " +
                "type : " + getType() +
                ", recordedAt : " + getRecordedAt() +
                ", systolic : " + getSystolic() +
                ", diastolic : " + getDiastolic() +
                ", pulse : " + getPulse() +
                ", note : " + getNote() +
                ", isArchived : " + isSavedInCloud() +
                ", isIrregularHearBeat : " + isIrregularHearBeat() +
                " }";
    }
}
