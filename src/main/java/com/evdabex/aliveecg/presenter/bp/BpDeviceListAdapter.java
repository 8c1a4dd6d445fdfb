/*
 * RecyclerView adapter that lists paired blood pressure device entries and lets the user remove
 * one. Each bind parses group ids from the entry's local name and looks up a config map in
 * IxdadexDeviceManager. It then fills the row's title, icon and model series from that map, plus a
 * user label for multi-user devices. Tapping a row opens a two-button confirmation dialog;
 * confirming removes the pairing through the manager and then calls the OnDeviceRemoveListener.
 * The list is kept by reference, so the caller owns its contents.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.ClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.MessageDialog2;
import app.util.Pair2;
import styles.AlertIconStyle;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.List;

public class BpDeviceListAdapter extends RecyclerView.Adapter<BpDeviceListAdapter.DeviceViewHolder> {
    private final List<IxdadexDeviceEntry> devices;
    private final Context context;
    private final OnDeviceRemoveListener listener;

    public BpDeviceListAdapter(Context context, List<IxdadexDeviceEntry> devices, OnDeviceRemoveListener listener) {
        this.devices = devices;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.itemBpDevice, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        final IxdadexDeviceEntry entry = devices.get(position);
        Pair2<Integer, Integer> ids = IxdadexDeviceManager.parseGroupIds(entry.getLocalName());

        HashMap<String, String> map = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(ids.first, ids.second);

        // A row whose ids match no known config is hidden rather than dropped, so getItemCount
        // still counts it and its slot stays in the list.
        if (map == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Visibility must be reset here because a recycled holder may have been hidden by an
        // earlier bind for an unknown device.
        holder.itemView.setVisibility(View.VISIBLE);

        holder.itemView.setVisibility(View.VISIBLE);
        String title = context.getString(StringResources.bpDeviceTitleFormat, map.get("modelDisplayName"), map.get("identifier"));
        String localName = map.get("deviceGroupIncludedGroupIDKey");

        holder.iconImage.setImageResource(IxdadexDeviceManager.getThumbnailForMap(map, context));

        holder.modelSeriesText.setText(map.get("modelSeries"));

        // A user count of exactly 1 hides the user line. Any other count shows the label for the
        // entry's selected user, looked up by the map's included group id value.
        if (IxdadexDeviceManager.parseUserCount(map) == 1) {
            holder.userText.setVisibility(View.GONE);
        } else {
            holder.userText.setVisibility(View.VISIBLE);

            String userLabel = IxdadexDeviceLabels.getUserLabelForLocalName(localName, entry.getSelectedUser());

            holder.userText.setText(userLabel);
        }



        holder.titleText.setText(title);
        // The listener captures this bind's entry, so when a recycled holder is rebound to another
        // position it gets a new listener carrying the new entry.
        holder.itemView.setOnClickListener(new ClickListener() {
            @SuppressWarnings("unused")
            private void onRemoveConfirmed(final IxdadexDeviceEntry device, DialogInterface dialog, int which) {
                IxdadexDeviceManager.getInstance().removePairedDevice(device);
                listener.onDeviceRemove(device);
            }

            @Override
            public void doClick(View v) {
                MessageDialog2.createWithTwoButtons(
                        context,
                        StringResources.removeDeviceTitle,
                        StringResources.removeDeviceMessage,
                        AlertIconStyle.warning,
                        DrawableResources.removeDeviceIcon, StringResources.cancelLabel,
                        null,
                        StringResources.removeDeviceConfirm, (dialog, which) -> onRemoveConfirmed(entry, dialog, which)
                ).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including rows hidden for lacking a config.
        return devices.size();
    }

    /**
     * Holds the four row views, looked up once per inflated item view instead of on every bind.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView modelSeriesText;
        TextView userText;
        TextView titleText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(ResourceIds.bpDeviceIcon);
            modelSeriesText = itemView.findViewById(ResourceIds.bpDeviceModelSeries);
            userText = itemView.findViewById(ResourceIds.bpDeviceUser);
            titleText = itemView.findViewById(ResourceIds.bpDeviceTitle);

        }
    }

    public interface OnDeviceRemoveListener {
        void onDeviceRemove(@NonNull IxdadexDeviceEntry device);
    }
}
