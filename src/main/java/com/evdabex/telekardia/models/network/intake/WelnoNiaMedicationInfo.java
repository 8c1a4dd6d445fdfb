/*
 * One medication entry: a free-text name, a numeric dose, and unit and frequency stored as integer
 * ids rather than labels. getFormattedDoseValue renders the dose for display in the device's
 * default locale. WelnoNiaMedicationsListInfo holds these entries and can turn a unit id into its
 * label.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Locale;

public class WelnoNiaMedicationInfo extends WelnoNiaCloneable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("dose")
    private Double dose;

    /**
     * Integer id; WelnoNiaMedicationsListInfo.getUnitValueForId resolves it to a label.
     */
    @Expose
    @SerializedName("unit")
    private Integer unit;

    @Expose
    @SerializedName("frequency")
    private Integer frequency;

    public WelnoNiaMedicationInfo() {

    }

    public Double getDose() {
        return dose;
    }

    /**
     * Uses the default locale's grouping and decimal separators and keeps at most six fraction
     * digits, dropping trailing zeros and rounding half-even. For example, in an English locale
     * 1234.5 gives "1,234.5", 2.0 gives "2" and 0.1234567 gives "0.123457". A null dose gives "".
     */
    public String getFormattedDoseValue() {
        if (dose != null) {
            NumberFormat doseFormatter = NumberFormat.getNumberInstance(Locale.getDefault());
            doseFormatter.setMaximumFractionDigits(6);
            return doseFormatter.format(dose);
        }

        return "";
    }

    public Integer getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setDose(Double dose) {
        this.dose = dose;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

}
