/*
 * Family-history option that adds the possible family members and the values the user chose.
 * getSelectedString walks familyMembers in list order, keeps each member whose id matches a value
 * in selectedMembers, and joins their display values with ", ".
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WelnoNiaFamilyHistoryInfo extends WelnoNiaBaseIntakeFormSelectionInfo {

    @Expose
    @SerializedName("familyMembers")
    private List<WelnoNiaDropDownListItem> familyMembers = null;

    @Expose
    @SerializedName("selectedMembers")
    private List<Integer> selectedMembers;

    /**
     * Returns true when any value in selectedMembers equals the option's id; a null list gives
     * false. Each call scans the whole list, so building the string costs members times selections
     * comparisons.
     */
    private boolean isSelected(WelnoNiaDropDownListItem option, List<Integer> selectedMembers) {
        if (selectedMembers != null)
            for (Integer selectedAns : selectedMembers) {
                if (option.getId().equals(selectedAns)) {
                    return true;
                }
            }
        return false;
    }

    public List<WelnoNiaDropDownListItem> getFamilyMembers() {
        return familyMembers;
    }

    public List<Integer> getSelectedMembers() {
        return selectedMembers;
    }

    /**
     * Example: members with ids 1, 2, 3 and values "Mother", "Father", "Sibling" and
     * selectedMembers [3, 1] give "Mother, Sibling", in member order, not selection order. A value
     * repeated in selectedMembers does not repeat a name. If either list is null, an empty list
     * goes to AppUtils.joinWithSeparator.
     */
    public String getSelectedString() {
        List<String> selected = new ArrayList<>();
        if (familyMembers!=null && selectedMembers!=null) {
            for (WelnoNiaDropDownListItem option : familyMembers) {
                if (isSelected(option, selectedMembers)) {
                    selected.add(option.getValue());
                }
            }
        }
        return AppUtils.joinWithSeparator(selected, ", ");
    }

    public void setFamilyMembers(List<WelnoNiaDropDownListItem> familyMembers) {
        this.familyMembers = familyMembers;
    }

    public void setSelectedMembers(List<Integer> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }
}
