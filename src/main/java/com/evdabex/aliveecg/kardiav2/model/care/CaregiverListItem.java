/*
 * Adapts a Caregiver record into a mutable list row that a screen can edit and mark as selected. A
 * helper turns the stored data-type text into a localized, comma-separated label.
 */
package com.evdabex.aliveecg.kardiav2.model.care;

import android.content.Context;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Caregiver;

public class CaregiverListItem {
    /**
     * This is not taken from the record; it starts false and changes only through setSelected.
     */
    private boolean selected;

    private final String publicId;
    private String email;
    private String name;
    private String frequency;
    private String dataTypes;
    private Caregiver.SHARED_STATE status;
    private String statusDate;


    /**
     * Each value is read from the record once, so later changes to the record are not seen here.
     * publicId is the only field with no setter.
     */
    public CaregiverListItem(Caregiver caregiverRecord) {
        this.publicId = caregiverRecord.publicId;
        this.name = caregiverRecord.name;
        this.email = caregiverRecord.email;
        this.frequency = caregiverRecord.getReportIntervalAsString();
        this.dataTypes = caregiverRecord.shareFields;
        this.status = caregiverRecord.getShareState();
        this.statusDate = caregiverRecord.getUpdatedAt();
    }



    /**
     * Checks three fixed substrings, case-sensitively, and emits their localized names in the
     * fixed order EKG, blood pressure, weight, joined by comma and space. For example,
     * "Weight;EKG" gives the EKG name then the weight name. Other text is ignored, no match yields
     * an empty string, and dataTypes must be non-null.
     */
    public String dataTypesAsLocalizedString() {
        Context ctx = AliveECGApp.getAppContext();

        StringBuilder sb = new StringBuilder();
        if (dataTypes.contains("EKG")) {
            sb.append(ctx.getString(StringResources.data_type_ekg));
        }
        if (dataTypes.contains("Blood Pressure")) {
            // A separator is added only when something is already written, which avoids a leading
            // comma.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(ctx.getString(StringResources.data_type_blood_pressure));
        }
        if (dataTypes.contains("Weight")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(ctx.getString(StringResources.data_type_weight));
        }
        return sb.toString();
    }

    public String getDataTypes() {
        return dataTypes;
    }

    public String getEmail() {
        return email;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public String getPublicId() {
        return publicId;
    }

    public Caregiver.SHARED_STATE getStatus() {
        return status;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDataTypes(String dataType) {
        this.dataTypes = dataType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(Caregiver.SHARED_STATE status) {
        this.status = status;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

}
