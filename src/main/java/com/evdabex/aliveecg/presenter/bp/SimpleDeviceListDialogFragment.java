/*
 * Shows a cancelable alert dialog that lists Bluetooth devices, rendering each row from a device
 * configuration that is found from the group ids parsed from the device's local name. newInstance
 * stores the call-to-action and user flags, and onCreate reads them back. onCreateDialog builds
 * the list view, and updateList creates the adapter or refreshes it only when the local names
 * differ. Either updateList or onActivityCreated attaches the adapter, depending on which runs
 * after the list view exists. A row click dismisses the dialog and reports the device to a parent
 * fragment implementing SimpleDeviceDialogListener, while the negative button and a cancel report
 * onCanceled.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.ClickListener;
import logging.Logger2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ixdadex.device.BluetoothDevice2;
import app.util.Pair2;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog listing Bluetooth devices in a {@link ListView}; the chosen device or a cancel is reported to the parent fragment.
 */
public class SimpleDeviceListDialogFragment extends DialogFragment {
    /**
     * Backing list the adapter reads directly; created by the first updateList call and changed in
     * place afterwards.
     */
    List<BluetoothDevice2> devices;
    private ListView listView;

    SimpleDeviceAdapter adapter;
    /**
     * String resource for each row's call-to-action; -1 hides it.
     */
    private int ctaResId;
    private boolean showUser;

    /**
     * Looked up on the parent fragment; a parent that does not implement it receives no callbacks.
     */
    public interface SimpleDeviceDialogListener {
        void onDeviceFound(SimpleDeviceListDialogFragment dialogFragment, BluetoothDevice2 device);

        void onCanceled(SimpleDeviceListDialogFragment dialog);
    }

    private void notifyCanceled() {
        Logger2.d("callbackCanceled()");
        Fragment parent = getParentFragment();
        if (parent instanceof SimpleDeviceDialogListener) {
            ((SimpleDeviceDialogListener) parent).onCanceled(this);
        }
    }

    private void notifyDeviceFound(BluetoothDevice2 device) {
        Logger2.d("callbackDeviceFound()");
        Fragment parent = getParentFragment();
        if (parent instanceof SimpleDeviceDialogListener) {
            ((SimpleDeviceDialogListener) parent).onDeviceFound(this, device);
        }
    }

