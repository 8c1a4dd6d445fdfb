/*
 * One reason-for-visit option as received from the server, with display text, hint, disclaimer,
 * visit type and flags alongside the user's choice. Only id, otherValue and selected carry
 * @Expose. An expose-only Gson, as built in UpdateReasonForVisitRequest, therefore reads and
 * writes just those three. A default Gson uses every field under its serialized name.
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IntakeReasonForVisit {
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * The JSON key "value" fills name; it is not exposed, so expose-only Gson leaves it out.
     */
    @SerializedName("value")
    private String name;

    @SerializedName("subValue")
    private String subValue;

    @SerializedName("hint")
    private String hint;

    @Expose
    @SerializedName("otherValue")
    private String otherValue;

    /**
     * Filled from the JSON key "other"; a missing key reads as false because the field is
     * primitive.
     */
    @SerializedName("other")
    private boolean showOther;

    /**
     * Stays null when the JSON has no "disclaimerText" key.
     */
    @SerializedName("disclaimerText")
    private String disclaimerText = null;

    /**
     * Primitive, so an absent "selected" key gives false rather than null, and the value is always
     * written out.
     */
    @Expose
    @SerializedName("selected")
    private boolean isSelected;

    /**
     * Not exposed, so it reaches the object only through a default Gson or setVisitType.
     */
    @SerializedName("visitType")
    private String visitType;

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public String getHint() {
        return hint;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOtherValue() {
        return otherValue;
    }

    public String getSubValue() {
        return subValue;
    }

    public String getVisitType() {
        return visitType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowOther() {
        return showOther;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherValue(String otherValue) {
        this.otherValue = otherValue;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowOther(boolean showOther) {
        this.showOther = showOther;
    }

    public void setSubValue(String subValue) {
        this.subValue = subValue;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    /**
     * Lists all nine fields, including the unexposed ones, with nulls shown as "null"; the text
     * differs from the JSON form.
     */
    @Override
    public String toString() {
        return "IntakeReasonForVisit{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", subValue='" + subValue + '\'' +
                ", hint='" + hint + '\'' +
                ", otherValue='" + otherValue + '\'' +
                ", showOther=" + showOther +
                ", disclaimerText='" + disclaimerText + '\'' +
                ", isSelected=" + isSelected +
                ", visitType='" + visitType + '\'' +
                '}';
    }
}
