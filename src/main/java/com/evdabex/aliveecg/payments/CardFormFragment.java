/*
 * Collects card number, expiry, CVV and postal code, revalidates them on each keystroke, and
 * tokenizes the card through the Braintree card client. onAttach builds the clients from the
 * client token in the arguments, so that token must be set before attachment. onCreateView wires
 * every field to one shared text watcher that runs validateForm, which colours the fields and
 * enables the call-to-action button. The button, or the keyboard's go action on the postal field,
 * starts tokenizeCard. Its callback either notifies the listener and the activity-scoped view
 * model, or shows an alert.
 */
package com.evdabex.aliveecg.payments;

import app.util2.ClickListener;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.CardClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ErrorEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.braintreepayments.cardform.view.PostalCodeEditText;

import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;

import java.util.List;

public class CardFormFragment extends Fragment {

    private BraintreeClient braintreeFragment;
    private PaymentMethodClient paymentClient;
    private CardClient cardClient;

    private String ctaText;
    private View progressView;
    private CardEditText numberField;
    private ExpirationDateEditText expirationField;
    private CvvEditText cvvField;
    private PostalCodeEditText postalField;
    private TextView ctaView;
    private TextView memoView;

    /**
     * One watcher is shared by all four fields, so any edit revalidates and redraws the whole
     * form, not just the edited field.
     */
    private final TextWatcher validationWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Runs as the tokenize callback. On success it requests the payment method list with a
     * callback that discards the result, then passes the new nonce on. If both arguments are null,
     * nothing happens and the progress view stays shown.
     */
    private void onTokenized(CardNonce nonce, Exception e) {
        if (nonce != null) {
            paymentClient.getPaymentMethodNonces(false, (nonces, error) -> ignoreListResult(nonces, error));
            notifyNonce(nonce);
        } else if (e != null) {
            Logger2.i(e, "Payment Nonce Error = ");
            showError(e);
        }
    }

    private static void ignoreListResult(List<PaymentMethodNonce> ignored, Exception error) {
        // the fetched list is not used here
    }

    /**
     * Falls back to the generic message when the exception's localized message is blank. It then
     * hides the progress view that tokenizeCard showed.
     */
    public void showError(Exception e) {
        if(AppUtils.isBlank(e.getLocalizedMessage())){
            AppUtils.showAlert(getActivity(), getString(StringResources.genericErrorMessage), null);

        } else {
            AppUtils.showAlert(getActivity(), e.getLocalizedMessage(), null);
        }
        AppUtils.hideView(progressView, true);
    }

    /**
     * The form is valid only when card number, expiration, CVV and postal all pass isValid(). Every field is redrawn
     * on each call, so error backgrounds update with each keystroke.
     */
    private boolean validateForm() {

        // the card number's validity is displayed and gates the form
        boolean valid = showFieldValidity(numberField);

        // isValid is read before the accumulated flag, so the && cannot skip it. The field's
        // background is redrawn on the next line either way.
        valid = expirationField.isValid() && valid;
        showFieldValidity(expirationField);

        // Same accumulation written as if/else: valid stays true only if every earlier field and
        // this one pass.
        if (cvvField.isValid() && valid) {
            valid = true;
        } else valid = false;
        showFieldValidity(cvvField);

        if (postalField.isValid() && valid) {
            valid = true;
        } else valid = false;
        showFieldValidity(postalField);
        // The button's enabled state and the view model's flag always match the value returned.
        ctaView.setEnabled(valid);
        getViewModel().setValid(valid);

        return valid;

    }

    /**
     * An empty field keeps the normal background even though it is not valid, so an untouched form
     * shows no error colouring. The return value is still the raw isValid result. Example: a blank
     * CVV draws the normal background and returns false.
     */
    private boolean showFieldValidity(ErrorEditText field) {
        if (!field.isValid() && !TextUtils.isEmpty(field.getText())) {
            AppUtils.applyBackground(field, DrawableResources.fieldErrorBackground);
        } else AppUtils.applyBackground(field, DrawableResources.fieldBackground);

        return field.isValid();
    }

