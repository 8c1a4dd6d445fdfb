/*
 * Lists social history options as tappable rows and keeps their selection flags consistent. The
 * adapter works directly on the list it is given, so every toggle is visible to the code that
 * passed the list in. Each bind paints a row as selected or unselected and calls the BindListener,
 * which lets the caller react to selection changes. Tapping a row flips its flag and applies the
 * exclusive rule for "None" entries, then asks RecyclerView to rebind every row when other entries
 * changed.
 */
package com.evdabex.telekardia.ui.intakeform.socialhistory;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaSocialHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class SocialHistoryAdapter extends RecyclerView.Adapter<SocialHistoryAdapter.SocialHistoryViewHolder> {

    private final Context context;
    private final BindListener listener;
    /**
     * The constructor replaces this initializer, so passing a null list makes getItemCount throw.
     */
    private List<WelnoNiaSocialHistoryInfo> items = new ArrayList<>();


    public SocialHistoryAdapter(List<WelnoNiaSocialHistoryInfo> items, Context context, BindListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SocialHistoryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public SocialHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.itemSocialHistory, parent, false);
        return new SocialHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SocialHistoryViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        WelnoNiaSocialHistoryInfo item;
        TextView nameView;
        ImageView iconView;

        public SocialHistoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.optionName);
            iconView = itemView.findViewById(ViewIds.optionIcon);
            rowView = itemView.findViewById(ViewIds.optionRow);
        }

        /**
         * Clears only the first selected "None" entry it finds and then rebinds every row; if no
         * "None" entry is selected, nothing is refreshed.
         */
        private void deselectNone() {
            for (WelnoNiaSocialHistoryInfo info: items) {
                if (info.getNone() && info.getSelected()) {
                    info.setSelected(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Each entry ends up selected exactly when it is a "None" entry. Example: rows A
         * (selected), B, None; tapping None clears A and leaves only None selected.
         */
        private void selectNoneOnly() {
            for (WelnoNiaSocialHistoryInfo info: items) {
                info.setSelected(info.getNone());
            }
            notifyDataSetChanged();
        }

        protected void bind(final WelnoNiaSocialHistoryInfo info) {
            item = info;
            // Called on every bind, before the row is painted, so after a tap the listener already
            // sees the changed flag.
            if (listener != null) {
                listener.onBound();
            }

            nameView.setText(info.getName());
            // Background, icon, tint and text color depend only on the selected flag, so rebinding
            // a row after a flag change is enough to repaint it.
            if (info.getSelected()) {
                rowView.setBackgroundResource(DrawableIds.selectedOptionBackground);
                iconView.setImageResource(DrawableIds.selectedOptionIcon);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.colorRadioButtonOn)));
                nameView.setTextColor(ContextCompat.getColor(context, ColorIds.colorRadioButtonOn));
            } else {
                rowView.setBackgroundResource(DrawableIds.unselectedOptionBackground);
                iconView.setImageResource(DrawableIds.unselectedOptionIcon);
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.colorPrimary)));
                nameView.setTextColor(ContextCompat.getColor(context, ColorIds.colorPrimary));
            }
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = info.getSelected();
                    info.setSelected(!selected);
                    // Rebinding repaints the tapped row at once and fires onBound; the "None"
                    // rules below may then refresh all rows.
                    bind(info);

                    // "None" clears every other choice; any other choice clears "None"
                    if (info.getSelected()) {
                        // Turning an entry off triggers no rule, so a deselect can leave nothing
                        // selected and Next then becomes disabled. Example: with None selected,
                        // tapping A selects A and clears None.
                        if (info.getNone()) {
                            selectNoneOnly();
                        } else {
                            deselectNone();
                        }
                    }
                }
            });
        }
    }

    public interface BindListener {
        /**
         * Empty default body, so the adapter needs nothing from a listener that leaves it as is; a
         * null listener is also skipped in bind.
         */
        default void onBound() {
        }
    }

}
