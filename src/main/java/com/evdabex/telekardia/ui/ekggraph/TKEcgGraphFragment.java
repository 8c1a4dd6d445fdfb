/*
 * Shows one ECG record. Its summary fields are filled from the "ekg_record" argument once the
 * activity exists, and its graph view is fetched from the data source each time the fragment
 * resumes. The data source comes from the AppointmentManager singleton at construction, and the
 * container is found in onCreateView; loadGraph in onResume needs both, so the view must exist
 * before a graph is requested. While the graph loads, a progress message is shown on the host,
 * which must be a BaseDialogActivity. Either callback dismisses it, then attaches the graph or
 * shows the handler's error dialog.
 */
package com.evdabex.telekardia.ui.ekggraph;

import app.attrs.BaseDialogActivity;
import app.attrs.LayoutIds;
import app.attrs.ServiceComponent;
import app.attrs.StringResIds;
import app.attrs.ViewErrorListener;
import app.attrs.ViewIds;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import androidx.navigation.Navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TKEcgGraphFragment extends Fragment implements View.OnClickListener{

    /**
     * Holds the fetched graph; its child count tells loadGraph whether a graph is already present.
     */
    private RelativeLayout container;
    /**
     * When null, loadGraph returns at once and no graph is requested.
     */
    private ServiceComponent dataSource;
    private EcgRecordDetail ecgRecord;
    /**
     * The last graph view attached to the container.
     */
    private View chartView;

    TextView dateView;
    TextView statusView;
    TextView beatsView;
    TextView recordedDateView;

    /**
     * The no-argument constructor is what the framework uses to recreate the fragment, so the data
     * source is fetched again on every recreation.
     */
    public TKEcgGraphFragment() {
        super();

        // Get the application's facade object
        AppointmentManager am = AppointmentManager.getInstance();

        // Get the data source interface
        dataSource = am.getDataSource();
    }

    private void loadGraph() {

        // Return if the data source is null; requireContext() throws if the fragment is not attached
        if (dataSource == null) return;
        requireContext();

        // Only load when we have an EcgRecord object and the container shows no graph yet
        if (ecgRecord != null && container.getChildCount() == 0) {

            // Show a progress message
            ((BaseDialogActivity)requireActivity()).showProgressMessage(getString(StringResIds.progressMessage));

            // Load the graph
            dataSource.loadGraphView(getContext(), ecgRecord.getEcgRecordID(), new ViewErrorListener() {
                @Override
                public void onViewReady(View view) {
                    // A fragment turned or closed meanwhile has no activity left to show it in.
                    if (!isAdded()) return;

                    ((BaseDialogActivity)requireActivity()).dismissProgressDialog();

                    if (view != null) {
                        // Fills the whole container, whatever size the loaded view asked for.
                        view.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        ));
                        // loadGraph runs from onResume, and loads only while the container is
                        // empty, so the one graph stays.
                        container.addView(view);
                        chartView = view;
                    }
                }

                @Override
                public void onError(ErrorDialogHandler errorDialogHandler) {
                    if (!isAdded()) return;
                    ((BaseDialogActivity)requireActivity()).dismissProgressDialog();
                    // The handler decides what the dialog shows; it is shown on the current host
                    // activity.
                    errorDialogHandler.show(requireActivity());

                }
            });
        }
    }

    private void bindCloseButton(View rootView) {

        ImageView btn = rootView.findViewById(ViewIds.ecgGraphCloseButton);

        btn.setOnClickListener(this);
    }


    private void bindViews(View rootView) {


        dateView = rootView.findViewById(ViewIds.ecgDateText);
        recordedDateView = rootView.findViewById(ViewIds.ecgRecordedDateText);
        statusView = rootView.findViewById(ViewIds.ecgStatusText);
        beatsView = rootView.findViewById(ViewIds.ecgBeatsText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();

        // The record arrives serialized under "ekg_record". If it is absent, the text views keep
        // their layout defaults and loadGraph skips loading.
        ecgRecord = (EcgRecordDetail) arguments.getSerializable("ekg_record");
        if (ecgRecord != null) {
            dateView.setText(ecgRecord.getEcgDateString());
            // The recorded date is formatted for the device locale through AppUtils rather than
            // shown raw.
            recordedDateView.setText(AppUtils.formatTimeLocalized(requireContext(), ecgRecord.getRecordedDate()));
            statusView.setText(ecgRecord.getEcgStatus());
            beatsView.setText(ecgRecord.getEcgBeatsPerMinute());
            // The record's color string must be one Color.parseColor accepts, such as "#RRGGBB";
            // any other string throws IllegalArgumentException.
            statusView.setBackgroundColor(Color.parseColor(ecgRecord.getEcgColorString()));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.ecgGraphCloseButton) {
            // Closes this screen by returning to the previous destination in the navigation graph.
            Navigation.findNavController(v).popBackStack();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(LayoutIds.fragmentEcgGraph, container, false);

        // The parameter named container shadows the field, so this. is needed to store the graph
        // container found in the inflated layout.
        this.container = rootView.findViewById(ViewIds.ecgGraphContainer);

        bindCloseButton(rootView);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the empty-container check in loadGraph keeps a second resume from
        // adding another graph.
        loadGraph();
    }
}
