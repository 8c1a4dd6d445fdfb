/*
 * Shows a finished consultation's summary: over-read text, post-summary notes, EKG status label,
 * treatment plan, a color bar for the heart-rate category, and a card for the ECG record held by
 * AppointmentManager. onCreateView inflates the layout and binds every view. onActivityCreated
 * then reads the fragment arguments into fields and fills those views, so binding has to happen
 * first. The "source" argument picks how close and download behave: for "kardia" the host activity
 * is finished and the report opens in a dialog, and otherwise the navigation graph is used. The
 * download starts only after the DOWNLOAD permission group is granted, either right away in
 * onClick or later in onPermissionResult.
 */
package com.evdabex.telekardia.ui.summary;

import app.attrs.DrawableIds;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import app.booking.PermissionFragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.ui.fragments.DownloadReportDialogFragment;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import androidx.navigation.Navigation;
import logging.Logger2;

/**
 * Acts as the click listener for the close icon, the download button and the ECG card, and onClick
 * tells them apart by view id.
 */
public class SummaryReportFragment extends PermissionFragment implements View.OnClickListener {

    RelativeLayout ecgDetailLayout;
    TextView overReadTextView;
    TextView postSummaryTextView;
    TextView ekgStatusLabelView;
    TextView treatmentPlanView;
    TextView hiddenLabelView;
    TextView heartRateLabelView;

    TextView ecgStatusView;
    TextView recordedDateView;
    View colorIndicatorView;

    View conditionColorView;

    LinearLayout statusLayout;
    LinearLayout detailsLayout;
    ImageView iconView;
    ImageView infoIconView;
    String treatmentPlan;
    String postSummaryText;
    String overReadText;
    String ekgStatusText;
    String source;
    /**
     * Boxed because it comes from getArguments().getInt, which yields 0 when the key is missing,
     * so 0 also reaches the color lookup.
     */
    Integer heartRateConditionId;
    private EcgRecordDetail ecgDetail;
    private SummaryReportViewModel viewModel;
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Button downloadButton;

    public SummaryReportFragment() {
    }


