/*
 * Base for each booking step screen. It binds the shared header and footer views, reads flow flags
 * from the intent and the fragment arguments, and draws the step counter and progress bar.
 * onViewCreated reads the flags first, then binds the header and common views, and only then can
 * onActivityCreated fill the texts and progress. Subclasses supply the BookingStep values. The
 * back, secondary and help-image clicks navigate up, and so does the primary click outside edit
 * mode.
 */
package app.booking;

import app.attrs.StringResIds;
import app.attrs.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.navigation.Navigation;
import logging.Logger2;

public abstract class BookingStepFragment extends BaseFragment implements
        BookingStep, View.OnClickListener {
    protected ImageView backButton;
    protected ImageView nextImage;
    protected TextView helpText;
    protected Button actionButton;
    protected View bottomBar;
    protected TextView footerText;
    protected LinearProgressIndicator progressBar;
    protected View contentView;
    protected View reviewBanner;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView backImage;
    protected Button primaryButton;
    protected Button secondaryButton;
    protected ImageView helpImage;

    private boolean inEditMode = false;
    private boolean fromReviewScreen = false;
    private boolean fromBookingEdit = false;
    private boolean reschedule = false;
    private boolean rescheduleFromCanceled = false;
    /**
     * This count drives progress only in edit mode. updateProgress resets it to 7, or to 6 in the
     * BP-other flow, on every call.
     */
    private int totalSteps = 7;

    /**
     * Branch order matters. A reschedule from canceled opened from the review screen shows the
     * content view. Otherwise any reschedule or booking edit hides it, even from the review
     * screen. A plain review-screen open shows it, and every other case hides it. The back image
     * is INVISIBLE, keeping its space, exactly when the content shows.
     */
    private void updateViews() {

        titleView.setText(getTitleRes());
        subtitleView.setText(getSubtitleRes());

        if (rescheduleFromCanceled && fromReviewScreen) {
            contentView.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.INVISIBLE);
        } else if (reschedule || fromBookingEdit) {
            contentView.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
        } else if (fromReviewScreen) {
            contentView.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.INVISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
        }
    }

    private void readArguments() {
        // flags from the launching intent
        inEditMode = requireActivity().getIntent().getBooleanExtra("arg_is_in_edit_mode", false);
        reschedule = requireActivity().getIntent().getBooleanExtra("arg_is_reschedule", false);
        rescheduleFromCanceled = requireActivity().getIntent().getBooleanExtra("arg_is_reschedule_from_canceled", false);

        // Without fragment arguments, both review flags keep their current values, which are false
        // on a new instance.
        if (getArguments() != null) {
            fromReviewScreen = getArguments().getBoolean("arg_edit_from_review_screen");
            fromBookingEdit = getArguments().getBoolean("arg_is_from_booking_edit", false);
        }
    }

    private void bindCommonViews(final View view) {
        backButton = view.findViewById(ViewIds.backButton);
        nextImage = view.findViewById(ViewIds.nextButton);
        helpText = view.findViewById(ViewIds.helpText);
        actionButton = view.findViewById(ViewIds.actionButton);
        bottomBar = view.findViewById(ViewIds.bottomBar);
        footerText = view.findViewById(ViewIds.footerText);
        progressBar = view.findViewById(ViewIds.progressBar);
        reviewBanner = view.findViewById(ViewIds.reviewBanner);

        // Outside the booking flow, with no booking edit and a review banner present, the banner
        // is hidden.
        if (!isBookingFlow()) {
            // isBookingFlow depends on fromReviewScreen, so readArguments must already have run.
            // INVISIBLE keeps the space of the footer and progress bar in the layout.
            if (fromBookingEdit) {
                footerText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (reviewBanner != null) {
                    reviewBanner.setVisibility(View.GONE);
                }
            }
        }
        // Each step layout must contain these four views. A missing one leaves its field null, and
        // the listener call throws.
        backButton.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    private void bindHeaderViews(final View view) {
        backImage = view.findViewById(ViewIds.backImage);
        primaryButton = view.findViewById(ViewIds.primaryButton);
        secondaryButton = view.findViewById(ViewIds.secondaryButton);
        helpImage = view.findViewById(ViewIds.helpImage);
        titleView = view.findViewById(ViewIds.titleText);
        subtitleView = view.findViewById(ViewIds.subtitleText);
        contentView = view.findViewById(ViewIds.contentView);

        backImage.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        helpImage.setOnClickListener(this);
    }

    /**
     * Indicates whether the booking flow fragment was opened for a booking edit.
     */
    public boolean isFromBookingEdit() {
        return fromBookingEdit;
    }

    /**
     * Indicates whether the appointment booking flow fragment was opened from the review screen.
     */
    protected boolean isFromReviewScreen() {
        return fromReviewScreen;
    }

    /**
     * Indicates whether the booking flow is in edit mode.
     */
    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Indicates whether the booking flow is in reschedule mode.
     */
    public boolean isReschedule() {
        return reschedule;
    }

    /**
     * Indicates whether the booking flow is in reschedule from canceled mode.
     */
    public boolean isRescheduleFromCanceled() {
        return rescheduleFromCanceled;
    }

    /**
     * Calls navigateUp on the NavController found from the clicked view. It returns to the
     * previous destination rather than opening a new one.
     */
    protected void navigateToNextStep(View view) {
        Navigation.findNavController(view).navigateUp();
    }

    public void elevateNextButton() {
        nextImage.setElevation(8f);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the views used here are bound. It also calls the
        // subclass's getTitleRes, getSubtitleRes and getCurrentStep.
        updateViews();
        updateProgress();
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == ViewIds.backButton ||
                viewId == ViewIds.secondaryButton ||
                viewId == ViewIds.helpImage) {
            navigateToNextStep(view);
        } else if (viewId == ViewIds.primaryButton && !inEditMode) {
            navigateToNextStep(view);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flags are read first because bindCommonViews chooses visibility from them.
        readArguments();
        bindHeaderViews(view);
        bindCommonViews(view);
    }

    /**
     * Indicates whether the flow (Instant Analysis or an Appointment) is being booked.
     */
    public boolean isBookingFlow() {
        return !isFromReviewScreen();
    }

    /**
     * Example: current step 4 outside edit mode with a total of 8 shows step 2 of 6 and fills the
     * bar to 4*100/8 = 50. A current step of 2 or less hides the footer. The footer is made
     * visible on each call before this check.
     */
    void updateProgress() {
        boolean bpOtherFlow = requireActivity().getIntent().getBooleanExtra("arg_bp_other_flow", false);
        totalSteps = 7;

        if (bpOtherFlow) {
            totalSteps = 6;
        }

        int currentStep = getCurrentStep();
        // the counter shown to the user starts two steps later
        int displayedStep = currentStep - 2;
        // This local shadows the field. In edit mode it takes the field's reset value; otherwise
        // it takes the subclass's getTotalSteps.
        int totalSteps;

        if (isInEditMode()) {
            totalSteps = this.totalSteps;
        } else {
            totalSteps = getTotalSteps();
        }

        // Both numbers are shifted down by 2 for display. The bar below uses the unshifted step
        // and total.
        footerText.setText(getContext().getString(StringResIds.stepCounterFormat, displayedStep, totalSteps - 2));
        footerText.setVisibility(View.VISIBLE);

        // hide the footer before the first counted step
        if (displayedStep <= 0) {
            Logger2.logMessage("Show Footer invisible");
            footerText.setVisibility(View.GONE);
        }

        // Integer division truncates, so step 3 of 7 gives 42. A total of 0 throws
        // ArithmeticException.
        int percent = (currentStep * 100) / totalSteps;
        progressBar.setProgress(percent);
    }

    protected void setNextEnabled(boolean nextEnabled) {
        if (nextEnabled) {
            nextImage.setEnabled(true);
        } else {
            nextImage.setEnabled(false);
        }
    }

    /**
     * Besides disabling the next button, this raises its elevation to 8.
     */
    protected void disableNext() {
        nextImage.setEnabled(false);
        elevateNextButton();
    }

    /**
     * true swaps the back and next controls and the bottom bar for the single action button; false
     * restores them.
     */
    protected void setActionMode(boolean enabled) {
        if (enabled) {
            actionButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            nextImage.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
