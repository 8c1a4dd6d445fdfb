package com.evdabex.telekardia.ui.intakeform.dialog;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMultiSelectListItem;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailsMultiSelectListViewModel extends AndroidViewModel {
    public HealthDetailsMultiSelectListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Compares with equals, so ids of equal value match even as separate Integer objects. A null
     * selectedIds list means nothing is selected.
     */
    private boolean isSelected(WelnoNiaDropDownListItem item, List<Integer> selectedIds) {
        if (selectedIds != null) {
            for (Integer id : selectedIds) {
                if (item.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Build items to be used for multiselect list
     * @param allItems a list of all supported items for multiselect options.
     * @param selectedIds a list of selected ids used to mark if the items should be marked as selected.
     * @return a list of items to be presented for multi-selection.
     */
    public List<WelnoNiaMultiSelectListItem> buildItems(List<WelnoNiaDropDownListItem> allItems,
                                                           List<Integer> selectedIds) {
        // Output keeps the order of allItems. Example: items 1, 2 and 3 with selections [3, 9]
        // mark only 3; 9 matches nothing and is dropped.
        List<WelnoNiaMultiSelectListItem> items = new ArrayList<>();
        for (WelnoNiaDropDownListItem item : allItems) {
            boolean selected = isSelected(item, selectedIds);
            items.add(new WelnoNiaMultiSelectListItem(item, selected));
        }
        return items;
    }

    /**
     * Ids come back in list order. With no selected items the result is an empty list, never null.
     */
    public List<Integer> getSelectedIds(List<WelnoNiaMultiSelectListItem> items) {
        List<Integer> selectedIds = new ArrayList<>();
        for (WelnoNiaMultiSelectListItem item : items) {
            if (item.getSelected()) {
                selectedIds.add(item.getId());
            }
        }

        return selectedIds;
    }
}