    public static CardFormFragment newInstance(String clientToken, Fragment target, int requestCode) {
        Bundle args = new Bundle();
        args.putString("client_token", clientToken);
        CardFormFragment fragment = new CardFormFragment();
        fragment.setArguments(args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        return fragment;
    }

    /**
     * Adds the memo to the arguments that newInstance created. onCreateView shows the memo only
     * when it is non-empty.
     */
    public static CardFormFragment newInstanceWithMemo(String clientToken, Fragment target, int requestCode, String memo) {
        CardFormFragment fragment = newInstance(clientToken, target, requestCode);
        fragment.getArguments().putString("memo", memo);
        return fragment;
    }

    /**
     * The target fragment wins over the parent. A form added as a child without a target, as
     * AddCardDialogFragment does, therefore reports to its parent.
     */
    private Listener findListener() {
        if (getTargetFragment() instanceof Listener) {
            return (Listener)getTargetFragment();
        } else if (getParentFragment() instanceof Listener) {
            return (Listener)getParentFragment();
        } else {
            return null;
        }
    }

    /**
     * Scoped to the activity, so fragments of the same activity share one BraintreeViewModel and
     * see the same valid flag and nonce.
     */
    private BraintreeViewModel getViewModel() {
        return new ViewModelProvider(requireActivity()).get(BraintreeViewModel.class);
    }

    /**
     * Passes the brand detected from the number to the CVV field, whose validation depends on the
     * card type.
     */
    private void updateCardType(CardType type) {
        cvvField.setCardType(type);
    }

    /**
     * A hardware Enter arrives as IME_NULL with both a down and an up event. The non-down event is
     * consumed here, so only one of the pair can submit. Returning false when the form is invalid
     * leaves the key to normal handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
            if (validateForm()) {
                AppUtils.hideKeyboard(postalField);
                tokenizeCard();
                return true;
            }
        }
        return false;
    }

    public void notifyNonce(PaymentMethodNonce nonce) {
        if (findListener() != null) {
            findListener().onCardNonceCreated(this, nonce);
        }

        // The view model is updated even when no listener is found, so activity-level observers
        // still receive the nonce.
        getViewModel().setNonce(nonce);
    }


    /**
     * May be called before the view exists, as AddCardDialogFragment does. The text is kept in
     * ctaText and applied in onCreateView. A null text selects the default label, but only while
     * the view exists.
     */
    public void setCtaText(String text) {
        ctaText = text;
        if (text != null) {
            if (ctaView != null) {
                ctaView.setText(text);
            }
        } else {
            if (ctaView != null) {
                ctaView.setText(StringResources.defaultCardCta);
            }
        }
    }

    public void tokenizeCard() {

        Logger2.d("Starting card tokenization... ");

        // The progress view stays up until showError hides it. On success the form is left for the
        // host to remove.
        AppUtils.showView(progressView, true);

        Card card = new Card();
        card.setNumber(numberField.getText().toString());
        card.setExpirationMonth(expirationField.getMonth());
        card.setExpirationYear(expirationField.getYear());
        card.setCvv(cvvField.getText().toString());
        card.setPostalCode(postalField.getText().toString());

        // Requests validation of the card as part of tokenization.
        card.setShouldValidate(true);

        cardClient.tokenize(card, (n, e) -> onTokenized(n, e));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The token comes from the arguments, so the fragment must be built by newInstance. Any
        // failure while constructing the clients is rethrown as a RuntimeException, which stops
        // attachment.
        try {
            braintreeFragment = new BraintreeClient(requireActivity(), getArguments().getString("client_token"));
            cardClient = new CardClient(braintreeFragment);
            paymentClient = new PaymentMethodClient(braintreeFragment);
        } catch (Exception e) {
            throw new RuntimeException("Could not get a Braintree fragment.  Did you supply a well-formatted client_token?", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutIds2.fragmentCardForm, container, false);

        progressView = root.findViewById(ResourceIds.cardFormProgress);

        numberField = root.findViewById(ResourceIds.cardNumberField);
        numberField.addTextChangedListener(validationWatcher);
        numberField.setOnCardTypeChangedListener(type -> updateCardType(type));

        expirationField = root.findViewById(ResourceIds.cardExpirationField);
        expirationField.addTextChangedListener(validationWatcher);
        cvvField = root.findViewById(ResourceIds.cardCvvField);
        cvvField.addTextChangedListener(validationWatcher);
        postalField = root.findViewById(ResourceIds.cardPostalField);
        // Plain text input allows postal codes with letters. The filters upper-case the input, cap
        // it at 16 characters and apply AppUtils.PostalCodeFilter.
        postalField.setInputType(InputType.TYPE_CLASS_TEXT);
        postalField.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(16), new AppUtils.PostalCodeFilter()});
        // Only the postal field submits from the keyboard.
        postalField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        postalField.addTextChangedListener(validationWatcher);

        memoView = root.findViewById(ResourceIds.cardMemo);
        String memo = getArguments().getString("memo");
        if (!TextUtils.isEmpty(memo)) {
            memoView.setVisibility((View.VISIBLE));
            memoView.setText(memo);
        } else {
            memoView.setVisibility(View.GONE);
        }


        ctaView = root.findViewById(ResourceIds.cardCtaButton);
        // The optional "hide cta" flag defaults to false, which leaves the button visible.
        if (getArguments() != null) {
            boolean hideButton = getArguments().getBoolean("hide cta", false);
            if (hideButton) {
                ctaView.setVisibility(View.GONE);
            }
        }

        // Applies text that setCtaText stored before the view was created.
        if (ctaText != null) {
            ctaView.setText(ctaText);
        }
        ctaView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Validates again before tokenizing, so a click never submits a form that fails
                // validation.
                if (validateForm()) {
                    tokenizeCard();
                }
            }
        });
        return root;
    }

    /**
     * Implemented by hosts that receive nonces. onCanceled does nothing by default, so hosts that
     * only handle success need not override it.
     */
    public interface Listener {

        /**
         * Called when a card has been successfully tokenized.
         * @param cardFormFragment the fragment that called the method.
         * @param cardNonce the nonce that was returned by a successful creation request.
         */
        void onCardNonceCreated(CardFormFragment cardFormFragment, PaymentMethodNonce cardNonce);

        /** Called when the user dismisses the dialog without selecting a payment method. */
        default void onCanceled() { }
    }
}
