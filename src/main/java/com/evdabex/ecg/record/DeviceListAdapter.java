/*
 * Turns a list of device-name strings into list rows. An entry equal to the localized header
 * string, ignoring case, is drawn as a bold header with the icon and without the detail view.
 * Other entries show the detail view. A card-type device is greyed and disabled while
 * setCardsEnabled(false) is in effect. setItems and setCardsEnabled only change fields, so the
 * rows change on the next getView pass, such as after notifyDataSetChanged.
 */
package com.evdabex.ecg.record;

import com.evdabex.aliveecg.Colors;
import resources.CommonStrings;
import app.res.Ids;
import res.Layouts;

import device.DeviceType;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<String> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts true, so card rows stay enabled until setCardsEnabled(false) is called.
     */
    private boolean cardsEnabled = true;

    public DeviceListAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setCardsEnabled(boolean enabled) {
        cardsEnabled = enabled;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as-is, so every branch below must set each property it
        // touches.
        if (view == null) {
            view = inflater.inflate(Layouts.item_device_list, null);
        }
        TextView textView = view.findViewById(Ids.device_name);
        ImageView image = view.findViewById(Ids.device_icon);

        // A device whose name matches the header text, in any case, would also be drawn as a
        // header.
        if (items.get(position).equalsIgnoreCase(context.getString(CommonStrings.device_list_header))){
            image.setVisibility(View.VISIBLE);
            view.findViewById(Ids.device_detail).setVisibility(View.GONE);
            textView.setTypeface(null, Typeface.BOLD);
            // Enabled state and colour are reset here because a recycled view may still carry the
            // disabled look of a card row.
            textView.setEnabled(true);
            textView.setTextColor(ContextCompat.getColor(context, Colors.text_enabled));
        } else {
            image.setVisibility(View.GONE);
            view.findViewById(Ids.device_detail).setVisibility(View.VISIBLE);
            textView.setTypeface(null, Typeface.NORMAL);
            // For example, with cards disabled, a name that DeviceType.fromName maps to CARD is
            // disabled and drawn in text_disabled. The same name with cards enabled takes the else
            // branch and looks normal.
            if (position != -1 && position < items.size() && DeviceType.fromName(items.get(position)) == DeviceType.CARD && !cardsEnabled) {
                textView.setEnabled(false);
                textView.setTextColor(ContextCompat.getColor(context, Colors.text_disabled));
            } else {
                textView.setEnabled(true);
                textView.setTextColor(ContextCompat.getColor(context, Colors.text_enabled));
            }
        }
        // Header and device rows both show the raw item string as their text.
        textView.setText(items.get(position));
        return view;
    }
}
