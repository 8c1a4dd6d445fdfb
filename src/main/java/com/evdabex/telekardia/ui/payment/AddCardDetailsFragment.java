/*
 * Collects card number, expiry, CVV and postal code in Braintree card form fields, validates them,
 * and tokenizes the card into a payment nonce. The outcome goes one of two ways. In embedded mode
 * (argument argEmbeddedAddCard) it goes to the AddCardCallback. Otherwise it is posted to the
 * activity-scoped PaymentInformationViewModel, and the screen navigates up by clicking its icon.
 * The Braintree clients are built in onViewCreated from the stored client token. Submission can
 * start from the pay button, the postal code editor action, or the shared view model's
 * loadingState turning true.
 */
package com.evdabex.telekardia.ui.payment;

import app.attrs.BaseDialogActivity;
import app.attrs.DrawableIds;
import app.attrs.StringResIds;

import app.ui.binding.CardFormBinding;

import androidx.navigation.Navigation;

import logging.Logger2;

import com.braintreepayments.cardform.utils.CardType;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.BraintreeTokenManager;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.BraintreeError;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.CardClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.ErrorWithResponse;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ErrorEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.braintreepayments.cardform.view.PostalCodeEditText;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

public class AddCardDetailsFragment extends Fragment {

    /**
     * Used in embedded mode: a nonce on success, or the exception on failure.
     */
    protected interface AddCardCallback {
        void onNonceCreated(PaymentMethodNonce nonce);
        void onError(Exception error);
    }

    private AddCardDetailsViewModel viewModel;

    private CardFormBinding binding;

    private CardEditText cardEditText;
    private ExpirationDateEditText expirationEditText;
    private CvvEditText cvvEditText;
    private PostalCodeEditText postalCodeEditText;

    /**
     * Created in initBraintree; cardClient and paymentMethodManager are built on top of it.
     */
    private BraintreeClient braintreeFragment;
    private CardClient cardClient;
    private PaymentMethodClient paymentMethodManager;

    /**
     * Set only by newInstance; when null, notifyError and notifyNonce log a warning and return.
     */
    private AddCardCallback callback;
    private PaymentInformationViewModel paymentViewModel;
    /**
     * Set from the argEmbeddedAddCard argument in onCreateView. It picks callback delivery over
     * the shared view model, and also trims the layout.
     */
    private boolean useCallback = false;

    private ConstraintLayout rootLayout;
    private View anchorView;

    /**
     * Shared by all four fields, so any edit revalidates and refreshes every field's background.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            validateAllFields();
            Logger2.forTag("ADD_CARD_DETAILS").debug("");

        }
    };

    private boolean onEditorAction(TextView endEdit, int id, KeyEvent event) {
        // IME_NULL covers the enter key. Submission happens only when all fields are valid;
        // otherwise false leaves the action to default handling. The key up of an Enter that
        // already submitted is consumed.
        if (id == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        // IME_ACTION_GO or an Enter key press both submit when every field is valid; returning
        // true consumes the action.
        if (id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_NULL) {
            if (validateAllFields()) {
                postalCodeEditText.closeSoftKeyboard();
                submitCard();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }



    /**
     * Driven by the loadingState observer, where true means another part of the screen asked for a
     * save. The flag is reset to false first so the request is handled once. The passed view is
     * null because validateAndSubmit does not use it.
     */
    private void onCardSaveStateChanged(Boolean isSaving) {
        if((isSaving != null) && isSaving) {
            paymentViewModel.loadingState.setValue(false);
            validateAndSubmit(null);
        }
    }

    /**
     * Writes one debug line per nonce; the error argument is ignored.
     */
    private static void logPaymentMethods(List<PaymentMethodNonce> paymentMethods, Exception error) {
        if (paymentMethods == null) {
            return;
        }
        for (PaymentMethodNonce paymentMethodNonce : paymentMethods) {
            Logger2.debug("Payment Nonce received");
        }
    }

    /**
     * On success, the client's stored nonces are fetched only for logging, and the new nonce is
     * handled right away.
     */
    private void onCardNonceResult(CardNonce cardNonce, Exception error) {
        if (cardNonce != null) {
            paymentMethodManager.getPaymentMethodNonces(true,
                    (paymentMethods, error1) -> logPaymentMethods(paymentMethods, error1));
            handleNonce(cardNonce);
        }
        else if(error != null) {
            Logger2.error(error,"Payment Nonce Error = ");
            handleError(error);
        }
    }

