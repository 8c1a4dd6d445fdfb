/*
 * Lets the user edit the notes for a scheduled appointment as one step of the booking flow.
 * Existing notes are prefilled from the appointment in the hosting activity's intent. On save the
 * text goes to the view model, and a progress dialog stays up until the success event arrives. A
 * success saves the notes locally, tells the previous back stack entry that the notes section was
 * edited, and moves to the next step. Failures reach handleError through the view model's error
 * event or an unsuccessful result.
 */
package com.evdabex.telekardia.ui.notes;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import androidx.navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.entity.AppointmentNotesModel;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;

public class AddNotesToAppointmentFragment extends AppointmentFlowFragment implements View.OnClickListener {

    private AddNotesToAppointmentViewModel viewModel;

    /**
     * Called from onCreateView, so notesEditText exists before onActivityCreated prefills it. The
     * submit button starts hidden but still routes its clicks to onClick.
     */
    private void initViews(View v) {
        notesEditText = v.findViewById(ViewIds.notes_edit_text);
        submitButton = v.findViewById(ViewIds.notes_button);
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getCurrentStep() {
        // Step index reported to the appointment flow base class for this screen.
        return 1;
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.add_notes_subtitle;
    }


    EditText notesEditText;
    Button submitButton;
    String notes;
    /**
     * Read from the "appointment_id" argument; used for both the server request and the local
     * save.
     */
    String appointmentId2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AddNotesToAppointmentViewModel.class);
        // getArguments() must be non-null here, or this line throws NullPointerException.
        appointmentId2 = getArguments().getString("appointment_id");
        // The appointment comes from the host activity's intent, not from the fragment arguments.
        // If it is missing, the next line throws NullPointerException.
        ScheduledAppointmentInfo appointment = (ScheduledAppointmentInfo) requireActivity().getIntent()
                .getSerializableExtra("arg_scheduled_appointment");
        String notesToCardiologist = appointment.getNotesToCardiologist();
        // Only non-null notes overwrite the field, so null leaves the layout's own text.
        if(notesToCardiologist != null){
            notesEditText.setText(notesToCardiologist);
        }

        // Network failures and rejected responses from saveNotes both arrive here as Throwables.
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);

            }
        });
        AppUtils.disableTextSelection(notesEditText);
    }


    @Override
    public void onClick(View v) {
        // There is no early return, so a back click also reaches super.onClick below.
        if(v.getId() == ViewIds.back_button) {
            Navigation.findNavController(v).navigateUp();
        }
        if (v.getId() == ViewIds.save_button) {
            notes = notesEditText.getText().toString();
            AppointmentNotesModel notesModel = new AppointmentNotesModel();
            notesModel.setAppointment_id(appointmentId2);
            notesModel.setNotes(notes);
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.progress_message));
            // Dropping earlier observers before adding new ones keeps repeated save taps from
            // stacking callbacks. Stacked callbacks would each save locally and navigate again.
            viewModel.getSuccess().removeObservers(getViewLifecycleOwner());
            viewModel.getResult().removeObservers(getViewLifecycleOwner());
            viewModel.getSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean s) {
                    ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
                    // On false the dialog still closes; the error itself is shown through the
                    // error observer.
                    if(s) {
                        // The local copy is written only after the server confirmed the update.
                        viewModel.saveLocally(notesModel);
                        // Tell the previous screen which section was edited
                        Navigation.findNavController(v).getPreviousBackStackEntry().getSavedStateHandle()
                                .set("arg_edit_type_saved", TelekardiaEnums.BookingSection.NOTES);
                        AppUtils.isCompactMode = true;
                        navigateToNextStep(primaryButton);
                    }
                }
            });
            viewModel.getResult().observe(getViewLifecycleOwner(), new Observer<TeleKardiaApiDefaultResultInfo>() {
                @Override
                public void onChanged(TeleKardiaApiDefaultResultInfo teleKardiaApiDefaultResultInfo) {
                    if(teleKardiaApiDefaultResultInfo!=null && !teleKardiaApiDefaultResultInfo.getSuccess()) {
                        ApiErrorException e = new ApiErrorException(teleKardiaApiDefaultResultInfo.getCode());
                        handleError(e);
                    }
                }
            });
            // Sent only after both observers are attached, so no outcome is missed.
            viewModel.saveNotes(appointmentId2,notes);
        }
        // Runs for every click, including back and save, after the branches above.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; initViews wires the views before the view
        // is returned.
        View v = inflater.inflate(LayoutIds.fragment_add_notes, container, false);
        initViews(v);
        return  v;
    }
}