    /**
     * Upper-cases only the first character and leaves the rest as it is, e.g. "take aspirin daily"
     * becomes "Take aspirin daily"; null or "" is returned unchanged because TextUtils.isEmpty
     * covers both.
     */
    private String capitalizeFirst(String text) {
        if(! TextUtils.isEmpty(text)){
            String firstChar = String.valueOf(text.charAt(0));
            return firstChar.toUpperCase()+text.substring(1);
        }
        return text;
    }
    private void bindCloseButton(View view) {
        ImageView closeButton = view.findViewById(ViewIds.iv_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * Caches every view that onActivityCreated and updateEcgDetails later fill, and attaches this
     * fragment to the download button.
     */
    private void bindViews(View view) {
        overReadTextView = view.findViewById(ViewIds.tv_over_read);
        postSummaryTextView = view.findViewById(ViewIds.tv_post_summary);
        ekgStatusLabelView = view.findViewById(ViewIds.tv_ekg_status);
        treatmentPlanView = view.findViewById(ViewIds.tv_treatment_plan);
        conditionColorView = view.findViewById(ViewIds.view_condition_color);
        infoIconView = view.findViewById(ViewIds.iv_info);
        iconView = view.findViewById(ViewIds.iv_ecg_icon);
        ecgDetailLayout = view.findViewById(ViewIds.layout_ecg_detail);
        ecgStatusView = view.findViewById(ViewIds.tv_ecg_status);
        recordedDateView = view.findViewById(ViewIds.tv_recorded_date);
        colorIndicatorView = view.findViewById(ViewIds.view_ecg_color);
        hiddenLabelView = view.findViewById(ViewIds.tv_no_ecg);
        heartRateLabelView = view.findViewById(ViewIds.tv_heart_rate_label);
        statusLayout = view.findViewById(ViewIds.layout_ecg_status);
        detailsLayout = view.findViewById(ViewIds.layout_ecg_details);

        downloadButton = view.findViewById(ViewIds.btn_download);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Forwards only the "appointment_id" argument. When source is not "kardia" a navigation action
     * opens the report screen. Otherwise a DownloadReportDialogFragment is shown in the child
     * fragment manager under the tag "download_dialog_fragment".
     */
    private void launchReportDownload() {
        String appointmentId = getArguments().getString("appointment_id");
        Bundle args = new Bundle();
        args.putString("appointment_id", appointmentId);
        if (!source.equals("kardia")) {
            Navigation.findNavController(requireView()).navigate(ViewIds.action_download_report, args);
        } else {
            FragmentManager fm = getChildFragmentManager();
            DownloadReportDialogFragment editNameDialogFragment = new DownloadReportDialogFragment();
            editNameDialogFragment.setArguments(args);
            editNameDialogFragment.show(fm, "download_dialog_fragment");
        }
    }

    /**
     * Resets the ECG card (hides the info icon and the "no ECG" label, sets the ECG icon, makes
     * the card clickable), then reads the current record from the AppointmentManager singleton.
     * With a record, the status, recorded date and color are shown. With none, the status and
     * details layouts and both labels are hidden.
     */
    private void updateEcgDetails() {

        infoIconView.setVisibility(View.GONE);
        hiddenLabelView.setVisibility(View.GONE);
        iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.ic_ecg));
        ecgDetailLayout.setOnClickListener(this);


        ecgDetail = AppointmentManager.getInstance().getEcgRecordDetail();
        if (ecgDetail != null) {
            statusLayout.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            ekgStatusLabelView.setVisibility(View.VISIBLE);
            heartRateLabelView.setVisibility(View.VISIBLE);
            ecgStatusView.setText(ecgDetail.getEcgStatus());
            recordedDateView.setText(AppUtils.formatDateAndTime(requireContext(), ecgDetail.getRecordedDate()));
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
            // record's color string must be in a form such as "#RRGGBB".
            colorIndicatorView.setBackgroundColor(Color.parseColor(ecgDetail.getEcgColorString()));
        } else {
            detailsLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            ekgStatusLabelView.setVisibility(View.GONE);
            heartRateLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Second launch path for the download: runs when the permission request started by
     * ensurePermissions finishes, and does nothing unless every permission in the group was
     * granted.
     */
    @Override
    public void onPermissionResult(boolean isAllowedAll, AppUtils.PermissionGroup destinationType) {
        if (isAllowedAll) {
            launchReportDownload();
        }
    }

    /**
     * Runs after onCreateView, so the bound views exist. It copies the arguments into fields
     * before writing them to the views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtained here but no method is called on it.
        viewModel = new ViewModelProvider(this).get(SummaryReportViewModel.class);
        overReadText = getArguments().getString("over_read_text");
        postSummaryText = getArguments().getString("post_summary_text");
        ekgStatusText = getArguments().getString("arg_ekg_status_text");
        heartRateConditionId = getArguments().getInt("arg_ekg_status_heart_rate_condition_id");
        treatmentPlan = getArguments().getString("treatment_plan");
        source = getArguments().getString("source");
        // "payment" set to true hides the download button; when it is missing the default false
        // keeps the button visible.
        boolean isFromKardiaSession = getArguments().getBoolean("payment", false);


        overReadTextView.setText(overReadText);
        postSummaryTextView.setText(capitalizeFirst(postSummaryText));
        ekgStatusLabelView.setText(ekgStatusText);
        treatmentPlanView.setText(capitalizeFirst(treatmentPlan));
        // getCategoryById maps the rhythm condition id to a color resource, which getColor turns
        // into the background color.
        conditionColorView.setBackgroundColor(getContext().getColor(TelekardiaEnums.RhythmType.getCategoryById(heartRateConditionId)));
        updateEcgDetails();
        if (isFromKardiaSession) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Close pops the navigation stack for non-"kardia" sources and finishes the whole activity
        // for "kardia".
        if (v.getId() == ViewIds.iv_close) {
            if (!source.equals("kardia")) {
                Navigation.findNavController(v).navigateUp();
            } else {
                getActivity().finish();
            }

        } else if (v.getId() == ViewIds.btn_download) {
            // Launches here only when ensurePermissions is true. The other launch path is
            // onPermissionResult.
            if (ensurePermissions(AppUtils.PermissionGroup.DOWNLOAD)) {
                launchReportDownload();
            }
        } else if (v.getId() == ViewIds.layout_ecg_detail){
            Bundle args = new Bundle();
            EcgRecordDetail detail = AppointmentManager.getInstance().getEcgRecordDetail();
            if (detail != null) {
                args.putSerializable("ekg_record", detail);
                Navigation.findNavController(v).navigate(ViewIds.action_ecg_detail, args);
            } else {
                Logger2.forTag("View detail").log("No ECG detail found");
            }
        }
    }


    /**
     * Inflates the summary layout and binds the close icon and all other views before returning,
     * which onActivityCreated relies on.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds2.fragment_summary_report, container, false);
        bindCloseButton(view);
        bindViews(view);
        return view;
    }
}
