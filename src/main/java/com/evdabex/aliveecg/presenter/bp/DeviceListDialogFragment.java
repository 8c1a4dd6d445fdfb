/*
 * Shows a cancelable alert dialog that lists Ixdadex device entries, rendering each row from a
 * device configuration that is looked up by the group ids parsed from the entry's local name. The
 * caller builds the dialog with newInstance, and onCreate reads the same bundle keys back.
 * onCreateDialog inflates the views and sets the title and subtitle. updateList fills the shared
 * devices list and creates or refreshes the adapter, and whichever of updateList and
 * onActivityCreated runs once both the list view and adapter exist attaches the adapter. A row
 * click dismisses the dialog and passes the entry to the parent fragment, while the negative
 * button and a cancel report onCanceled; a parent that does not implement DeviceDialogListener
 * hears nothing.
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

import app.util.Pair2;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Dialog listing Ixdadex devices in a {@link ListView}; the chosen device or a cancel is reported to the parent fragment.
 *
 */
public class DeviceListDialogFragment extends DialogFragment {
    /**
     * Bound in onCreateDialog; null until the dialog has been built.
     */
    ListView listView;
    TextView titleView;
    TextView subtitleView;

    DeviceAdapter adapter;
    /**
     * Backing list the adapter reads directly. It is created by the first updateList call and
     * changed in place afterwards, so notifyDataSetChanged is enough to show updates.
     */
    List<IxdadexDeviceEntry> devices;
    /**
     * String resource shown as each row's call-to-action; -1 hides that text.
     */
    private int ctaResId;
    private boolean showUser;
    private int titleResId;
    private int subtitleResId;

    /**
     * Looked up on the parent fragment rather than the activity; both notify methods check
     * instanceof, so a parent that does not implement it gets no callbacks.
     */
    public interface DeviceDialogListener {
        void onDeviceFound(DeviceListDialogFragment dialogFragment, IxdadexDeviceEntry device);

        void onCanceled(DeviceListDialogFragment dialog);
    }

    private void notifyCanceled() {
        Logger2.d("callbackCanceled()");
        Fragment parent = getParentFragment();
        if (parent instanceof DeviceDialogListener) {
            ((DeviceDialogListener) parent).onCanceled(this);
        }
    }

    private void notifyDeviceFound(IxdadexDeviceEntry device) {
        Logger2.d("callbackDeviceFound()");
        Fragment parent = getParentFragment();
        if (parent instanceof DeviceDialogListener) {
            ((DeviceDialogListener) parent).onDeviceFound(this, device);
        }
    }

    /**
     * Packs the options into the arguments Bundle so they survive fragment re-creation. title and
     * subtitle are string resource ids that onCreateDialog passes straight to TextView.setText.
     */
    public static DeviceListDialogFragment newInstance(int ctaResId, int title, int subtitle, boolean showUser) {
        Bundle arg = new Bundle();
        arg.putInt("cta resid", ctaResId);
        arg.putBoolean("show user", showUser);
        arg.putInt("subtitle", subtitle);
        arg.putInt("title", title);
        DeviceListDialogFragment fragment = new DeviceListDialogFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Reports the cancel before dismissing, so the parent is notified while the dialog is still
     * attached.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        notifyCanceled();
        dismiss();
    }

    /**
     * Handles updateList having run before onCreateDialog, when the adapter existed but no list
     * view did. The getAdapter() check keeps an adapter that updateList already attached.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listView != null && adapter != null && listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Runs when the dialog is canceled instead of closed by a button, and reports it the same way
     * as the negative button.
     */
    @Override public void onCancel(DialogInterface dialog) {
        notifyCanceled();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ThemeStyleIds.dialogTheme);

        if (getArguments() != null) {
            // Missing keys fall back to -1 for the resource ids and false for showUser; a ctaResId
            // of -1 later hides the row call-to-action.
            ctaResId = getArguments().getInt("cta resid", -1);
            showUser = getArguments().getBoolean("show user", false);
            titleResId = getArguments().getInt("title", -1);
            subtitleResId = getArguments().getInt("subtitle", -1);
        } else {
            // Without arguments only ctaResId is set; showUser and the title ids keep their Java
            // defaults of false and 0.
            ctaResId = -1;
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog, not a fragment container, hosts this
        // view.
        View container = getActivity().getLayoutInflater().inflate(LayoutIds2.deviceListDialog, null, false);

        listView = container.findViewById(ResourceIds.deviceList);
        titleView = container.findViewById(ResourceIds.dialogTitle);
        subtitleView = container.findViewById(ResourceIds.dialogSubtitle);

        // Both ids are used as string resources, so they must name real strings when the dialog is
        // built.
        titleView.setText(titleResId);
        subtitleView.setText(subtitleResId);

        // Uses the same theme as setStyle in onCreate; cancelable so back press reaches onCancel.
        return new AlertDialog.Builder(getActivity(), ThemeStyleIds.dialogTheme)
                .setView(container)
                .setNegativeButton(StringResources.cancel, (dialog, which) -> onNegativeClick(dialog, which))
                .setCancelable(true)
                .create();
    }

