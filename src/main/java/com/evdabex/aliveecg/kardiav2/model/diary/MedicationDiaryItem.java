/*
 * Turns a DrugLog into a medication diary entry and lets it pass between Android components as a
 * Parcelable. fromDrugLog copies the log's values, builds a new Drug from the drug name and id,
 * and sets that same Drug back on the log, so entry and log share it. The Parcel constructor
 * rebuilds the Drug the same way from the parcelled name and id.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugIngredient;
import com.evdabex.data.models.DrugLog;

import logging.Logger2;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class MedicationDiaryItem extends DiaryItem implements Parcelable {
    /**
     * Built from drugName and drugId at creation or unparcelling. The setters below change only
     * the plain fields, not this object.
     */
    private Drug drug;
    /**
     * Holds the log's recorded-at text, and dateTime holds its DateTime. Both are kept apart from
     * the recordedDateTime passed to the base class.
     */
    private String recordedTime;
    private DateTime dateTime;
    private float userDose;
    public String units;
    private String drugName;
    private String note;
    private String drugId;
    private String drugDose;
    private DrugLog medication;
    private boolean isSavedInCloud;

    private String buildStrengthString(Drug drug) {
        List<DrugIngredient> ingredients = drug.getIngredients();
        if (ingredients == null || ingredients.isEmpty()) {
            Logger2.warn("Drug %s(%s) had no ingredients?", drug.getPublicId(), drug.getName());
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<DrugIngredient> iterator = ingredients.iterator(); iterator.hasNext(); ) {
            DrugIngredient i = iterator.next();
            if (!TextUtils.isEmpty(i.getStrength())) {
                sb.append(i.getStrength());
                if (iterator.hasNext()) {
                    sb.append(" / ");
                }
            } else {
                Logger2.debug("Skipped ingredient %s because no strength", i);
            }
        }
        return sb.toString();
    }


    /**
     * Private; items come from fromDrugLog or the Parcel constructor.
     */
    private MedicationDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    public static MedicationDiaryItem fromDrugLog(DrugLog medication) {
        Logger2.tag("ExampleCorpREST").debug("MedicationDiaryItem:fromDrugLog medication=%s", medication);

        MedicationDiaryItem item = new MedicationDiaryItem(DiaryType.MEDICATION,
                medication.getRecordedDateTime());

        item.note = medication.getNote();
        item.drugName = medication.getDrugName();
        item.drugId = medication.getDrugId();
        item.userDose = medication.getQuantity();
        item.units = medication.getDrugUnit();
        // Saved in cloud is the inverse of the log's dirty flag.
        item.isSavedInCloud = !medication.isDirty();
        item.recordedTime = medication.getRecordedAt();
        item.dateTime = medication.getDateTime();
        item.drug = new Drug(item.drugName, item.drugId);
        item.medication = medication;
        // After this call the log's drug is the same object as this entry's drug.
        medication.setDrug(item.drug);
        return item;
    }


    public DateTime getDateTime() {
        return dateTime;
    }

    public Drug getDrug() {
        return drug;
    }

    public String getDrugDose() {
        return this.drugDose;
    }


    /**
     * Returns the id held by drug, which setDrugId does not update. toString uses this form.
     */
    public String getDrugIdFromDrug() {
        return drug.getDrugId();
    }

    public String getDrugName() {
        return drugName;
    }

    /**
     * Reads from drug, which setDrugName does not update, so it can differ from getDrugName after
     * that setter.
     */
    public String getDrugNameFromDrug() {
        return drug.getName();
    }

    public DrugLog getMedication() {
        return medication;
    }

    public String getNote() {
        return note;
    }

    public String getRecordedAtTime() {
        return recordedTime;
    }

    public String getUnits() {
        return units;
    }

    public float getUserDose() {
        return userDose;
    }

    public boolean isSavedInCloud() {
        return isSavedInCloud;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setUserDose(float userDose) {
        this.userDose = userDose;
    }

    @Override
    public String toString() {
        return "MedicationDiaryItem : { " +
                "type : " + getType() +
                ", recordedAt : " + getRecordedAt() +
                ", drugName : " + getDrugNameFromDrug() +
                ", drugId : " + getDrugIdFromDrug() +
                ", drugDose : " + getUserDose() +
                ", drugUnits : " + getUnits() +
                ", note : " + getNote() +
                ", isSavedInCloud : " + isSavedInCloud() +
                " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, recordedAt, dose, units, name, note, id and the DrugLog, in the order the
        // Parcel constructor reads them. recordedTime, dateTime and isSavedInCloud are not
        // written, and read back as null, null and false.
        dest.writeInt(type.ordinal());
        dest.writeSerializable(super.recordedAt);
        dest.writeFloat(userDose);
        dest.writeString(units);
        dest.writeString(drugName);
        dest.writeString(note);
        dest.writeString(drugId);
        dest.writeParcelable(medication, flags);
    }

    public MedicationDiaryItem(Parcel in) {
        super(in);
        userDose = in.readFloat();
        units = in.readString();
        drugName = in.readString();
        note = in.readString();
        drugId = in.readString();
        // The Drug is rebuilt from the parcelled name and id rather than parcelled itself. Unlike
        // fromDrugLog, this path does not set it on the unparcelled log.
        drug = new Drug(drugName, drugId);
        // DrugLog's class loader is passed so the nested Parcelable can be rebuilt.
        medication = in.readParcelable(DrugLog.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<MedicationDiaryItem> CREATOR = new Creator<MedicationDiaryItem>() {
        @Override
        public MedicationDiaryItem createFromParcel(Parcel in) {
            return new MedicationDiaryItem(in);
        }

        @Override
        public MedicationDiaryItem[] newArray(int size) {
            return new MedicationDiaryItem[size];
        }
    };
}
