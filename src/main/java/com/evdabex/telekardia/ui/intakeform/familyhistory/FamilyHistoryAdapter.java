/*
 * Displays family-history entries as rows that switch between a selected and an unselected style
 * when tapped. The entry flagged as None is exclusive: selecting it deselects every other entry,
 * and selecting any other entry deselects None. A selected non-None row shows a member field.
 * Tapping that field navigates to the multi-select dialog with the entry's family members, its
 * current selections and the entry itself, so the dialog can write the chosen members back. Each
 * bind calls the SelectionChangeListener so the owner can recompute its state.
 */
package com.evdabex.telekardia.ui.intakeform.familyhistory;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringIds;
import app.attrs.ViewIds;

import androidx.navigation.Navigation;

import logging.Logger2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaFamilyHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMultiSelectDropDownData;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class FamilyHistoryAdapter extends RecyclerView.Adapter<FamilyHistoryAdapter.FamilyHistoryViewHolder> {
    /**
     * Replaced by the caller's list in the constructor. Toggles change the entries themselves, so
     * the caller's own list sees every selection change.
     */
    private List<WelnoNiaFamilyHistoryInfo> items = new ArrayList<>();
    private final Context context;
    private final SelectionChangeListener listener;

    public FamilyHistoryAdapter(List<WelnoNiaFamilyHistoryInfo> _items, Context _context,
                                final SelectionChangeListener listener) {
        items = _items;
        context = _context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FamilyHistoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public FamilyHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_family_history, parent, false);
        return new FamilyHistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FamilyHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The entry this holder was most recently bound to. The click handlers read this field, so
         * a recycled holder acts on its current entry.
         */
        WelnoNiaFamilyHistoryInfo item;
        TextView titleText;
        ImageView iconView;
        View container;
        View detailRow;
        TextInputLayout endIconLayout;
        AutoCompleteTextView selectedText;

        public FamilyHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(ViewIds.item_title);
            this.iconView = itemView.findViewById(ViewIds.item_icon);
            this.container = itemView.findViewById(ViewIds.item_container);
            this.detailRow = itemView.findViewById(ViewIds.member_selection_layout);
            this.endIconLayout = itemView.findViewById(ViewIds.member_input_layout);
            this.selectedText = itemView.findViewById(ViewIds.member_dropdown);

            this.endIconLayout.setEndIconOnClickListener(null);
        }

        /**
         * Deselects the first selected None entry it finds and refreshes every row; it runs after
         * a non-None entry becomes selected. If no None entry is selected, nothing is refreshed.
         */
        private void clearNoneOption() {
            for (WelnoNiaFamilyHistoryInfo familyHistoryInfo : items) {
                if (familyHistoryInfo.getNone() && familyHistoryInfo.getSelected()) {
                    familyHistoryInfo.setSelected(false);   // unselect the none option
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Sets each entry's selection to its None flag, so only None entries stay selected, while
         * member choices on the other entries are kept. Example: with A selected and B unselected,
         * tapping None leaves A and B unselected and None selected.
         */
        private void selectNoneOption() {
            for (WelnoNiaFamilyHistoryInfo familyHistoryInfo : items) {
                    familyHistoryInfo.setSelected(familyHistoryInfo.getNone());   // only select the none option
            }
            notifyDataSetChanged();
        }

        /**
         * The listener fires on every bind, including the rebinds caused by notifyDataSetChanged,
         * so the owner recomputes its state after any change shown here.
         */
        protected void bind(WelnoNiaFamilyHistoryInfo _item) {
            item = _item;
            if (listener != null) {
                listener.onSelectionChanged();
            }
            titleText.setText(_item.getName());
            if (_item.getSelected()) {
                container.setBackgroundResource(DrawableIds.bg_item_selected);
                iconView.setImageResource(DrawableIds.ic_item_selected);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.item_selected)));
                titleText.setTextColor(ContextCompat.getColor(context, ColorIds.item_selected));
                // Update views
                if (_item.getNone()) { // Reset if None category
                    detailRow.setVisibility(View.GONE);
                } else {
                    detailRow.setVisibility(View.VISIBLE);
                    // Shows the entry's current member text, which is refreshed when the parent
                    // calls notifyDataSetChanged after the dialog updates the members.
                    selectedText.setText(_item.getSelectedString());
                }
            } else {
                container.setBackgroundResource(DrawableIds.bg_item_unselected);
                iconView.setImageResource(DrawableIds.ic_item_unselected);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.item_unselected)));
                titleText.setTextColor(ContextCompat.getColor(context, ColorIds.item_unselected));
                detailRow.setVisibility(View.GONE);
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean currentSelection = item.getSelected();
                    item.setSelected(!currentSelection);   // Toggle the current selection
                    // Rebinds this row first so its style shows the new state before the
                    // exclusivity rules refresh the whole list.
                    bind(item);
                    // Only a new selection applies the rules. Deselecting an entry leaves the
                    // others unchanged, so all entries can end up unselected.
                    if (item.getSelected()) {
                        if (item.getNone()) {   // Reset if None category
                            selectNoneOption();
                        } else {
                            clearNoneOption();
                        }
                    }
                }
            });

            selectedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The member picker opens only for a selected entry that is not None, which
                    // matches when the member row is visible.
                    if (item.getSelected() && !item.getNone()) {
                        Logger2.log("touching touching" + item.toString());
                        String title = context.getString(StringIds.string_prompt_select_a_family_member);
                        Bundle dialogBundle = new Bundle();
                        // These keys match the ones HealthDetailsMultiSelectDialogFragment reads;
                        // the family-history flag makes the dialog write the result into the
                        // passed entry instead of returning ids.
                        dialogBundle.putSerializable("arg_multi_select_dialog_drop_down_list",
                                new WelnoNiaMultiSelectDropDownData(item.getFamilyMembers(), item.getSelectedMembers()));
                        dialogBundle.putString("arg_multi_select_dialog_title", title);
                        dialogBundle.putBoolean("arg_is_multi_select_family_history", true);
                        dialogBundle.putSerializable("arg_multi_select_family_history_info", item);

                        Navigation.findNavController(view).navigate(ViewIds.action_health_details_family_history_to_dialog_multiselect_fragment,
                                dialogBundle);
                    }
                }
            });
        }
    }

    public interface SelectionChangeListener {
       /**
        * The default no-op means an implementer need not override anything; a null listener is
        * also allowed, since bind checks for it.
        */
       default void onSelectionChanged() {}
    }
}
