/*
 * Shows the intro screen that comes before the health details intake and, when Start is tapped,
 * loads the appointment's health details before moving on. The appointment id comes from the
 * hosting activity's intent in onActivityCreated. Start shows a progress message, attaches
 * observers to a fragment-scoped HealthDetailsReviewViewModel and asks it to load. Delivered
 * details open an add session on WelnoNiaAppointment and then navigate onward; close and skip both
 * just finish the activity.
 */
package com.evdabex.telekardia.ui.intakeform;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;

public class BeginHealthDetailsFragment extends Fragment implements View.OnClickListener {

    private Button startButton;
    private HealthDetailsReviewViewModel viewModel;
    private String appointmentId;

    /**
     * Runs only from a Start tap, so the view lifecycle owner the observers need already exists.
     * Each observer removes itself after its first delivery, so every tap registers fresh ones.
     */
    private void setupAndLoad() {
        ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.beginHealthDetailsProgress));

        // ViewModelProvider(this) scopes the model to this fragment, so it is not the instance the
        // review screen gets; the two share details only through WelnoNiaAppointment.
        viewModel = new ViewModelProvider(this).get(HealthDetailsReviewViewModel.class);

        observeErrors();
        observeHealthDetails();

        viewModel.loadHealthDetails(appointmentId);
    }

    private void setUpEmptyState(View view) {

    }

    private void bindCloseButton(View view) {
        ImageView close = view.findViewById(ViewIds.closeButton);
        close.setOnClickListener(this);
    }

    private void bindViews(View view) {
        TextView title = view.findViewById(ViewIds.titleText);
        TextView description = view.findViewById(ViewIds.descriptionText);
        TextView loadingText = view.findViewById(ViewIds.headerText);

        title.setText(StringResIds.beginHealthDetailsTitle);
        description.setText(StringResIds.beginHealthDetailsDescription);
        loadingText.setVisibility(View.GONE);

        startButton = view.findViewById(ViewIds.startButton);
        startButton.setOnClickListener(this);

        Button skip = view.findViewById(ViewIds.skipButton);
        skip.setOnClickListener(this);
    }

    private void navigateNext() {
        // Any view in the fragment's hierarchy finds the NavController; startButton is only set
        // once bindViews has run from onCreateView.
        androidx.navigation.Navigation.findNavController(startButton).navigate(ViewIds.startHealthDetailsAction);
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Only hides the progress dialog and drops this observer; nothing is shown to the
                // user from here.
                BaseDialogActivity lActivity = ((BaseDialogActivity) getActivity());
                lActivity.dismissProgressDialog();
                viewModel.getErrorLiveData().removeObservers(getViewLifecycleOwner());
            }
        });
    }

    private void observeHealthDetails() {
        viewModel.getHealthDetailsLiveData().observe(getViewLifecycleOwner(), new Observer<WelnoNiaHealthDetailsInfo>() {
            @Override
            public void onChanged(WelnoNiaHealthDetailsInfo healthDetailsInfo) {
                BaseDialogActivity lActivity = ((BaseDialogActivity) getActivity());
                lActivity.dismissProgressDialog();
                // Records the appointment id and loaded details on WelnoNiaAppointment before
                // leaving this screen.
                WelnoNiaAppointment.beginAddHealthDetails(appointmentId, healthDetailsInfo);
                navigateNext();
                viewModel.getHealthDetailsLiveData().removeObservers(getViewLifecycleOwner());
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the id from the activity intent, not from fragment arguments; a missing extra
        // gives null, and that null is what a later load receives.
        appointmentId = this.getActivity().getIntent().getStringExtra("arg_appointment_id");
    }

    @Override
    public void onClick(View view) {
        // Close and skip behave the same way: both finish the hosting activity without loading
        // anything.
        if (view.getId() == ViewIds.closeButton) {
            requireActivity().finish();
        } else if (view.getId() == ViewIds.startButton) {
            setupAndLoad();
        } else if (view.getId() == ViewIds.skipButton) {
            requireActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentBeginHealthDetails,
                container, false);

        bindCloseButton(rootView);
        setUpEmptyState(rootView);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