    /**
     * Takes no title or subtitle, so the dialog keeps whatever text the shared layout defines.
     */
    public static SimpleDeviceListDialogFragment newInstance(int ctaResId, boolean showUser) {
        Bundle arg = new Bundle();
        arg.putInt("cta resid", ctaResId);
        arg.putBoolean("show user", showUser);
        SimpleDeviceListDialogFragment fragment = new SimpleDeviceListDialogFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Notifies the parent of the cancel before dismissing.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        notifyCanceled();
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches an adapter that updateList created before the list view existed, without
        // replacing one that is already set.
        if (listView != null && adapter != null && listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or other cancel is reported the same way as the negative button.
        notifyCanceled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ThemeStyleIds.dialogTheme);

        if (getArguments() != null) {
            // Missing keys give -1 and false; a ctaResId of -1 hides the row call-to-action.
            ctaResId = getArguments().getInt("cta resid", -1);
            showUser = getArguments().getBoolean("show user", false);
        } else {
            ctaResId = -1;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog hosts the view; only the list view is
        // bound from it.
        View container = getActivity().getLayoutInflater().inflate(LayoutIds2.deviceListDialog, null, false);

        listView = container.findViewById(ResourceIds.deviceList);

        return new AlertDialog.Builder(getActivity(), ThemeStyleIds.dialogTheme)
                .setView(container)
                .setNegativeButton(StringResources.cancel, (dialog, which) -> onNegativeClick(dialog, which))
                .setCancelable(true)
                .create();
    }

    /**
     * Unlike the Ixdadex entry dialog, the adapter is refreshed only when the list is detected as
     * changed.
     */
    public void updateList(List<BluetoothDevice2> devices) {
        // The list counts as changed when the sizes differ or any position has a different local
        // name. Example: [X, Y] against [Y, X] is the same size, but index 0 differs, so it is
        // changed; equal names at every position skip the refresh even if other fields differ.
        Logger2.d("updateList");

        if (adapter != null) {
            //see if the list changed
            boolean sizeEquals = this.devices.size() == devices.size();

            boolean listChanged = !sizeEquals;
            if (sizeEquals) {
                // Inside this branch the sizes are equal, so the bound is simply the list size.
                for (int index = 0; index < Math.min(this.devices.size(), devices.size()); index++) {
                    if (!this.devices.get(index).getLocalName().equals(devices.get(index).getLocalName())) {
                        listChanged = true;
                    }
                }
            }

            if (listChanged) {
                Logger2.d("updateList: List was actually different.  Updating");
                // Removes the entries that equal incoming ones, then appends the incoming list, so
                // matched devices move to the end and unmatched ones stay.
                this.devices.removeAll(devices);
                this.devices.addAll(devices);
                adapter.notifyDataSetChanged();
            }
        } else {
            this.devices = new ArrayList<>(devices);
            adapter = new SimpleDeviceAdapter();
            // listView is null before onCreateDialog; onActivityCreated attaches the adapter in
            // that case.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    class SimpleDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds the holder only for newly inflated rows; recycled rows reuse the tagged
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.deviceListItem, parent, false);
                SimpleDeviceViewHolder holder = new SimpleDeviceViewHolder();
                holder.ctaText = convertView.findViewById(ResourceIds.deviceCta);
                holder.iconView = convertView.findViewById(ResourceIds.deviceIcon);
                holder.seriesText = convertView.findViewById(ResourceIds.deviceSeries);
                holder.userCountText = convertView.findViewById(ResourceIds.deviceUserCount);
                holder.detailText = convertView.findViewById(ResourceIds.deviceDetail);

                convertView.setTag(holder);
            }

            SimpleDeviceViewHolder holder = (SimpleDeviceViewHolder) convertView.getTag();

            BluetoothDevice2 entry = devices.get(position);
            // The row is described by the configuration for the parsed group ids; with no
            // configuration the whole row view is hidden.
            Pair2<Integer, Integer> groupIds = IxdadexDeviceManager.parseGroupIds(entry.getLocalName());
            HashMap<String, String> map = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(groupIds.first, groupIds.second);

            if (map == null) {
                convertView.setVisibility(View.GONE);
            } else {
                // Resets visibility because a recycled row may have been hidden for a previous
                // device.
                convertView.setVisibility(View.VISIBLE);

                holder.seriesText.setText(map.get("modelSeries"));

                // The detail line combines the device's own display name with the configuration's
                // identifier.
                String detail = getContext().getString(StringResources.deviceIdentifierFormat, entry.getDisplayName(), map.get("identifier"));
                holder.detailText.setText(detail);

                int thumbnailResId = IxdadexDeviceManager.getThumbnailForMap(map, getContext());
                holder.iconView.setImageResource(thumbnailResId);

                // Only visibility is toggled here; the text of this view is never set in this
                // file.
                if (showUser) {
                    holder.userCountText.setVisibility(View.VISIBLE);
                } else {
                    holder.userCountText.setVisibility(View.GONE);
                }
            }

            // Configure the View for the item
            if (ctaResId == -1) {
                holder.ctaText.setVisibility(View.GONE);
            } else {
                holder.ctaText.setVisibility(View.VISIBLE);
                holder.ctaText.setText(ctaResId);
            }

            // Assign click handler
            convertView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    // Dismisses first, then reports the device that sits at the captured position
                    // when the click happens.
                    dismiss();
                    notifyDeviceFound(devices.get(position));
                }
            });

            return convertView;
        }

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        class SimpleDeviceViewHolder {
            /**
             * Row views cached once per inflated row so getView avoids repeated findViewById
             * lookups.
             */
            TextView ctaText;
            ImageView iconView;
            TextView seriesText;
            TextView userCountText;
            TextView detailText;
        }
    }
}
