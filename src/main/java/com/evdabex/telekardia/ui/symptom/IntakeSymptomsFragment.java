/*
 * Booking step that shows the session user's symptoms and sends the chosen list forward. On start
 * it uses the static cache in WelnoNiaAppointment when it is set; otherwise it shows a progress
 * message and asks IntakeSymptomsViewModel for the full list. Loaded lists go through
 * onSymptomsLoaded into the field, the recycler and the log, and errors go through
 * onSymptomsError. In edit mode, selections saved on the scheduled appointment in the activity
 * intent are applied to the adapter. Next writes the list back to the cache and, converted into
 * update entries, to the current booking request.
 */
package com.evdabex.telekardia.ui.symptom;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.booking.AppointmentFlowFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intake.SymptomAdapter;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.intake.SymptomListUpdateInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaBaseIntakeFormSelectionInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.gson.Gson;

import androidx.navigation.Navigation;
import logging.Logger2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;

/**
 * Booking step that lists symptoms for the session user. The list comes from the
 * WelnoNiaAppointment cache when present, otherwise from the server.
 */
public class IntakeSymptomsFragment extends AppointmentFlowFragment implements View.OnClickListener {
    /**
     * Log tag used for the loaded list size and each symptom name.
     */
    private static final String SYMPTOM_TAG = "SYMPTOMS_RESPONSE";
    private IntakeSymptomsViewModel viewModel;
    private RecyclerView symptomsRecyclerView;
    /**
     * Starts empty so showSymptomList can test isEmpty before anything loads; it is later replaced
     * by the cached or loaded list, and Next saves it.
     */
    private List<WelnoNiaSymptomInfo> symptoms = new ArrayList<>();

