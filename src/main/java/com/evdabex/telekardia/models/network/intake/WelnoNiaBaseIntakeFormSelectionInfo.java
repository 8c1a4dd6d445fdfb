/*
 * Base record for a selectable intake-form option as the server sends it: an id, display text
 * under "value", the flags "none", "other", "selected" and "subOptions", and any text typed for
 * "other". Every field is exposed, so an expose-only Gson reads and writes all of them. getCloned,
 * inherited from WelnoNiaCloneable, makes a shallow copy, so a copied subclass shares its lists
 * with the original.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelnoNiaBaseIntakeFormSelectionInfo extends WelnoNiaCloneable {
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Each flag is a boxed Boolean that stays null when its key is missing; unboxing a null flag
     * in a condition throws NullPointerException, so Boolean.TRUE.equals(flag) reads it without
     * that risk.
     */
    @Expose
    @SerializedName("none")
    private Boolean none;

    @Expose
    @SerializedName("other")
    private Boolean other;

    @Expose
    @SerializedName("otherValue")
    private String otherValue;

    @Expose
    @SerializedName("selected")
    private Boolean selected;

    @Expose
    @SerializedName("subOptions")
    private Boolean subOptions;

    /**
     * The JSON key "value" fills name, the same mapping IntakeReasonForVisit uses.
     */
    @Expose
    @SerializedName("value")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getNone() {
        return none;
    }

    public Boolean getOther() {
        return other;
    }

    public String getOtherValue() {
        return otherValue;
    }

    public Boolean getSelected() {
        return selected;
    }

    public Boolean getSubOptions() {
        return subOptions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNone(Boolean none) {
        this.none = none;
    }

    public void setOther(Boolean other) {
        this.other = other;
    }

    public void setOtherValue(String otherValue) {
        this.otherValue = otherValue;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setSubOptions(Boolean subOptions) {
        this.subOptions = subOptions;
    }
}
