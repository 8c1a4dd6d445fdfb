/*
 * Update entry for one family-history item: the inherited id and selected flag, plus the chosen
 * family members under "selectedMembers".
 */
package com.evdabex.telekardia.models.network.intake;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FamilyHistoryUpdateInfo extends HealthDetailsUpdateBaseInfo {
    @Expose
    @SerializedName("selectedMembers")
    private List<Integer> selectedMembers;

    public FamilyHistoryUpdateInfo() {
        super();
    }
    public List<Integer> getSelectedMembers() {
        return selectedMembers;
    }

    public void setSelectedMembers(List<Integer> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    /**
     * selectedMembers stays null here, and Gson leaves null fields out of its output unless
     * serializeNulls is set.
     */
    public FamilyHistoryUpdateInfo(String id, Boolean isSelected) {
        super(id, isSelected);

    }

    public FamilyHistoryUpdateInfo(String id, Boolean isSelected, List<Integer> selectedMembers) {
        super(id, isSelected);
        this.selectedMembers = selectedMembers;
    }
}
