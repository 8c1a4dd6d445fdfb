/*
 * Lets the user choose between paying for an appointment with credits or with a credit card, and
 * stores that choice as a payment type in a PaymentInformationViewModel scoped to the activity, so
 * other fragments of the same activity see it. onCreateView first reads retry data from the
 * activity intent, then setupViews decides which options are visible, fills the cost texts and
 * attaches the toggle listeners. Checking one toggle unchecks the other, and unchecking sets the
 * type back to OTHERS; each change updates the continue button's enabled state, the progress text
 * and a card elevation animation. Continue passes on the lock schedule argument and the phone
 * number, then opens the credits or card payment screen that matches the stored type.
 */
package com.evdabex.telekardia.ui.payment;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import app.attrs.SessionInfo;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import app.ui.binding.ControlPanelBinding;

import app.booking.BaseFragment;

import androidx.navigation.Navigation;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import java.io.Serializable;
import java.util.Locale;

public class PaymentPurchaseOptionsFragment extends BaseFragment {

    ControlPanelBinding binding;
    /**
     * Obtained from requireActivity(), so the selected payment type and total amount outlive this
     * fragment while the activity lives.
     */
    PaymentInformationViewModel viewModel;
    /**
     * Both of these are set only when the activity intent carries navigation parameters; otherwise
     * retryPayment stays false and currentAppointment stays null.
     */
    private ScheduledAppointmentInfo currentAppointment;
    private boolean retryPayment;
    /**
     * Holds the result of isCreditsAllowed(); the credits text colour changes and the locked
     * message appear only while this is false.
     */
    private Boolean locked = false;

