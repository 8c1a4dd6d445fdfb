/*
 * Shows a bottom sheet of actions for one scheduled consultation and routes each button to the
 * matching navigation action of the hosting fragment. onCreateView must run first: it reads the
 * appointment, its id and the intake JSON from the arguments into fields, and onClick and the
 * visibility setup both depend on them. Most edit actions first check that the appointment is
 * still in Scheduled status. Contact-number and EKG edits also check time left before the start
 * against a limit stored in EncryptedPreferences. When blocked, an error dialog is shown instead
 * of navigating.
 */
package com.evdabex.telekardia.ui.fragments;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import androidx.navigation.Navigation;

import resources.SheetIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class EditConsultationBottomSheetFragment extends BottomSheetDialogFragment  implements View.OnClickListener{

    /**
     * Intake JSON from the "intake_as_json_string" argument; forwarded unchanged to the symptoms
     * and health-details edit screens.
     */
    private String intakeJson;
    private String appointmentId;
    /**
     * Deserialized from "arg_scheduled_appointment"; must be non-null, because every click and the
     * button setup read from it.
     */
    private ScheduledAppointmentInfo appointment;
    /**
     * Package-private and assigned in onCreateDialog; it is the same instance that receives the
     * show listener.
     */
    BottomSheetDialog dialog;

    /**
     * Only the Scheduled status counts as editable; any other status, including null, returns
     * false.
     */
    private boolean isEditable() {
        return appointment.getWelnoNiaAppointmentStatus() == TelekardiaEnums.AppointmentStatus.Scheduled;
    }

    private void showEditBlockedMessage() {
        new ErrorDialogHandler(ErrorDialogHandler.ErrorType.CANNOT_EDIT_WHEN_REVIEW).show(getActivity());
    }

    private void setupCloseButton(View root) {
        ImageView closeButton = root.findViewById(ViewIds.closeSheetButton);
        closeButton.setOnClickListener(this);
    }

    /**
     * Registers this fragment as the single click handler for all eight action buttons, so onClick
     * tells them apart by view id.
     */
    private void setupActionButtons(View root) {
        Button editSymptomsButton = root.findViewById(ViewIds.editSymptomsButton);
        Button editRfvButton = root.findViewById(ViewIds.editRfvButton);
        Button editHealthDetailsButton = root.findViewById(ViewIds.editHealthDetailsButton);
        Button editContactNumberButton = root.findViewById(ViewIds.editContactNumberButton);
        Button editQuestionnaireButton = root.findViewById(ViewIds.editQuestionnaireButton);
        Button cancelAppointmentButton = root.findViewById(ViewIds.cancelAppointmentButton);
        Button uploadEKGButton = root.findViewById(ViewIds.uploadEkgButton);
        Button editCallInformationButton = root.findViewById(ViewIds.editCallInformationButton);

        // Made visible in code, so the RFV button shows whatever the layout says, unless the
        // previous-version check below hides it again.
        editRfvButton.setVisibility(View.VISIBLE);
        editRfvButton.setOnClickListener(this);
        editSymptomsButton.setOnClickListener(this);
        editHealthDetailsButton.setOnClickListener(this);
        editContactNumberButton.setOnClickListener(this);
        editQuestionnaireButton.setOnClickListener(this);
        cancelAppointmentButton.setOnClickListener(this);
        uploadEKGButton.setOnClickListener(this);
        editCallInformationButton.setOnClickListener(this);
        // Resets a shared static flag on AppUtils each time the sheet's view is built; any other
        // code reading it sees false from this point on.
        AppUtils.isCompactMode =false;

        // For a previous-version appointment six buttons are hidden, leaving only the
        // questionnaire and cancel actions reachable.
        if (appointment.isPreviousVersion()) {
            editRfvButton.setVisibility(View.GONE);
            editSymptomsButton.setVisibility(View.GONE);
            editHealthDetailsButton.setVisibility(View.GONE);
            editContactNumberButton.setVisibility(View.GONE);
            uploadEKGButton.setVisibility(View.GONE);
            editCallInformationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void expandSheet(DialogInterface dialogInterface) {
        // Called once the dialog is shown, so the sheet container and its behavior are in place
        // when it is looked up by SheetIds.bottomSheet.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(SheetIds.bottomSheet);
        DisplayMetrics displayMetrics = requireActivity().getResources().getDisplayMetrics();
        // Use 80% of the screen height for the bottom sheet behavior
        int heightPixels = (int) (displayMetrics.heightPixels * 0.80);
        // Example: a 2000-pixel-high display gives a 1600-pixel peek height; the int cast
        // truncates, so 2001 pixels gives 1600.8, stored as 1600.
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(heightPixels);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The listener fires on every show, so the peek height is reapplied whenever the dialog
        // reappears.
        dialog.setOnShowListener(dialogInterface -> expandSheet(dialogInterface));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(StringIds2.editConsultationBottomSheet, container, false);
        // getArguments() must be non-null here; all three values are cached before the buttons are
        // wired, so clicks never reread the arguments.
        intakeJson = getArguments().getString("intake_as_json_string");
        appointmentId = getArguments().getString("appointment_id");
        appointment = (ScheduledAppointmentInfo) getArguments().getSerializable("arg_scheduled_appointment");

        setupCloseButton(root);
        setupActionButtons(root);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Computed before any id check, so even the close button parses the start time.
        // startInMillis is the time left until the start: a start one hour away gives 3,600,000.
        long appointmentStartTime = AppUtils.parseTimestampMillis(appointment.getScheduledStartTime());
        long startInMillis = appointmentStartTime - System.currentTimeMillis();
        // The first three checks are separate ifs and the rest form one else-if chain; since ids
        // differ, only one branch acts per click.
        if (v.getId() == ViewIds.closeSheetButton) {
            dismiss();
        }

        if(v.getId() == ViewIds.editRfvButton){
            Bundle bundle = new Bundle();
            bundle.putBoolean("edit_rfv_action", true);
            bundle.putString("appointment_id", appointmentId);
            bundle.putSerializable("arg_scheduled_appointment", appointment);
            // Unlike the other edit actions, this one passes the appointment's reason response as
            // the intake JSON, not the cached intakeJson, and also forwards the appointment
            // itself.
            bundle.putString("intake_as_json_string", appointment.getReasonUserResponse());
            // The sheet is a dialog with no NavController of its own, so navigation goes through
            // the parent fragment's view. This requires the sheet to have been shown as a child
            // fragment.
            Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditRfv, bundle);
        }

        // This branch and the RFV branch navigate without the isEditable check that the later
        // actions apply.
        if (v.getId() == ViewIds.editSymptomsButton) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("edit_symptoms_action", true);
            bundle.putString("appointment_id", appointmentId);
            bundle.putString("intake_as_json_string", intakeJson);
            Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditSymptoms, bundle);
        }
        if (v.getId() == ViewIds.editHealthDetailsButton) {
            if (isEditable()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit_health_action", true);
                bundle.putString("appointment_id", appointmentId);
                bundle.putString("intake_as_json_string", intakeJson);
                Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditHealthDetails, bundle);
            } else {
                showEditBlockedMessage();
            }
        } else if (v.getId() == ViewIds.editContactNumberButton) {
            // The minute limit comes from EncryptedPreferences. AppUtils.isAtLeastMinutes compares
            // it with the time left before the start to decide whether editing is still allowed.
            Integer maxTime = EncryptedPreferences.getEditContactNumberMaxTime();
            int maxTimeMinutes = maxTime;
            if (!isEditable()) {
                showEditBlockedMessage();
            } else if (AppUtils.isAtLeastMinutes(maxTimeMinutes, startInMillis)) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "view_details");
                bundle.putString("appointment_id", appointmentId);
                bundle.putString("arg_clinician_team_identifier", appointment.getPhysician().getTeamId());
                Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditContactNumber, bundle);
            } else {
                String title = getString(StringResIds.editContactNumberUnavailableTitle);
                // The configured minutes are passed as the format argument, so the dialog text can
                // state the limit.
                String message = getString(StringResIds.editContactNumberUnavailableMessage,maxTime);
                String positiveButtonText = getString(StringResIds.errorDialogButtonText);
                ((BaseDialogActivity) requireActivity()).showErrorDialog(
                        "source_edit_consultation",title,message,positiveButtonText);
            }
        } else if (v.getId() == ViewIds.editQuestionnaireButton) {
            Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditQuestionnaire);
        } else if (v.getId() == ViewIds.cancelAppointmentButton) {
            if (isEditable()) {
                Bundle bundle = new Bundle();
                bundle.putString("appointment_id", appointmentId);
                Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionCancelAppointment, bundle);
            } else {
                // Shows the same blocked-edit dialog that showEditBlockedMessage shows.
                new ErrorDialogHandler(ErrorDialogHandler.ErrorType.CANNOT_EDIT_WHEN_REVIEW).show(getActivity());
            }
        } else if (v.getId() == ViewIds.editCallInformationButton) {
            if (isEditable()) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_appointment_id", appointmentId);
                // Passed as false because this edit starts from an existing consultation's sheet.
                bundle.putBoolean("arg_is_from_booking_edit", false);
                //Mark edit mode on the activity intent before navigating
                getActivity().getIntent().putExtra("arg_is_in_edit_mode", true);
                // The appointment id goes onto the activity intent as well as the bundle, so code
                // reading the intent finds it after navigation.
                getActivity().getIntent().putExtra("arg_appointment_id", appointmentId);
                Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionEditCallInformation, bundle);
            } else {
                showEditBlockedMessage();
            }
        } else if (v.getId() == ViewIds.uploadEkgButton) {
            // Works like the contact-number branch, but uses its own stored limit and its own
            // unavailable-message strings.
            Integer maxTime = EncryptedPreferences.getEditEkgMaxTime();
            int maxTimeMinutes = maxTime;
            if (!isEditable()) {
                showEditBlockedMessage();
            } else if (AppUtils.isAtLeastMinutes(maxTimeMinutes, startInMillis)) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_appointment_id", appointmentId);
                //Mark edit mode on the activity intent before navigating
                getActivity().getIntent().putExtra("arg_is_in_edit_mode", true);
                getActivity().getIntent().putExtra("arg_appointment_id", appointmentId);
                Navigation.findNavController(getParentFragment().requireView()).navigate(ViewIds.actionUploadEkg, bundle);
            } else {
                String title = getString(StringResIds.uploadEkgUnavailableTitle);
                String message = getString(StringResIds.uploadEkgUnavailableMessage, maxTime);
                String positiveButtonText = getString(StringResIds.errorDialogButtonText);
                ((BaseDialogActivity) requireActivity()).showErrorDialog(
                        "source_edit_consultation", title, message, positiveButtonText);
            }
        }
    }

}
