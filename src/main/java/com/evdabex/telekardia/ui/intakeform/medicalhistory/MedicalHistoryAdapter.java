/*
 * The adapter binds each medical history item to a row showing its name and a checked or unchecked
 * look. A selected "other" item also gets a text field whose edits are written back to that item.
 * Clicking a row flips the item's selected flag on the shared list objects, then keeps "none"
 * options exclusive of real conditions. Every bind calls the listener's onBind, so the host can
 * recompute its state from the same list after each change.
 */
package com.evdabex.telekardia.ui.intakeform.medicalhistory;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaBaseIntakeFormSelectionInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicalHistoryInfo;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class MedicalHistoryAdapter extends RecyclerView.Adapter<MedicalHistoryAdapter.MedicalHistoryViewHolder> {
    private BindListener listener;
    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's list, not a copy, so selection
     * changes are visible to the caller.
     */
    private List<WelnoNiaMedicalHistoryInfo> items = new ArrayList<>();
    public interface BindListener {
        /**
         * The default does nothing, so a listener need not implement it; bind also skips a null
         * listener.
         */
        default void onBind() {}
    }

    public MedicalHistoryAdapter(List<WelnoNiaMedicalHistoryInfo> items, Context context, BindListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MedicalHistoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MedicalHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.itemMedicalHistory, parent, false);
        return new MedicalHistoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class MedicalHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Item currently shown by this holder; the text watcher writes to it, so after recycling,
         * edits go to whichever item was bound last.
         */
        WelnoNiaMedicalHistoryInfo item;
        TextView title;
        ImageView icon;
        View background;
        View otherContainer;
        TextInputLayout textInputLayout;
        EditText otherEdit;

        public MedicalHistoryViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.itemTitle);
            this.icon = itemView.findViewById(ViewIds.itemIcon);
            this.background = itemView.findViewById(ViewIds.itemBackground);
            this.otherContainer = itemView.findViewById(ViewIds.otherContainer);
            this.textInputLayout = itemView.findViewById(ViewIds.otherInputLayout);
            this.otherEdit = itemView.findViewById(ViewIds.otherEditText);
            otherEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText in bind also fires this watcher, which writes the same text back to
                    // the item; typing writes every change at once.
                    item.setOtherValue(s.toString());
                }
            });
        }

        // Picking a real condition clears a selected "none" option.
        private void deselectNone() {
            // Stops at the first selected none item, so only one is cleared per click;
            // notifyDataSetChanged then rebinds all rows to show the change.
            for (WelnoNiaBaseIntakeFormSelectionInfo item : items) {
                if (item.getNone() && item.getSelected() == true) {
                    item.setSelected(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        // Picking "none" leaves only the "none" options selected.
        private void selectNoneOnly() {
            for (WelnoNiaBaseIntakeFormSelectionInfo item : items) {
                // Each item's flag becomes its none flag; for example, with A selected, B
                // unselected and None unselected, the result is A false, B false, None true, and
                // any further none items would be selected too.
                item.setSelected(item.getNone());
            }
            notifyDataSetChanged();
        }

        protected void bind(WelnoNiaMedicalHistoryInfo historyItem) {
            this.item = historyItem;
            if (listener != null) {
                // Called before the views are updated, on every bind including the rebind after a
                // click.
                listener.onBind();
            }
            title.setText(historyItem.getName());

            if (historyItem.getSelected()) {
                background.setBackgroundResource(DrawableIds.selectedItemBackground);
                icon.setImageResource(DrawableIds.checkedIcon);
                icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.selectedColor)));
                title.setTextColor(ContextCompat.getColor(context, ColorIds.selectedColor));

                // The text field appears only for an item that is both selected and marked other;
                // deselecting hides it but keeps the typed value on the item.
                if (historyItem.getOther()) {
                    otherEdit.setText(historyItem.getOtherValue());
                    otherContainer.setVisibility(View.VISIBLE);
                } else {
                    otherContainer.setVisibility(View.GONE);
                }
            } else {
                background.setBackgroundResource(DrawableIds.unselectedItemBackground);
                icon.setImageResource(DrawableIds.uncheckedIcon);
                icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.unselectedColor)));
                title.setTextColor(ContextCompat.getColor(context, ColorIds.unselectedColor));
                otherContainer.setVisibility(View.GONE);
            }

            // A new listener is set on each bind and captures historyItem, so a click acts on the
            // item most recently bound to this row.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = historyItem.getSelected();
                    historyItem.setSelected(!selected);
                    bind(historyItem); // need to rebind to show current state

                    // Only selecting triggers the none rules; unselecting an item leaves all
                    // others as they are.
                    if (historyItem.getSelected()) {
                        if (historyItem.getNone()) {
                            selectNoneOnly();
                        } else {
                            deselectNone();
                        }
                    }
                }
            });
        }
    }
}