    /**
     * Runs from the credits toggle listener, which is attached at the end of setupViews.
     */
    private void onCreditsChecked(ToggleButton creditCardButton, CompoundButton button, boolean isChecked) {
        if (!locked) {
            if (isChecked) {
                button.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.colorSecondary));
            } else {
                button.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.black));
            }
        }

        if (isChecked) {
            // If the card toggle was checked, this call runs onCreditCardChecked right away with
            // false, which sets OTHERS; the next line then sets CREDITS, so the two lines must
            // stay in this order.
            creditCardButton.setChecked(false);
            viewModel.setPaymentType(TelekardiaEnums.PaymentType.CREDITS);
        } else {
            viewModel.setPaymentType(TelekardiaEnums.PaymentType.OTHERS);
        }

        animateCardElevation(binding.footer.creditsCard, isChecked);

        updateSubmitState();
        updateProgress();
    }

    /**
     * Mirrors onCreditsChecked: unchecking the credits toggle runs its listener and sets OTHERS
     * first, then CREDIT_CARD is set here.
     */
    private void onCreditCardChecked(ToggleButton creditsButton, CompoundButton button, boolean isChecked) {

        if (isChecked) {
            creditsButton.setChecked(false);
            viewModel.setPaymentType(TelekardiaEnums.PaymentType.CREDIT_CARD);
        } else {
            viewModel.setPaymentType(TelekardiaEnums.PaymentType.OTHERS);
        }

        animateCardElevation(binding.header.cardPaymentCard, isChecked);

        updateSubmitState();
        updateProgress();
    }

    private void onCancelClicked(View view) {
        viewModel.setPaymentType(TelekardiaEnums.PaymentType.OTHERS);
        // popBackStack returns false when the nav stack has nothing to pop, and then the
        // activity's back handling is used instead.
        if (!Navigation.findNavController(view).popBackStack()) {
            getActivity().onBackPressed();
        }
    }

    private void onContinueClicked(View view) {

        Bundle bundle = new Bundle();

        // May be null when there are no arguments or no lock info; the null is still put into the
        // bundle for the next screen.
        LockedScheduleInfo lockedScheduleInfo = getArguments() != null ? (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info") : null;
        bundle.putSerializable("lock_schedule_info", lockedScheduleInfo);

        // The phone number comes from the activity intent (RetryPaymentActivity puts it there) and
        // is written back to the same extra.
        String contactInfo = getActivity().getIntent().getStringExtra("arg_profile_phone_number");
        savePhoneNumber(contactInfo);

        if (WelnoNiaAppointment.getCurrentRequest() != null) {
            WelnoNiaAppointment.getCurrentRequest().setPhone(contactInfo);
        }

        // When the type is OTHERS, neither branch matches and nothing navigates.
        if (viewModel.getPaymentType() == TelekardiaEnums.PaymentType.CREDITS) {
            Navigation.findNavController(view).navigate(ViewIds.payWithCredits, bundle);
        } else {
            if (viewModel.getPaymentType() == TelekardiaEnums.PaymentType.CREDIT_CARD) {
                Navigation.findNavController(view).navigate(ViewIds.payWithCard, bundle);
            }
        }
    }

    /**
     * Formats a numeric string with two decimals, for example "45" becomes "$45.00"; if parsing
     * throws (text that is not a number, or null), the raw value is used, such as "$abc". The
     * decimal separator follows the default locale.
     */
    private void showEstimatedCost(String estimatedCost) {
        String formattedTotalCost;
        try {
            formattedTotalCost = "$" + String.format(Locale.getDefault(), "%.2f", (Float.valueOf(estimatedCost)));
        } catch (Exception e) {
            formattedTotalCost = "$" + estimatedCost;
        }
        viewModel.setTotalAmount(formattedTotalCost);
    }

    /**
     * The animation always starts from a fixed value (8 or 16), not from the card's current
     * elevation, and runs for 500 ms.
     */
    private void animateCardElevation(CardView cardView, boolean elevate) {
        if (elevate) {
            ObjectAnimator
                    .ofFloat(cardView, "cardElevation", 8f, 16f)
                    .setDuration(500)
                    .start();
        } else {
            ObjectAnimator
                    .ofFloat(cardView, "cardElevation", 16f, 8f)
                    .setDuration(500)
                    .start();
        }
    }

    /**
     * The standalone image and button share the cancel and continue handlers with the icons in the
     * progress row, so either layout works.
     */
    private void setClickListeners() {
        binding.imageView.setOnClickListener(this::onCancelClicked);

        binding.button.setOnClickListener(this::onContinueClicked);

        binding.progress.icon.setOnClickListener(this::onCancelClicked);
        binding.progress.actionButton.setOnClickListener(this::onContinueClicked);
    }

    /**
     * Shows the price and the session user id in the message and greys out the credits toggle; it
     * does nothing when locked is true.
     */
    private void showLockedMessage() {
        if (!locked) {
            binding.footer.lockedMessageText.setText(getString(StringResIds.lockedCreditsMessage, viewModel.getPriceText(), AppointmentManager.getInstance().getSession().getUserId()));
            binding.footer.creditsToggle.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.credit_option_disable));
            binding.footer.creditsToggle.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.colorGrey1));
        }
    }

    /**
     * The elevation is reset to 8 only in the disabled branch.
     */
    private void updateSubmitState() {
        if (viewModel.hasPaymentSelection()) {
            binding.progress.actionButton.setEnabled(true);
        } else {
            binding.progress.actionButton.setEnabled(false);
            binding.progress.actionButton.setElevation(8f);
        }
    }

    private void savePhoneNumber(String phoneNumber) {
        getActivity().getIntent().putExtra("arg_profile_phone_number", phoneNumber);
    }

    /**
     * Always reports step 1 of getStepCount(); it is called from onStart and after every toggle
     * change.
     */
    private void updateProgress() {
        String progressMessage = requireContext().getString(StringResIds.stepProgress, 1, viewModel.getStepCount());
        binding.progress.statusText.setText(progressMessage);
        binding.progress.progressBar.setProgress(viewModel.calculateProgressPercent(1, viewModel.getStepCount()));
    }

    /**
     * Must run before setupViews, which reads retryPayment and currentAppointment; the cast
     * assumes the extra is a WelnoNiaNavigationInfo.
     */
    private void readNavigationArgs() {
        Serializable navigationParams = getActivity().getIntent().getSerializableExtra("arg_navigation_parameters");
        if (navigationParams != null) {
            WelnoNiaNavigationInfo navigationInfo = (WelnoNiaNavigationInfo) navigationParams;
            retryPayment = navigationInfo.isRetryPayment();
            currentAppointment = navigationInfo.getCurrentAppointment();
        }
    }

    /**
     * The type is reset to OTHERS before the option checks, so without a special case the screen
     * starts with no selection.
     */
    private void setupViews() {
        setClickListeners();

        locked = viewModel.isCreditsAllowed();

        showLockedMessage();

        viewModel.setPaymentType(TelekardiaEnums.PaymentType.OTHERS);

        ToggleButton creditsButton = binding.footer.creditsToggle;
        ToggleButton creditCardButton = binding.header.creditCardToggle;
        SessionInfo session = AppointmentManager.getInstance().getSession();
        // Subscribed users never see the card option.
        if (session.isSubscribed()) {
            creditCardButton.setVisibility(View.GONE);
            binding.header.cardPaymentCard.setVisibility(View.GONE);
        }
        // With zero or negative required credits and no subscription, credits are hidden and the
        // card is preselected. The listeners are not attached yet, so setChecked(true) does not
        // run onCreditCardChecked, and the type is set directly below.
        if (viewModel.getRequiredCredits() <= 0 && !session.isSubscribed()) {
            creditsButton.setChecked(false);
            creditsButton.setEnabled(false);
            creditsButton.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.lightBlue));
            creditCardButton.setChecked(true);
            binding.progress.bottomRow.setVisibility(View.INVISIBLE);
            binding.button.setVisibility(View.VISIBLE);
            creditsButton.setVisibility(View.GONE);
            binding.footer.creditsCard.setVisibility(View.GONE);
            viewModel.setPaymentType(TelekardiaEnums.PaymentType.CREDIT_CARD);
        }

        binding.footer.creditsCountText.setText(getString(StringResIds.availableCreditsText, viewModel.getRequiredCredits()));

        // Stays empty when there is no lock info, so the card text then shows an empty amount.
        String estimatedCost = "";

        if (getArguments() != null) {
            LockedScheduleInfo lockedScheduleInfo = (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info");
            if (lockedScheduleInfo != null) {
                // The card text gets the raw value with a "$" prefix while the view model gets the
                // formatted one; for example "45" shows "$45" here and "$45.00" as the total.
                estimatedCost = "$" + lockedScheduleInfo.getEstimatedCost();
                showEstimatedCost(lockedScheduleInfo.getEstimatedCost());
            }
        }

        binding.header.cardCostText.setText(getString(StringResIds.cardPaymentAmount, estimatedCost));

        updateSubmitState();

        creditsButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCreditsChecked(creditCardButton, buttonView, isChecked));
        creditCardButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCreditCardChecked(creditsButton, buttonView, isChecked));

        // In retry mode the appointment cost replaces both the card text and the total set from
        // the lock info above.
        if (retryPayment) {
            binding.subtitleText.setText(StringResIds.retryPaymentTitle);
            String appointmentCost;
            try {
                // If formatting throws, the unformatted cost with a "$" prefix is used instead.
                appointmentCost = "$" + String.format(Locale.getDefault(), "%.2f", (currentAppointment.getAppointmentCost()));
            } catch (Exception e) {
                appointmentCost = "$" + currentAppointment.getAppointmentCost();
            }
            binding.header.cardCostText.setText(getString(StringResIds.cardPaymentAmount, appointmentCost));
            // the raw cost is passed, since showEstimatedCost adds the currency sign itself
            showEstimatedCost(String.valueOf(currentAppointment.getAppointmentCost()));
        }

        // The cast requires the top row to sit inside a RelativeLayout; the start and end margins
        // are then set to zero.
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) binding.progress.topRow.getLayoutParams();
        params.setMarginStart(0);
        params.setMarginEnd(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ControlPanelBinding.inflate(inflater, container, false);
        // Shares the ViewModel with the activity, as the field comment notes.
        viewModel = new ViewModelProvider(requireActivity()).get(PaymentInformationViewModel.class);

        readNavigationArgs();
        setupViews();

        return binding.getRoot();
    }

    /**
     * Runs each time the fragment starts, for example when the user returns from a later step, so
     * the progress row is refreshed.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateProgress();
    }
}
