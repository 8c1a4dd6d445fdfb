/*
 * Lists the activities that can handle a report intent in a grid dialog and opens the chosen one
 * through ReportViewer.openReport. newInstance stores the intent and the resolve list both in
 * fields and in arguments. onCreate restores them from the arguments when the fields are empty,
 * and the retained instance keeps them across configuration changes. With no matching apps, the
 * dialog shows a plain message with an OK button instead of a grid.
 */
package com.evdabex.aliveecg;

import app.attrs.ViewIds;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * Shows the apps that can handle a report {@link Intent} and lets the user pick one.
 */
@Deprecated
public class AppChooserDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * The target intent and resolve infos are also kept in arguments for recreation by the system.
     * setRetainInstance in onCreate is what keeps the values across a configuration change.
     */
    private Intent targetIntent;
    private GridView gridView;
    /**
     * Upper bound on grid columns, set in onCreateDialog.
     */
    private int columnCount;

    private List<ResolveInfo> resolveInfos;
    /**
     * inflater and hostActivity are set in onAttach and cleared in onDetach. The adapter reads
     * both, and bindView leaves the label and icon unset while hostActivity is null.
     */
    private LayoutInflater inflater;
    private Activity hostActivity;
    private AppChooserAdapter adapter;
    /**
     * The dialog built by onCreateDialog, kept so onItemClick can dismiss it after launching.
     */
    private Dialog dialog;

    static AppChooserDialog newInstance(Intent optionsResultIntent, List<ResolveInfo> resolveInfos) {
        AppChooserDialog dialog = new AppChooserDialog();
        dialog.setTargetIntent(optionsResultIntent);
        dialog.setResolveInfos(resolveInfos);
        Bundle args = new Bundle();
        args.putParcelable("targetIntent", optionsResultIntent);
        // The list is copied into an ArrayList because Bundle stores parcelable lists only as
        // ArrayList. A null list is stored as null and leads to the message dialog.
        args.putParcelableArrayList("resolveInfos", resolveInfos != null ? new ArrayList<>(resolveInfos) : null);
        dialog.setArguments(args);
        return dialog;
    }

    private void setTargetIntent(Intent optionsResultIntent) {
        this.targetIntent = optionsResultIntent;
    }
    private void setResolveInfos(List<ResolveInfo> resolveInfos) {
        this.resolveInfos = resolveInfos;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The fields are empty only when the instance was not built through newInstance; in that
        // case both values come back from the arguments.
        if (targetIntent == null && getArguments() != null) {
            targetIntent = getArguments().getParcelable("targetIntent");
            resolveInfos = getArguments().getParcelableArrayList("resolveInfos");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(resolveInfos != null && resolveInfos.size() > 0) {
            adapter = new AppChooserAdapter();
            View rootView = inflater.inflate(LayoutIds.layoutAppChooser, null);
            gridView = (GridView) rootView.findViewById(ViewIds.appGrid);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

            //At most two columns.
            columnCount = 2;
            // For example, one app gives one column, and five apps give two columns.
            gridView.setNumColumns(Math.min(resolveInfos.size(), columnCount));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title follows the intent action: a view intent gets the open-with title, and any
            // other action gets the share-with title.
            builder.setTitle(targetIntent.getAction().equals(Intent.ACTION_VIEW) ?
                            StringResources.openWithTitle :
                            StringResources.shareWithTitle);
            builder.setView(rootView);

            dialog = builder.create();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A view intent gets the no-viewer title and message; any other action gets the
            // open-with title with the no-sharer message.
            builder.setTitle(targetIntent.getAction().equals(Intent.ACTION_VIEW) ?
                            StringResources.noViewerTitle: StringResources.openWithTitle);
            builder.setMessage(targetIntent.getAction().equals(Intent.ACTION_VIEW) ?
                            StringResources.noViewerMessage: StringResources.noSharerMessage);

            builder.setCancelable(true /*cancelable*/);
            builder.setPositiveButton(StringResources.okButtonText, null);
            dialog = builder.create();
        }
        // Both branches go through the same AppUtils styling before the dialog is returned.
        AppUtils.styleDialog(dialog);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed along with the view.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        inflater = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Get Selected Activity from Adapter
        ResolveInfo info = adapter.getItem(position);

        //Finish building target intent.
        targetIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        //Launch Selected Component.
        ReportViewer.openReport(getActivity(), targetIntent);

        // Dismisses the dialog built in onCreateDialog once the chosen component has been handed
        // to openReport.
        dialog.dismiss();
    }

    /**
     * Backed by the outer resolveInfos list; getCount reports zero when that list is null.
     */
    public class AppChooserAdapter extends BaseAdapter {

        @Override
        public ResolveInfo getItem(int position) {
            return resolveInfos.get(position);
        }

        @Override
        public int getCount() {
            return resolveInfos != null ? resolveInfos.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A new item view is inflated only when the grid has no recycled view to pass in.
                convertView = inflater!=null ? inflater.inflate(LayoutIds.layoutAppChooserItem, parent, false) : null;
            }

            bindView(convertView, resolveInfos.get(position));

            return convertView;
        }
        private void bindView(View itemView, ResolveInfo info) {
            TextView labelView = (TextView)itemView.findViewById(android.R.id.text1);
            ImageView iconView = (ImageView)itemView.findViewById(android.R.id.icon);
            if(hostActivity != null) {
                labelView.setText(info.activityInfo.applicationInfo.loadLabel(hostActivity.getPackageManager()).toString());
                iconView.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(hostActivity.getPackageManager()));
            }
        }
    }
}
