/*
 * Collects feedback on a consultation: a rating from 1 to 10 plus three free-text answers, sent to
 * the view model as one survey submission. The consultation date, physician text and communication
 * mode are read from the host activity's intent, and so is the appointment id, at submit time. The
 * survey questions are loaded by the view model in onActivityCreated and cached in surveyResponse;
 * until a non-null survey arrives, submitFeedback sends nothing. The first submit click of each
 * view registers observers that navigate on a result, close the progress dialog, and show an
 * offline or generic error dialog.
 */
package com.evdabex.telekardia.ui.feedback;

import app.attrs.BaseDialogActivity;
import app.attrs.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import com.evdabex.telekardia.models.network.FeedbackSurveyQuestionResponse;
import com.evdabex.telekardia.models.network.SubmitFeedbackResponseInfo;
import com.evdabex.telekardia.models.network.SubmitFeedbackSurveyRequestInfo;
import com.evdabex.telekardia.utils.AppUtils;
import androidx.navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CollectFeedbackFragment extends Fragment implements View.OnClickListener {

    private AppCompatSpinner ratingSpinner;
    private EditText firstAnswer;
    private EditText secondAnswer;
    private EditText thirdAnswer;
    private Button submitButton;
    private CollectFeedbackViewModel viewModel;
    /**
     * Filled with the strings "1" to "10" by bindViews and backs the rating spinner.
     */
    private List<String> ratingOptions = new ArrayList<>();
    /**
     * These four fields keep the values from the last submit, in the order they are paired with
     * the survey questions.
     */
    private String rating;
    private String firstAnswerText;
    private String secondAnswerText;
    private String thirdAnswerText;
    /**
     * Null until the view model delivers a survey; an unsuccessful or failed load also leaves it
     * null.
     */
    private FeedbackSurveyQuestionResponse surveyResponse;
    /**
     * Set on the first submit click so that repeated clicks don't stack observers, which would
     * navigate or show dialogs more than once per event. It is reset in onCreateView because
     * observers tied to a destroyed view are removed.
     */
    private boolean resultObserversRegistered;

    private void bindCloseButton(View rootView) {
        ImageView btn = rootView.findViewById(ViewIds.feedbackCloseButton);
        btn.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        TextView titleView = rootView.findViewById(ViewIds.titleText);
        TextView secondaryTitle = rootView.findViewById(ViewIds.secondaryTitleText);
        TextView tertiaryTitle = rootView.findViewById(ViewIds.tertiaryTitleText);
        TextView fourthTitleTv = rootView.findViewById(ViewIds.fourthTitleText);
        TextView fifth = rootView.findViewById(ViewIds.fifthTitleText);
        ratingSpinner = rootView.findViewById(ViewIds.ratingSpinner);
        firstAnswer = rootView.findViewById(ViewIds.firstAnswerInput);
        secondAnswer = rootView.findViewById(ViewIds.secondAnswerInput);
        thirdAnswer = rootView.findViewById(ViewIds.thirdAnswerInput);
        submitButton = rootView.findViewById(ViewIds.submitButton);
        TextView consultationStartDate = rootView.findViewById(ViewIds.consultationStartDate);
        TextView physicianDetailsTextView = rootView.findViewById(ViewIds.physicianDetails);
        View communicationTypeLayout = rootView.findViewById(ViewIds.communicationTypeLayout);
        View divider = rootView.findViewById(ViewIds.divider);
        ImageView secondDivider = rootView.findViewById(ViewIds.secondDivider);
        ImageView connectionImageView = rootView.findViewById(ViewIds.connectionImage);
        TextView communicationTypeTextView = rootView.findViewById(ViewIds.communicationTypeText);


        // This layout is shared with other screens; the fourth and fifth titles, the communication
        // row and the dividers are hidden here.
        fifth.setVisibility(View.GONE);
        fourthTitleTv.setVisibility(View.GONE);
        communicationTypeLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);

        titleView.setText(StringResIds.feedbackTitle);
        tertiaryTitle.setText(StringResIds.feedbackTertiaryTitle);
        secondaryTitle.setText(StringResIds.feedbackSecondaryTitle);
        submitButton.setOnClickListener(this);


        // A missing string extra gives null, which the TextViews show as empty text.
        String appointmentDate = requireActivity().getIntent().getStringExtra("arg_consultation_start_time");
        String physicianInfo =  requireActivity().getIntent().getStringExtra("arg_physician_info");
        // 0 is the default when the extra is missing and means no mode; the communication text and
        // image are then left as the layout has them.
        int communicationModeid = requireActivity().getIntent().getIntExtra("arg_communication_mode", 0);
        consultationStartDate.setText(appointmentDate);
        physicianDetailsTextView.setText(physicianInfo);

        if(communicationModeid != 0) {
            AppUtils.CommunicationType communicationType = AppUtils.CommunicationType.fromId(communicationModeid);
            communicationTypeTextView.setText(communicationType.getNameRes());
            connectionImageView.setBackgroundResource(communicationType.getDrawableRes());
        }
        // The list is a field that outlives the view, and bindViews runs on each onCreateView;
        // without clearing, a recreated view would list 1 to 10 twice.
        ratingOptions.clear();
        ratingOptions.add("1");
        ratingOptions.add("2");
        ratingOptions.add("3");
        ratingOptions.add("4");
        ratingOptions.add("5");
        ratingOptions.add("6");
        ratingOptions.add("7");
        ratingOptions.add("8");
        ratingOptions.add("9");
        ratingOptions.add("10");
        ArrayAdapter dataAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, ratingOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ratingSpinner.setAdapter(dataAdapter);
        // Index 9 holds "10", so the rating starts at the top value.
        ratingSpinner.setSelection(9);


    }

    private void submitFeedback() {

        // No survey has loaded yet, or it failed, so there are no question ids to pair the answers
        // with.
        if (surveyResponse == null) {
            return;
        }

        // Get the values from the UI
        rating = ratingSpinner.getSelectedItem().toString();
        firstAnswerText = firstAnswer.getText().toString();
        secondAnswerText = secondAnswer.getText().toString();
        thirdAnswerText = thirdAnswer.getText().toString();

        // Compile the values from the UI into a String array
        String[] outValues = new String[] {
                rating, firstAnswerText, secondAnswerText, thirdAnswerText
        };

        // Build a request
        SubmitFeedbackSurveyRequestInfo srqi = new SubmitFeedbackSurveyRequestInfo();
        List<SubmitFeedbackSurveyRequestInfo.FeedbackSurvey> userResponses = new ArrayList<>();

        // Compile the above String array into request user responses and add them to the request
        for (int i = 0 ; i < surveyResponse.getResult().getSurveyQuestions().size() ; i++) {
            FeedbackSurveyQuestionResponse.SurveyQuestion question = surveyResponse.getResult().getSurveyQuestions().get(i);
            // FeedbackSurvey is an inner class, so each instance is created through the srqi
            // request that owns it.
            SubmitFeedbackSurveyRequestInfo.FeedbackSurvey response = srqi.new FeedbackSurvey(question.getQuestionId(), outValues[i]);
            userResponses.add(response);
        }
        srqi.setUserResponse(userResponses);

        // Get the appointment id
        String appointmentId = requireActivity().getIntent().getStringExtra("arg_appointment_id");

        // Show a progress indicator
        ((BaseDialogActivity)requireActivity()).showProgressMessage(getString(StringResIds.progressMessage));

        // Call the view model to submit the request
        viewModel.submitSurvey(srqi, appointmentId);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the view model and its LiveData survive a configuration
        // change. loadSurvey still runs on every onActivityCreated, so each new view starts a
        // fresh fetch.
        viewModel = new ViewModelProvider(this).get(CollectFeedbackViewModel.class);
        viewModel.loadSurvey();

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and a
        // recreated view receives the latest survey again.
        viewModel.getSurvey().observe(getViewLifecycleOwner(), new Observer<FeedbackSurveyQuestionResponse>() {
            @Override
            public void onChanged(FeedbackSurveyQuestionResponse feedbackSurveyQuestionResponse) {
                surveyResponse = feedbackSurveyQuestionResponse;
            }
        });

        AppUtils.disableTextSelection(firstAnswer);
        AppUtils.disableTextSelection(secondAnswer);
        AppUtils.disableTextSelection(thirdAnswer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.feedbackCloseButton) {
            // Close the host Activity
            requireActivity().finish();
        }
        if (v.getId() == ViewIds.submitButton) {
            submitFeedback();
            if (resultObserversRegistered) {
                return;
            }
            resultObserversRegistered = true;

            // These observers are registered on the first submit click for each view, after the
            // request has been started.
            viewModel.getFeedbackResult().observe(getViewLifecycleOwner(), new Observer<SubmitFeedbackResponseInfo>() {
                @Override
                public void onChanged(SubmitFeedbackResponseInfo submitFeedbackResponseInfo) {
                    if (submitFeedbackResponseInfo != null) {
                        // Navigation happens for any non-null response, whatever its success flag;
                        // the clicked view v is used only to find the nav controller.
                        Navigation.findNavController(v).navigate(ViewIds.feedbackSubmittedAction);
                    }

                }
            });

            // Any value, true or false, closes the progress dialog.
            viewModel.getSuccessSignal().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    ((BaseDialogActivity)requireActivity()).dismissProgressDialog();
                }
            });

            viewModel.getErrorSignal().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable throwable) {

                    // Show one error if the Internet connection is not available
                    // and another error otherwise:
                    if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException) {
                        ((BaseDialogActivity)requireActivity()).showErrorDialog("offline", getString(StringResIds.offlineTitle), getString(StringResIds.offlineMessage), getString(StringResIds.offlineAction));
                    } else {
                        ((BaseDialogActivity)requireActivity()).showErrorDialog("exception", getString(StringResIds.errorTitle),getString(StringResIds.errorMessage),getString(StringResIds.errorAction));
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentCollectFeedback, container, false);
        bindCloseButton(rootView);
        bindViews(rootView);
        // A new view has no result observers yet, so the next submit click must register them
        // again.
        resultObserversRegistered = false;
        return rootView;
    }
}