    /**
     * Defers to DialogFragment; the visible content comes from onCreateDialog.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The first call copies the list and creates the adapter. Later calls remove every entry that
     * equals an incoming one and then append the whole incoming list, so matched entries move to
     * the end and unmatched ones stay. Example: current [A, B] and incoming [B, C] give [A] after
     * removeAll, then [A, B, C].
     */
    public void updateList(List<IxdadexDeviceEntry> devices) {
        Logger2.d("updateList");

        for (IxdadexDeviceEntry device : devices) {
            Logger2.d("Received Peripheral: ModelName %s | ModelSeries %s | LocalName %s | UUID %s", device.getModelName(), device.getModelSeries(), device.getLocalName(), device.getUuid()
            );
        }

        if (adapter != null) {
            this.devices.removeAll(devices);
            this.devices.addAll(devices);
            adapter.notifyDataSetChanged();
        } else {
            this.devices = new ArrayList<>(devices);
            adapter = new DeviceAdapter();
            // listView is still null if this runs before onCreateDialog; onActivityCreated
            // attaches the adapter later in that case.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Reads the outer devices field on every call, so it always reflects the latest merge from
     * updateList.
     */
    class DeviceAdapter extends BaseAdapter {

        @Override public int getCount() {
            return devices.size();
        }

        @Override public Object getItem(int position) {
            return devices.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and builds a holder only for new rows; recycled rows reuse the holder
            // stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.deviceListItem, parent, false);
                DeviceViewHolder holder = new DeviceViewHolder();
                holder.container = convertView.findViewById(ResourceIds.deviceContainer);
                holder.ctaText = convertView.findViewById(ResourceIds.deviceCta);
                holder.iconView = convertView.findViewById(ResourceIds.deviceIcon);
                holder.seriesText = convertView.findViewById(ResourceIds.deviceSeries);
                holder.userCountText = convertView.findViewById(ResourceIds.deviceUserCount);
                holder.detailText = convertView.findViewById(ResourceIds.deviceDetail);

                convertView.setTag(holder);
            }

            DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();

            IxdadexDeviceEntry entry = devices.get(position);
            // Rows are described by the configuration found from the two group ids parsed from the
            // local name, not by fields of the entry itself.
            Pair2<Integer, Integer> groupIds = IxdadexDeviceManager.parseGroupIds(entry.getLocalName());
            HashMap<String, String> map = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(groupIds.first, groupIds.second);

            if (map == null) {
                // No configuration means the row content is hidden; the call-to-action and click
                // handler below are still applied.
                holder.container.setVisibility(View.GONE);
            } else {
                // Recycled rows may have been hidden for another entry, so visibility is reset
                // here.
                holder.container.setVisibility(View.VISIBLE);

                holder.seriesText.setText(map.get("modelSeries"));

                String detail = getContext().getString(StringResources.deviceIdentifierFormat, map.get("modelDisplayName"), map.get("identifier"));
                holder.detailText.setText(detail);

                int thumbnailResId = IxdadexDeviceManager.getThumbnailForMap(map, getContext());
                holder.iconView.setImageResource(thumbnailResId);

                // noOfUsers is parsed as an int; for example a value of "2" with showUser true
                // shows the label for the entry's selected user, while "1" hides it.
                int userCount = Integer.parseInt(map.get("noOfUsers"));
                if (showUser && userCount > 1) {
                    holder.userCountText.setVisibility(View.VISIBLE);
                    String user = IxdadexDeviceLabels.getUserLabelForLocalName(map.get("deviceGroupIncludedGroupIDKey"), entry.getSelectedUser());
                    holder.userCountText.setText(user);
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
                // Dismisses first, then reads the entry from devices at click time using the
                // position captured when the row was bound.
                @Override public void doClick(View view) {
                    dismiss();
                    notifyDeviceFound(devices.get(position));
                }
            });

            return convertView;
        }

        /** Provide a reference to the views for each data item
         *  Complex data items may need more than one view per item, and
         *  you provide access to all the views for a data item in a view holder
         */
        class DeviceViewHolder {
            /**
             * Outer part of the row that is toggled between GONE and VISIBLE depending on whether
             * a configuration matches.
             */
            View container;
            TextView ctaText;
            ImageView iconView;
            TextView seriesText;
            TextView userCountText;
            TextView detailText;
        }
    }
}