    /**
     * Passes false so the view model loads the full list; the query string is then not used by
     * IntakeSymptomsViewModel. The progress message stays up until onSymptomsLoaded or
     * onSymptomsError dismisses it.
     */
    private void requestSymptoms() {
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.msg_loading_symptoms));
        }
        viewModel.loadSymptoms(false, getString(StringResIds.symptom_search_query));
    }

    /**
     * Returns previously saved selections only in edit mode, by parsing the JSON array on the
     * intent's "arg_scheduled_appointment" with Gson. The result is a fixed-size Arrays.asList
     * view. It returns null when not editing, when the extra is absent or when no response was
     * saved.
     */
    private List<WelnoNiaSymptomInfo> getSavedSymptoms() {
        if (isInEditMode()) {
            Intent intent = requireActivity().getIntent();
            ScheduledAppointmentInfo savedInfo = (ScheduledAppointmentInfo) intent.getSerializableExtra("arg_scheduled_appointment");
            if (savedInfo != null) {
                String savedSymptoms = savedInfo.getSymptomsFormResponse();
                if (savedSymptoms != null) {
                    Gson gson = new Gson();
                    WelnoNiaSymptomInfo[] info = gson.fromJson(savedSymptoms, WelnoNiaSymptomInfo[].class);
                    return Arrays.asList(info);
                }
            }
        }
        return null;
    }

    private void bindViews(View view) {
        TextView titleView = view.findViewById(ViewIds.tv_symptoms_title);
        symptomsRecyclerView = view.findViewById(ViewIds.rv_symptoms);
        Button addSymptomsButton = view.findViewById(ViewIds.btn_add_symptom);

        // The title is formatted with the session's profile name, so AppointmentManager must
        // already hold a session when the view is created.
        titleView.setText(getString(StringResIds.symptoms_title_format, AppointmentManager.getInstance().getSession().getProfileName()));
        addSymptomsButton.setOnClickListener(this);
    }

    /**
     * Handles each value the view model publishes: it replaces the field, logs the count and
     * names, rebuilds the list and closes the progress dialog.
     */
    private void onSymptomsLoaded(List<WelnoNiaSymptomInfo> symptoms) {
        this.symptoms = symptoms;
        Logger2.forTag(SYMPTOM_TAG).log("list_size %s", symptoms.size());
        for (WelnoNiaBaseIntakeFormSelectionInfo info : symptoms) {
            Logger2.forTag(SYMPTOM_TAG).log(info.getName());
        }
        showSymptomList();
        if (getActivity() != null) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Closes the progress dialog first, then picks a message. HTTP 400 gives a toast.
     * UnknownHostException or SocketTimeoutException gives the network dialog. Anything else,
     * including the plain Throwable the view model builds from an unsuccessful response, gives the
     * generic error dialog.
     */
    private void onSymptomsError(Throwable error) {
        if(getActivity() != null) {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
        }

        if ((error instanceof HttpException) && ((HttpException) error).code() == 400) {
            Toast.makeText(requireContext(), getString(StringResIds.msg_symptoms_bad_request), Toast.LENGTH_LONG).show();
        } else if ((error instanceof UnknownHostException) || (error instanceof SocketTimeoutException)) {
            ((BaseDialogActivity) getActivity()).showErrorDialog(getString(StringResIds.network_error_title), getString(StringResIds.network_error_message),
                    getString(StringResIds.network_error_positive), getString(StringResIds.network_error_negative));
        } else {
            ((BaseDialogActivity) getActivity()).showErrorDialog(
                    getString(StringResIds.error_title),
                    getString(StringResIds.error_message),
                    getString(StringResIds.error_positive),
                    getString(StringResIds.error_negative)
            );
        }
    }

    /**
     * Offsets the step indicator by 1 when WelnoNiaAppointment reports a symptom as selected, else
     * by 0.
     */
    private void updateSymptomStatus(){
        int isSymptomSelected = WelnoNiaAppointment.isIsSymptomSelected() ? 1 : 0;
        setStepOffset(isSymptomSelected);
    }

    /**
     * Builds a new adapter on each call. Saved edit-mode selections are applied only after the
     * adapter is attached, and only when the list is non-empty. An empty list hides the recycler.
     */
    private void showSymptomList() {
        if(! symptoms.isEmpty()) {
            symptomsRecyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            symptomsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            symptomsRecyclerView.setLayoutManager(layoutManager);
            SymptomAdapter adapter = new SymptomAdapter(symptoms, getContext());
            symptomsRecyclerView.setAdapter(adapter);
            List<WelnoNiaSymptomInfo> savedSymptoms = getSavedSymptoms();
            if (savedSymptoms != null && !savedSymptoms.isEmpty()) {
                adapter.updateSelections(savedSymptoms);
            }
        }else {
            symptomsRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSubtitleRes() {
        return StringResIds.symptoms_subtitle;
    }


    /**
     * A non-null cache skips the network request entirely. The observers are registered after the
     * request is started; LiveData hands its latest value to a newly active observer, so a result
     * set before registration is still delivered.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(IntakeSymptomsViewModel.class);
        if(WelnoNiaAppointment.getSymptomInfoList() == null){
            requestSymptoms();
        }else {
            symptoms = WelnoNiaAppointment.getSymptomInfoList();
            showSymptomList();
        }
        viewModel.getSymptoms().observe(getViewLifecycleOwner(), this::onSymptomsLoaded);
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::onSymptomsError);
    }

    /**
     * Several ids are checked in turn with separate ifs, so exactly the branch matching the
     * clicked view runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.backButton) {
            // For instant analysis, flags the activity intent so the previous screen can tell the
            // user came back from symptoms.
            if (isInstantAnalysis()){
                requireActivity().getIntent().putExtra("arg_navigate_from_symptoms", true);
            }
            Navigation.findNavController(view).navigateUp();
        }

        if (view.getId() == ViewIds.nextButton) {

            // Saving to the static cache lets onActivityCreated show this list again without
            // refetching when the step is revisited.
            WelnoNiaAppointment.setSymptomInfoList(symptoms);
            List<SymptomListUpdateInfo> formJson = AppUtils.toSymptomUpdates(symptoms);
            WelnoNiaAppointment.getCurrentRequest().setSymptomsFormUser(formJson);

            Navigation.findNavController(view).navigate(ViewIds.action_symptoms_next);
        }
        if (view.getId() == ViewIds.iv_close) {
            AppUtils.showCloseBookingDialog(getChildFragmentManager());
        }
        // Opens the add/edit screen in add mode; "edit_action" false makes SymptomsAddEditFragment
        // show only the save button.
        if (view.getId() == ViewIds.btn_add_symptom) {
            Bundle args = new Bundle();
            args.putBoolean("edit_action", false);
            Navigation.findNavController(view).navigate(ViewIds.action_add_edit_symptom, args);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds2.fragment_intake_symptoms, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Logs the screen-view analytics event when an activity is attached, then sets the step
     * offset.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity()!= null) {
            ((BaseDialogActivity)getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_ADD_YOUR_SYMPTOMS_OPTION_SCREEN_VIEWED.toString(), null);
        }
        updateSymptomStatus();
    }

    /**
     * Instant analysis puts this screen at step 3, other bookings at step 4.
     */
    @Override
    public int getCurrentStep() {
        return isInstantAnalysis()? 3 :4;
    }
}