    /**
     * Called to create a new instance of {@link AddCardDetailsFragment}
    * @return A Fragment with the provided callback
    */
    public static AddCardDetailsFragment newInstance(AddCardCallback callback) {
        AddCardDetailsFragment fragment = new AddCardDetailsFragment();
        fragment.callback = callback;
        return fragment;
    }

    private void notifyError(Exception exception) {
        if (null == callback) {
            Logger2.warn("TK: AddCardDetailsFragment: AddCardCallback is not implemented");
            return;
        }
        callback.onError(exception);
    }

    private void navigateBack(View v) {
        Navigation.findNavController(v).navigateUp();
    }

    /**
     * Checks run in order and the first match decides the snackbar: all valid submits, then empty
     * number, bad number, bad expiry, then CVV length, then a generic prompt. Example: a valid
     * number with an empty expiry skips the expiry branch, because that branch needs text. It ends
     * at the CVV check or the generic prompt.
     */
    private void validateAndSubmit(View view) {
        if(validateAllFields()) {
            submitCard();
        }
        else if(TextUtils.isEmpty(cardEditText.getText().toString())) {
            String errorMessage = getString(StringResIds.enter_card_details);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
        }
        else if( !cardEditText.getText().toString().equals("") && !cardEditText.isValid()) {
            String errorMessage = getString(StringResIds.invalid_card_number);
            String actionMessage = getString(StringResIds.invalid_card_number_hint);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);

        }
        else if(!expirationEditText.getText().toString().equals("") && !expirationEditText.isValid()) {
            String errorMessage = getString(StringResIds.invalid_expiration_date);
            String actionMessage = getString(StringResIds.invalid_expiration_date_hint);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
        }
        else if(!isCardLengthValid()) {
            String errorMessage = getString(StringResIds.invalid_cvv);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);

        } else
        {
            String errorMessage = getString(StringResIds.enter_card_details);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
        }
    }

    private void submitCard() {
        // Rechecked here because onEditorAction reaches submitCard without passing through
        // validateAndSubmit.
        if(!isCardLengthValid()) {
            String errorMessage = getString(StringResIds.invalid_cvv);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
        } else if(isExpiredBeforeAppointment()) {
            String errorMessage = getString(StringResIds.card_expires_before_appointment);
            AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
        } else {
            ((BaseDialogActivity) requireActivity()).showProgressMessage(getString(StringResIds.progress_message));
            // Month and year come from the expiration field's parsed value rather than its raw
            // text.
            tokenizeCard(cardEditText.getText().toString(), expirationEditText.getMonth(),
                    expirationEditText.getYear(), cvvEditText.getText().toString(),
                    postalCodeEditText.getText().toString());
        }
    }

    private void tokenizeCard(String cardNumber, String expirationMonth, String expirationYear, String cvc, String postalCode) {

        Card card = new Card();

        card.setNumber(cardNumber);
        card.setExpirationMonth(expirationMonth);
        card.setExpirationYear(expirationYear);
        card.setCvv(cvc);
        card.setPostalCode(postalCode);
        card.setShouldValidate(true);
        try {
            // The result arrives later in onCardNonceResult. The catch only covers exceptions
            // thrown synchronously, such as cardClient never having been created.
            cardClient.tokenize(card, (cardNonce, error) -> onCardNonceResult(cardNonce, error));
        } catch (Exception e) {
            Logger2.forTag("ADD_CARD_DETAILS").debug(e.getLocalizedMessage());
            ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
            if(useCallback) {
                notifyError(e);
            } else {
                paymentViewModel.postError(e);
                // The error is posted first, then the icon click navigates up, leaving the error
                // in the shared view model.
                binding.iconImage.performClick();
            }

        }

    }

    /**
     * Embedded mode hides the details group and zeroes the security layout's margins. The cast
     * requires its parent to give it FrameLayout params.
     */
    private void adjustLayoutForDialog() {
        if (useCallback) {
            binding.detailsGroup.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.securityLayout.getLayoutParams();
            params.setMargins(0, 0, 0,0);
        }
    }

    /**
     * The card type is derived from the number's prefix, and the CVV must match its required
     * length exactly. Example: a type requiring 4 digits rejects "123". An empty number yields a
     * type whose length then decides the result.
     */
    private boolean isCardLengthValid() {
        String cardNumber = cardEditText.getText().toString();
        String cvc = cvvEditText.getText().toString();
        CardType cardType = CardType.forCardNumber(cardNumber);
        return cardType.getSecurityCodeLength() == cvc.length();
    }

    private boolean isExpiredBeforeAppointment() {
        // Requires the "arg_appointment_end_time" argument in the format parseIsoDateTime accepts.
        // The result is true when the appointment ends after the expiry date that parseCardExpiry
        // builds.
        String appointmentEndTime = getArguments().getString("arg_appointment_end_time");
        Date expiryDate = AppUtils.parseCardExpiry(expirationEditText.getMonth(), expirationEditText.getYear());
        Date appointmentEndDate = AppUtils.parseIsoDateTime(appointmentEndTime);
        return appointmentEndDate.after(expiryDate);
    }

    /**
     * Validity stops chaining at the first invalid field, but every field's background is still
     * refreshed. Example: with a bad card number, valid stays false, yet the expiry, CVV and
     * postal backgrounds are each updated from their own isValid.
     */
    private boolean validateAllFields() {

        boolean valid = cardEditText.isValid();
        updateFieldBackground(cardEditText);

        if(valid) {
            valid = expirationEditText.isValid();
        }
        updateFieldBackground(expirationEditText);

        if(valid) {
            valid = cvvEditText.isValid();
        }
        updateFieldBackground(cvvEditText);

        if(valid) {
            valid = postalCodeEditText.isValid();
        }
        updateFieldBackground(postalCodeEditText);

        return valid;
    }

    private boolean updateFieldBackground (ErrorEditText editText) {
        boolean valid = editText.isValid();
        // Empty fields keep the normal background, so a blank field is not marked red while the
        // user types elsewhere.
        if(!valid && !TextUtils.isEmpty(editText.getText()))
            editText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.field_error_background));
        else
            editText.setBackground(ContextCompat.getDrawable(requireContext(), DrawableIds.field_background));
        return valid;
    }

    /**
     * Handles ErrorWithResponse and BraintreeError and returns null for any other type. It
     * descends into the first field error until it reaches an error with no field errors, and
     * returns that error's message. Example: a response whose first field error itself holds a
     * number error yields the number error's message.
     */
    private String extractErrorMessage(Object error) {
        String errorMessage = null;
        List<BraintreeError> itemList = null;
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse response = (ErrorWithResponse) error;
            itemList = response.getFieldErrors();
            errorMessage = response.getMessage();
        } else if (error instanceof BraintreeError) {
            BraintreeError response = (BraintreeError) error;
            itemList = response.getFieldErrors();
            errorMessage = response.getMessage();
        }

        // The first field error carries the most specific message
        if(itemList != null && itemList.size() > 0) {
            return extractErrorMessage(itemList.get(0));
        } else {
            return errorMessage;
        }
    }

    private void onCardTypeChanged(CardType cardType) {
        // Keeps the CVV field's expected length in step with the detected card type.
        cvvEditText.setCardType(cardType);
    }

    public void handleNonce(PaymentMethodNonce paymentMethodNonce) {
        // The nonce arrives asynchronously; if the fragment is no longer attached, the result is
        // dropped.
        if (getContext() != null){
            Logger2.forTag("BRAIN_TREE_NONCE_CREATE").debug(paymentMethodNonce.toString());
            ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
            if(useCallback) {
                notifyNonce(paymentMethodNonce);
            } else {
                paymentViewModel.postNonce(paymentMethodNonce);
                binding.iconImage.performClick();
            }
        }
    }

    private void notifyNonce(PaymentMethodNonce paymentMethodNonce) {
        if (null == callback) {
            Logger2.warn("TK: AddCardDetailsFragment: AddCardCallback is not implemented");
            return;
        }
        callback.onNonceCreated(paymentMethodNonce);
    }

    /**
     * Network failures (unknown host, timeout) show the offline dialog. ErrorWithResponse shows
     * the extracted message in a snackbar, with a fixed fallback text. Anything else shows the
     * generic error dialog. The progress dialog is closed first in every case.
     */
    public void handleError(Exception error) {
        if (getContext() != null){
            ((BaseDialogActivity) requireActivity()).dismissProgressDialog();
            if (error instanceof UnknownHostException || error instanceof SocketTimeoutException) {
                ((BaseDialogActivity) (getActivity())).showErrorDialog("offline", getString(StringResIds.offline_title),
                        getString(StringResIds.offline_message), getString(StringResIds.offline_button));
            } else if (error instanceof ErrorWithResponse) {
                String errorMessage = extractErrorMessage(error);
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = "Unknown Error. Please try again.";
                }
                AppUtils.showSnackbar(requireActivity(), rootLayout,  anchorView, errorMessage, 0);
            } else {
                ((BaseDialogActivity) (getActivity())).showErrorDialog("exception", getString(StringResIds.error_title),
                        getString(StringResIds.error_message), getString(StringResIds.error_button));
            }
            Logger2.forTag("BRAIN_TREE_TOKEN_ERROR").debug(error.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AddCardDetailsViewModel.class);
        // The fields already exist here because onCreateView assigned them.
        AppUtils.disableTextSelection(cardEditText);
        AppUtils.disableTextSelection(expirationEditText);
        AppUtils.disableTextSelection(cvvEditText);
        AppUtils.disableTextSelection(postalCodeEditText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CardFormBinding.inflate(inflater, container, false);
        // Scoped to the activity so the nonce, errors and loadingState are shared with other
        // screens of the payment flow.
        paymentViewModel = new ViewModelProvider(requireActivity()).get(PaymentInformationViewModel.class);
        // getArguments() must be non-null; a missing flag means the non-embedded path.
        useCallback = getArguments().getBoolean(TelekardiaEnums.argEmbeddedAddCard, false);
        rootLayout = binding.securityLayout;

        cardEditText = binding.cardNumberEdit;
        cardEditText.addTextChangedListener(textWatcher);
        cardEditText.setOnCardTypeChangedListener(cardType -> onCardTypeChanged(cardType));
        cardEditText.setMask(true);
        expirationEditText = binding.expiryEdit;
        expirationEditText.addTextChangedListener(textWatcher);

        cvvEditText = binding.cvvEdit;
        cvvEditText.addTextChangedListener(textWatcher);

        postalCodeEditText = binding.postalCodeEdit;
        // Only the postal code field, the last one, submits from the keyboard.
        postalCodeEditText.setOnEditorActionListener((ev, ac, et) -> onEditorAction(ev, ac, et));
        postalCodeEditText.addTextChangedListener(textWatcher);
        anchorView = binding.divider;

        paymentViewModel.loadingState.observe(getViewLifecycleOwner(),
                state -> onCardSaveStateChanged(state));

        binding.helperText.setText(StringResIds.card_details_helper);
        binding.titleText.setOnClickListener(v -> navigateBack(v));
        // Also clicked programmatically after a nonce or error is posted, so results leave the
        // screen through navigateUp.
        binding.iconImage.setOnClickListener(v -> navigateBack(v));
        binding.payButton.setOnClickListener(v -> validateAndSubmit(v));

        // Runs after binding and useCallback are set, both of which it reads.
        adjustLayoutForDialog();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The clients must exist before tokenizeCard is reached; failures here are delivered like
        // tokenize errors.
        initBraintree();
        if(getActivity() != null){
            ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_ENTER_PAYMENT_INFORMATION_SCREEN.toString(), null);
        }
    }

    public void initBraintree() {
        try {
            // An empty token skips client creation and reports the error through the same route as
            // a failed tokenize.
            if (TextUtils.isEmpty(BraintreeTokenManager.getInstance().getClientToken())) {
                Logger2.warn("AddCardDetailsFragment: Error in createBraintreeFragment. Token is null");
                Exception exception = new Exception("AddCardDetailsFragment: Error in createBraintreeFragment. Token is null");
                if (useCallback) {
                    notifyError(exception);
                } else {
                    paymentViewModel.postError(exception);
                    binding.iconImage.performClick();
                }
            } else {
                try {
                    this.braintreeFragment = new BraintreeClient(requireActivity(), BraintreeTokenManager.getInstance().getClientToken());
                    this.cardClient = new CardClient(this.braintreeFragment);
                    this.paymentMethodManager  = new PaymentMethodClient(this.braintreeFragment);
                }
                catch (Exception e) {
                    // This exception is caught by the outer catch and only logged, leaving the
                    // clients unset.
                    throw new RuntimeException("Could not get a Braintree fragment.  Did you supply a well-formatted client_token?", e);
                }
            }
        } catch (Exception exception) {
            Logger2.error(exception, "AddCardDetailsFragment: Error in createBraintreeFragment");
        }
    }
}
