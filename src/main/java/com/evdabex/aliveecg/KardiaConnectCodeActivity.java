/*
 * Runs the screen where a user enters a 12-character connection code in three 4-character fields,
 * checks the code with the server and redeems it. The submit button picks one of three routes:
 * key-code verification that returns the code to the caller, direct redemption, or a status check.
 * After a status check, the fields code, confirmationJson, paymentRequired, addressRequired and
 * codeType hold the shared state. proceedToNextStep uses them to ask for an address first, then a
 * payment, then to post the code. After a successful post the profile is fetched again, and the
 * view model's loading signal runs onAccountTypeChanged, which sets the result and usually closes
 * the screen.
 */
package com.evdabex.aliveecg;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.BalloonAnimation;

import kotlin.Unit;

import app.util2.ClickListener;
import app.util2.HttpErrorException;
import app.util2.MainThreadCallback;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils;

import app.dialog.AlertDialogFragment;

import styles.AlertIconStyle;

import okhttp3.Call;

import logging.Logger2;

import json.JsonNavigator;
import json.JsonWriter;

import app.webapp.WebAppService;

import com.evdabex.sync.ServerUrls;

import com.evdabex.aliveecg.payments.PurchaseConnectionFragment;

import payments.WelcomeHigherTierDialog;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.ProfileViewModel;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.KeyCodeStatusResponse;
import com.braintreepayments.api.PaymentMethodNonce;
import com.skydoves.balloon.Balloon;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.HttpException;

/**
 * Listens for results from the purchase fragment and the address fragment, and for back-stack
 * changes. onCreate registers it only with the support fragment manager, so onBackStackChanged
 * reacts to the purchase fragment being pushed or popped.
 */
public class KardiaConnectCodeActivity extends BaseActivity
        implements PurchaseConnectionFragment.PurchaseListener,
                   AddressFragment.AddressListener,
        FragmentManager.OnBackStackChangedListener, androidx.fragment.app.FragmentManager.OnBackStackChangedListener {

    /**
     * Read from the intent in onCreate. When true, submit verifies a key code instead of redeeming
     * it, the cancel button is made invisible, and the close button finishes without setting
     * RESULT_OK.
     */
    private boolean fromHaveACode = false;
    /**
     * Read from the intent in onCreate. When true, the entry and error views are hidden and the
     * code saved in preferences is redeemed. checkCodeStatus also keeps the error container hidden
     * in this mode.
     */
    private boolean redeemValidatedCode = false;

    private View submitButton;
    private View resultContainer;
    private View codeEntryContainer;
    private View errorContainer;
    private TextView statusMessage;
    private EditText codeSegment1, codeSegment2, codeSegment3;

    /**
     * Built over the three segment fields with a segment length of 4. validateCodeInput expects
     * its getCode result to be exactly 12 characters before submit is enabled.
     */
    private AppUtils.MultiCodeEditGroup codeInputGroup;
    private ProgressDialog progressDialog;
    /**
     * The code being processed. It is set lowercased on submit, uppercased from the intent extra,
     * or taken from preferences. The address and payment callbacks reuse it, so it must be set
     * before checkCodeStatus runs.
     */
    private String code;
    /**
     * The "type" field of the last status response. The value "referral" makes
     * showConnectionConfirmation continue straight to proceedToNextStep without waiting for a tap.
     */
    private String codeType;
    private UserProfile userProfile;
    /**
     * Set from the last status response. Along with addressRequired, it decides whether
     * proceedToNextStep opens address entry, the purchase flow or a direct submit.
     */
    private boolean paymentRequired;
    private boolean addressRequired;
    /**
     * Raw body of the last status response. It is reused to draw the confirmation screen and to
     * read price data in startPurchaseFlow.
     */
    private String confirmationJson;
    /**
     * Set by startPurchaseFlow from the price data and sent with the payment nonce in
     * onPaymentNonce.
     */
    private String productId;
    private Button cancelButton;
    private Balloon helpBalloon;
    private AppCompatImageButton helpButton;

    // Have a code ViewModel
    private ProfileViewModel profileViewModel;

    /**
     * Order matters here. Views are bound first, and intent extras are read before the cancel
     * button's visibility and the submit routing depend on them. A code passed in the intent
     * starts a status check at once. Redemption of a saved code runs last, after all listeners
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activityKardiaConnectCode);
        handleEdgeToEdgeContent(findViewById(ResourceIds.rootView));
        userProfile = UserProfile.load();

        helpBalloon = createHelpBalloon();
        helpButton = findViewById(ResourceIds.helpButton);
        codeSegment1 = findViewById(ResourceIds.codeSegment1);
        codeSegment2 = findViewById(ResourceIds.codeSegment2);
        codeSegment3 = findViewById(ResourceIds.codeSegment3);
        submitButton = findViewById(ResourceIds.submitButton);
        resultContainer = findViewById(ResourceIds.resultContainer);
        codeEntryContainer = findViewById(ResourceIds.codeEntryContainer);
        errorContainer = findViewById(ResourceIds.errorContainer);
        statusMessage = findViewById(ResourceIds.statusMessage);
        cancelButton = findViewById(ResourceIds.cancelButton);
        // A segment length of 4 across three fields gives the 12 characters that validateCodeInput
        // requires. onCodeComplete re-validates, and onInputDone moves focus to the submit button.
        codeInputGroup = new AppUtils.MultiCodeEditGroup(new EditText[]{codeSegment1, codeSegment2, codeSegment3}, 4) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                Drawable clear;
                clear = ContextCompat.getDrawable(KardiaConnectCodeActivity.this, DrawableResources.clearIcon);
                // Same rule as updateClearIcon: the clear icon shows only on a focused, non-empty
                // field. Running it here keeps the icon in step while typing, not just on focus
                // changes.
                if (getCurrentEditText().getText().toString().length() > 0) {
                    if (getCurrentEditText().hasFocus()) {
                        getCurrentEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clear, null);
                    } else {
                        getCurrentEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    getCurrentEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            protected void onInputDone(EditText currentEditText, AppUtils.MultiCodeEditGroup multiCodeEditGroup) {
                Logger2.info("onInputDone() code: %s", codeInputGroup.getCode());
                AppUtils.hideErrorContainer(currentEditText, errorContainer);
                submitButton.requestFocus();
            }

            @Override
            protected void onCodeComplete(AppUtils.MultiCodeEditGroup multiCodeEditGroup) {
                validateCodeInput();
            }
        };
        // Each segment is uppercased and capped at 4 characters, so a full entry across the three
        // segments is 12 characters.
        codeSegment1.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(4), new AppUtils.CodeCharFilter()});
        codeSegment2.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(4), new AppUtils.CodeCharFilter()});
        codeSegment3.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(4), new AppUtils.CodeCharFilter()});

        TextView helpText = (TextView) findViewById(ResourceIds.codeHelpText);
        // The help text is HTML. LinkMovementMethod makes its links clickable.
        helpText.setText(Html.fromHtml(getString(StringResources.stringCodeHelpHtml)));
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        // Both flags stay false when the extras are absent.
        if(getIntent() != null) {
            fromHaveACode = getIntent().getBooleanExtra("is_from_have_a_code", false);
            redeemValidatedCode = getIntent().getBooleanExtra("redeem_validated_code", false);
        }
        statusMessage.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        // INVISIBLE hides the cancel button but keeps its layout space, unlike GONE.
        cancelButton.setVisibility(fromHaveACode ? View.INVISIBLE : View.VISIBLE);
        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // The filters uppercase the segments, but the code is lowercased before sending.
                // For example, "AB12CD34EF56" is sent as "ab12cd34ef56".
                code = codeInputGroup.getCode().toLowerCase();

                // Have-a-code users verify a key code and return it to the caller. Users with the
                // plus plan post the code directly. Everyone else gets a status check: it shows
                // the confirmation only when payment or an address is required, and otherwise
                // submits on its own.
                if (fromHaveACode) {
                    verifyKeyCode(code, getIntent().getExtras());
                } else if (userProfile.isKardiaCarePlus()) {
                    submitCode(code, null, null);
                } else {
                    checkCodeStatus(code, () -> showConnectionConfirmation());
                }
            }

            private void showConnectionConfirmation() throws Exception {
                KardiaConnectCodeActivity.this.showConnectionConfirmation(confirmationJson, "connection_confirmed");
            }
        });
        // Tapping the result area continues the flow once the confirmation is visible.
        resultContainer.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {

                proceedToNextStep();
            }
        });
        //Connect Code
        Logger2.debug("Intent Extras %s", getIntent().getExtras());
        // A code passed in the intent is normalised by removing dashes and uppercasing. For
        // example, " abcd-efgh-ijkl " becomes "ABCDEFGHIJKL". It is then filled into the fields
        // and checked against the server immediately.
        if (getIntent().hasExtra("connect code")) {
            code = getIntent().getStringExtra("connect code");
            code = code.trim().replace("-", "").toUpperCase(Locale.ROOT);
            Logger2.debug("Connect code is %s", code);
            if (code != null) {
                codeInputGroup.setCode(code);
                checkCodeStatus(code, () -> confirmIntentConnection());
            }
        }

        // Have a Code obtain ViewModel
        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        // Each emission of the loading state goes to onAccountTypeChanged, which reads the stored
        // profile rather than the emitted value. submitCode triggers this by calling
        // fetchUserProfile.
        profileViewModel.getProfileLoading().observe(this, isLoading -> onAccountTypeChanged(isLoading));


        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
        findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {

                // In the have-a-code flow the result is left as it is, so a result set earlier by
                // onKeyCodeVerified is not overwritten.
                if (!fromHaveACode) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        codeSegment1.requestFocus();
        codeSegment1.setOnFocusChangeListener(focusChangeListener);
        codeSegment2.setOnFocusChangeListener(focusChangeListener);
        codeSegment3.setOnFocusChangeListener(focusChangeListener);
        codeSegment1.setOnTouchListener(clearIconTouchListener);
        codeSegment2.setOnTouchListener(clearIconTouchListener);
        codeSegment3.setOnTouchListener(clearIconTouchListener);
        setupHelpButton();
        // Lets the purchase fragment swap the visible containers when it is pushed onto or popped
        // off the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Redeeming a saved code needs no entry, so the entry and error views are hidden before
        // the status check starts.
        if (redeemValidatedCode) {
            ViewUtils.setGone(errorContainer);
            ViewUtils.setGone(codeEntryContainer);
            redeemSavedCode();
        }
    }

    private final View.OnTouchListener clearIconTouchListener = (v, event) -> {
        return onClearIconTouch(v, event);
    };

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
     * drawable, where the clear icon is placed in a left-to-right layout.
     */
    private static boolean onClearIconTouch(View v, MotionEvent event) {
        final int DRAWABLE_RIGHT = 2;

        EditText codeField = (EditText) v;
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (codeField.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    // A touch-up counts as a tap on the clear icon when its raw X is at least the
                    // field's right edge minus the icon width. For example, with right 500 and a
                    // 48-pixel icon, rawX 452 or more clears the field and consumes the event.
                    if (event.getRawX() >= (codeField.getRight() - codeField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        codeField.setText("");

                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        updateClearIcon(v, hasFocus);
    };

    /**
     * Static, so it takes the drawable from the application context. The icon shows only while the
     * field has focus and text.
     */
    private static void updateClearIcon(View v, boolean hasFocus) {
        EditText codeField = (EditText) v;
        if (hasFocus) {
            Drawable clear;
            clear = ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.clearIcon);
            if (codeField.getText().toString().length() > 0) {
                codeField.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, clear, null);
            } else {
                codeField.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            codeField.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * All automatic dismiss options are off, so only the dismiss button inside the balloon layout
     * closes it. The lifecycle owner ties the balloon to this activity.
     */
    private Balloon createHelpBalloon() {
        return new Balloon.Builder(this)
                .setLayout(LayoutResources.helpBalloon)
                .setArrowSizeResource(DimenResources.balloonArrowSize)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setElevation(6)
                .setArrowElevation(6)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(DimenResources.balloonCornerRadius)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(2)
                .setMarginBottom(4)
                .setWidthRatio(1.0f)
                .setHeight(Integer.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(this, ColorResources.primaryColor))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(this)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build();
    }

    /**
     * The dismiss button's listener is set each time the balloon opens. The isShowing check stops
     * a second tap from showing it again.
     */
    private void setupHelpButton() {
        helpButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (helpBalloon != null && !helpBalloon.isShowing()) {
                    helpBalloon.getContentView().findViewById(ResourceIds.balloonDismissButton).setOnClickListener(
                            new ClickListener() {
                                @Override
                                public void doClick(View v) {
                                    helpBalloon.dismiss();
                                }
                            });
                    helpBalloon.showAlignBottom(helpButton);
                }
            }
        });
    }

    /**
     * Returns without change when AppUtils reports the status as empty. Reads the "price" object,
     * stores productId for the later payment callback, and pushes the purchase fragment onto the
     * back stack as "purchase", which makes onBackStackChanged hide the code entry views.
     */
    private void startPurchaseFlow(String connectionJson) {
        if (AppUtils.isEmptyStatus(connectionJson)) {
            return;
        }
        Logger2.debug("startPurchaseFlow() Connection status is %s", connectionJson);
        JsonNavigator priceInfo = JsonNavigator.parse(connectionJson).getChild("price");
        float currencyAmt = priceInfo.getFloatValue("amount");
        String currencyType = priceInfo.getStringValue("currency");
        productId = priceInfo.getStringValue("productID");
        Logger2.debug("startPurchaseFlow() Got pricing info: Currency Amt: " + currencyAmt +
                " Product ID " + productId + " Currency Type " + currencyType);
        String productTitle = priceInfo.getStringValue("productTitle");
        String productSubTitle = priceInfo.getStringValue("productSubtitle");
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.fragmentContainer, PurchaseConnectionFragment.newInstance(productId, currencyType, currencyAmt, code, productTitle, productSubTitle))
                .setTransition(4097).addToBackStack("purchase").commit();
    }

    /**
     * Address comes before payment. For example, if both flags are true, address entry opens
     * first. onAddressSaved then re-checks the status and calls continueAfterAddressUpdate, which
     * skips the address step and starts the purchase.
     */
    private void proceedToNextStep() {

        if (addressRequired) {
            showAddressEntry();
        } else if (paymentRequired) {
            startPurchaseFlow(confirmationJson);
        } else {
            submitCode(code, null, null);
        }
    }

    /**
     * Shows the status, result and entry containers and draws jsonStatus with StatusScreenBuilder.
     * The user then taps the result area to continue, unless the code is a referral.
     */
    private void showConnectionConfirmation(String jsonStatus, String source) {
        LinearLayout statusContainer = (LinearLayout) findViewById(ResourceIds.statusContainer);

        ViewUtils.setGone(findViewById(ResourceIds.errorContainer));
        ViewUtils.setVisible(findViewById(ResourceIds.checkingContainer));
        ViewUtils.setGone(findViewById(ResourceIds.errorContainer));
        ViewUtils.setVisible(findViewById(ResourceIds.checkingContainer));
        ViewUtils.setVisible(statusContainer);
        ViewUtils.setVisible(resultContainer);
        ViewUtils.setVisible(codeEntryContainer);
        Logger2.debug(jsonStatus);
        new StatusScreenBuilder(this, statusContainer, false).loadStatusScreen(jsonStatus, source);
        if ("referral".equals(codeType)) {
            proceedToNextStep();
        }
    }

    private void showAddressEntry() {
        new AddressFragment().show(getSupportFragmentManager(), "address entry");
    }

    /**
     * Sends a GET to the code endpoint. On success it stores the response and the required flags.
     * If neither payment nor an address is needed it posts the code at once; otherwise it runs
     * onPaymentOrAddressRequired. Both a success and an HTTP error clear the saved validated code.
     */
    private void checkCodeStatus(String code, Action onPaymentOrAddressRequired) {
        final String url = ServerUrls.getKardiaV1Url() + "/code/" + code;
        showProgressDialog();
        WebAppService.getInstance().httpClient().newCall(
                AppUtils.toSecureUrl(url)).enqueue(new MainThreadCallback() {
            @Override
            public void onError(Call call, IOException e, String jsonResponse) {
                dismissProgressDialog();
                // HttpErrorException means the server answered with an error status. Any other
                // IOException is shown as a network error.
                if (e instanceof HttpErrorException) {
                    AppPreferencesActivity.setValidatedCode("");
                    showGenericError();
                } else {
                    showErrorMessage(StringResources.stringNetworkError);
                }
            }

            @Override
            public void onSuccess(Call call, Response response, String jsonResponse) throws IOException {
                dismissProgressDialog();
                confirmationJson = jsonResponse;
                JsonNavigator json = JsonNavigator.parse(jsonResponse);
                paymentRequired = json.getBooleanValue("paymentRequired");
                Boolean addressReqd = json.getBooleanValue("addressRequired");
                // A missing addressRequired counts as false. paymentRequired is assigned from the
                // boolean value directly.
                addressRequired = addressReqd != null ? addressReqd : false;
                codeType = json.getStringValue("type");
                // The saved code is cleared once its status is known, so a later redeem flow does
                // not reuse it.
                AppPreferencesActivity.setValidatedCode("");

                if (!paymentRequired && !addressRequired) {
                    ViewUtils.setGone(resultContainer);
                    ViewUtils.setGone(codeEntryContainer);
                    ViewUtils.setGone(findViewById(ResourceIds.checkingContainer));

                    if (redeemValidatedCode) {
                        ViewUtils.setGone(errorContainer);
                    } else {
                        ViewUtils.setVisible(errorContainer);
                    }
                    submitCode(code, null, null);
                } else {
                    // Action.run may throw a checked exception, so it is rethrown unchecked from
                    // the callback.
                    try {
                    onPaymentOrAddressRequired.run();
                    } catch (Exception ex){
                        throw new RuntimeException(ex);
                    }
                }

            }
        });
    }

    /**
     * The key-code check runs on the IO scheduler. Both outcomes are delivered on the main thread,
     * where they touch views and the dialog.
     */
    private void verifyKeyCode(String code, Bundle resultExtras) {
        showProgressDialog();

        WebAppService.getInstance()
                .checkKeyCodeStatus(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onKeyCodeVerified(code, resultExtras, response),
                        throwable -> onKeyCodeVerifyError(code, resultExtras, throwable)
                );
    }

    /**
     * If nothing is saved, no request is made and the entry views stay hidden from onCreate.
     */
    private void redeemSavedCode() {

        this.code = AppPreferencesActivity.getValidatedCode();
        if (!TextUtils.isEmpty(code)) {
            checkCodeStatus(code, () -> confirmSavedConnection());
        }
    }

    /**
     * Clears the reference after dismissing, so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Slides the message down by its own height over 266 ms, then clears its text. Visibility
     * stays VISIBLE, and showStatusMessage slides it back.
     */
    private void hideStatusMessage() {
        statusMessage.animate()
                .translationY(statusMessage.getHeight())
                .setDuration(266)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> clearStatusText());
    }

    /**
     * A code that is active and not yet claimed is saved to preferences for a later redeem. The
     * caller's extras are returned with RESULT_OK. Any other state marks the fields as errors and
     * shows the already-redeemed message and dialog.
     */
    private void onKeyCodeVerified(String code, Bundle resultExtras, KeyCodeStatusResponse response) throws Exception {
        dismissProgressDialog();

        if (response.isActive() && !response.isClaimed()) {
            AppPreferencesActivity.setValidatedCode(code);
            Intent data = new Intent();
            data.putExtras(resultExtras);
            setResult(RESULT_OK, data);
            finish();
        } else {
            codeInputGroup.setErrorBackground(DrawableResources.codeFieldErrorBackground);
            showErrorMessage(StringResources.stringAlreadyRedeemedError);
            showAlreadyRedeemedDialog();
        }
    }

    /**
     * A 404 from a host other than the regional host for the current server type switches the
     * server and retries. A 404 from that host clears the override and shows the generic error.
     * Other HTTP errors show the generic error, and non-HTTP failures show the network message.
     */
    private void onKeyCodeVerifyError(String code, Bundle resultExtras, Throwable throwable) throws Exception {
        dismissProgressDialog();
        Logger2.error(throwable, "Error in checking code");

        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException != null && httpException.code() == 404) {
                // The host is taken from the URL of the request that got the 404 response.
                String hostName = Uri.parse(httpException.response().raw().request().url().toString()).getHost();

                //Check for regular URL based on which server we're connected on
                if ((ServerUrls.isStagingServer() && (hostName == null || !"eu-staging.service.example".equals(hostName)))
                        || (!ServerUrls.isStagingServer() && !"eu-production.service.example".equals(hostName))) {
                    //Try the other server
                    switchServerAndRetry(code, resultExtras);
                } else {
                    // Passing null removes any server override set by switchServerAndRetry.
                    ServerUrls.setWebappUrl(null); //Clear server override
                    showGenericError();
                }
            } else {
                showGenericError();
            }
        } else {
            showErrorMessage(StringResources.stringNetworkError);
        }
    }

    private void confirmSavedConnection() throws Exception {
        showConnectionConfirmation(confirmationJson, "connection_confirmed");
    }

    private void clearStatusText() {
        statusMessage.setText(null);
    }

    private void confirmIntentConnection() throws Exception {
        showConnectionConfirmation(confirmationJson, "connection_confirmed");
    }

    /**
     * Called after the address is saved, so the address step is skipped here. It goes to payment
     * if needed, otherwise straight to submit.
     */
    private void continueAfterAddressUpdate() throws Exception {
        if (paymentRequired) {
            startPurchaseFlow(confirmationJson);
        } else {
            submitCode(code, null, null);
        }
    }

    /**
     * Chooses the override URL from the staging flag, then repeats the same key-code check with
     * the same code and extras.
     */
    private void switchServerAndRetry(String code, Bundle resultExtras) {
        if (ServerUrls.isStagingServer()) {
            ServerUrls.setWebappUrl("https://eu-web-staging.service.example");
        } else {
            ServerUrls.setWebappUrl("https://eu.service.example");
        }
        verifyKeyCode(code, resultExtras);
    }

    private void openSupportTicket() {
        String url = "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187";
        AppUtils.openUrl(this, url);
    }

    /**
     * Posts JSON with "code" and "onlyAcceptKeycode" set to false, plus "paymentNonce" and
     * "productID" when they are not null. For example, submitCode(code, null, null) sends only the
     * first two fields. The progress dialog stays open on success until onAccountTypeChanged or
     * the error path dismisses it.
     */
    private void submitCode(String code, String paymentNonce, String productId) {
        JsonWriter jsonWriter = new JsonWriter().writeNamedString("code", code);
        jsonWriter.writeBoolean(Boolean.FALSE, "onlyAcceptKeycode");

        if (paymentNonce != null) {
            jsonWriter.writeString(paymentNonce, "paymentNonce");
        }

        if (productId != null) {
            jsonWriter.writeString(productId, "productID");
        }

        showProgressDialog();

        final String url = ServerUrls.getKardiaV1Url() + "/code";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "RestController.autoAuthtoken")
                .post(RequestBody.create(MediaType.parse("application/json"), jsonWriter.toString()))
                .build();

        WebAppService.getInstance().httpClient().newCall(
                request).enqueue(new MainThreadCallback() {

            @Override
            public void onError(Call call, IOException e, String jsonResponse) {
                if (e instanceof HttpErrorException) {
                    errorContainer.setVisibility(View.VISIBLE);
                    codeInputGroup.setErrorBackground(DrawableResources.codeFieldErrorBackground);
                    HttpErrorException httpError = (HttpErrorException) e;
                    // 417 means already redeemed or expired, and 409 means a higher-tier conflict.
                    // Any other HTTP status is treated as an invalid code.
                    if (httpError.getResponse().code() == 417) {
                        // Code already redeemed or expired
                        showErrorMessage(StringResources.stringAlreadyRedeemedError);
                        showAlreadyRedeemedDialog();
                    } else if (httpError.getResponse().code() == 409) {
                        // Higher tier error
                        showHigherTierErrorDialog();
                    } else {
                        // Invalid code message
                        showErrorMessage(StringResources.stringInvalidCodeMessage);
                        showInvalidCodeDialog();
                    }
                } else {
                    showErrorMessage(StringResources.stringNetworkError);
                }
                ViewUtils.setVisible(findViewById(ResourceIds.errorContainer));
                ViewUtils.setGone(findViewById(ResourceIds.checkingContainer));
                ViewUtils.setGone(findViewById(ResourceIds.statusContainer));
                ViewUtils.setGone(resultContainer);
                ViewUtils.setGone(codeEntryContainer);
                // An open purchase fragment is removed so the error views can be seen.
                Fragment purchaseFragment = getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);

                if (purchaseFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(purchaseFragment).commit();
                }
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Call call, Response response, String jsonResponse) throws IOException {
                // The profile update and JSON parsing run on the IO scheduler, and the status
                // string comes back to the main thread. In RxJava 2, a null from this callable
                // arrives at onError, not onNext.
                Observable.fromCallable(() -> {
                            app().updateProfileJson(jsonResponse);
                            Logger2.debug("Connected! New Plan Status JSON %s", jsonResponse);
                            JsonNavigator jsonStatus = JsonNavigator.parse(jsonResponse);
                            return jsonStatus.getStringValue("status");
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {

                            // Returns Unit (null here) because the higher-tier dialog's callback
                            // expects a Kotlin function result.
                            private Unit finishWithResult(Intent result, Boolean navigateToDiary) {
                                if (navigateToDiary) {
                                    result.putExtra("navigate_to_diary", true);
                                }
                                setResult(RESULT_OK, result);
                                finish();
                                return null;
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String status) {
                                if (status != null) {
                                    final Intent result = new Intent();

                                    JsonNavigator json = JsonNavigator.parse(jsonResponse);
                                    // isHigherTier defaults to false when absent. The second flag
                                    // is true only when currentProductID equals the one fixed
                                    // product ID string.
                                    boolean isHigherTier = json.getBooleanOr("isHigherTier", false);
                                    boolean isNiterraPlus = "niterra-kardia-care-plus".equals(json.getStringValue("currentProductID"));
                                    // The confirmation screen is drawn only for users without the
                                    // plus plan, and only when neither special case applies.
                                    if (!userProfile.isKardiaCarePlus() && !isHigherTier && !isNiterraPlus) {
                                        showConnectionConfirmation(jsonResponse, "connection_confirmed");
                                    }

                                    resultContainer.setVisibility(View.GONE);

                                    // Higher tier shows a welcome dialog that finishes with the
                                    // result, adding navigate_to_diary when asked. The fixed
                                    // product opens FragmentContainerActivity and finishes.
                                    // Otherwise only the result is set, and onAccountTypeChanged
                                    // decides whether to close.
                                    if (isHigherTier) {
                                        new WelcomeHigherTierDialog(navigateToDiary -> finishWithResult(result, navigateToDiary))
                                                .show(getSupportFragmentManager(), "WelcomeToHigherTier");
                                    } else if (isNiterraPlus) {
                                        Intent niterraIntent = new Intent(KardiaConnectCodeActivity.this, FragmentContainerActivity.class);
                                        niterraIntent.putExtra("welcome_to_niterra_navigation", true);
                                        startActivity(niterraIntent);
                                        setResult(RESULT_OK, result);
                                        finish();
                                    } else {
                                        setResult(RESULT_OK, result);
                                    }

                                }

                                // Get fresh profile request
                                profileViewModel.fetchUserProfile();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger2.error(e, "Error processing redemption response");
                                dismissProgressDialog();
                                // Get fresh profile request
                                profileViewModel.fetchUserProfile();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    /**
     * Not cancelable and indeterminate, so the user waits for the request's callback to dismiss
     * it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this, StyleResources.progressDialogTheme);
        progressDialog.setMessage(getString(StringResources.stringLoading));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * An empty code shows the enter-code message; otherwise the status message slides away. The
     * regex accepts letters and digits and also matches an empty string. For example, "AB12CD34"
     * keeps the normal background but leaves submit disabled until all 12 characters are entered.
     */
    private void validateCodeInput() {
        String currentCode = codeInputGroup.getCode();
        if (currentCode.isEmpty()) {
            showErrorMessage(StringResources.stringEnterCode);
        } else {
            hideStatusMessage();
        }
        boolean validCodeText = Pattern.matches("[a-zA-Z0-9]*", currentCode);
        // The error background appears only for non-alphanumeric characters or more than 12
        // characters.
        codeInputGroup.setErrorBackground(validCodeText && currentCode.length() <= 12 ?
                DrawableResources.codeFieldBackground : DrawableResources.codeFieldErrorBackground);
        submitButton.setEnabled(validCodeText && currentCode.length() == 12);
    }

    /**
     * Only the positive button sets RESULT_OK. Every other way out finishes with no result.
     */
    private void showSuccessConfirmDialog() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                this,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.CHECKMARK_BLACK,
                getString(StringResources.stringSuccessTitle),
                getString(StringResources.stringSuccessMessage),
                Gravity.CENTER,
                AlertIconStyle.DEFAULT,
                ColorResources.primaryColor,
                getString(StringResources.stringDone),
                "",
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNeutral(View view) {
                        finish();
                    }

                    @Override
                    public void onNegative(View view) {
                        finish();
                    }

                    @Override
                    public void onBackPressed() {
                        finish();
                    }

                });

        dialogFragment.show(getSupportFragmentManager(), "Success Confirm");
    }

    private void showErrorMessage(int resourceId) {
        showStatusMessage(getString(resourceId));
    }

    /**
     * Fields passed as arguments get the error background. showErrorMessage passes none, so the
     * loop runs zero times.
     */
    private void showStatusMessage(String message, EditText... fields) {
        statusMessage.setVisibility(View.VISIBLE);
        statusMessage.setText(message);
        statusMessage.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator());

        if (fields != null) {
            for (EditText field : fields) {
                AppUtils.applyBackground(field, DrawableResources.codeFieldErrorBackground);
            }
        }
    }

    /**
     * Only the positive action is overridden, and it opens the support request page in a browser
     * through AppUtils.openUrl.
     */
    private void showHigherTierErrorDialog() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                this,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.stringHigherTierErrorTitle),
                getString(StringResources.stringHigherTierErrorMessage),
                Gravity.CENTER,
                AlertIconStyle.DEFAULT,
                ColorResources.primaryColor,
                AlertIconStyle.ALTERNATE,
                ColorResources.secondaryColor,
                getString(StringResources.stringContactSupport),
                getString(StringResources.stringCancel),
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        openSupportTicket();
                    }

                });

        dialogFragment.show(getSupportFragmentManager(), "KCPlusHTErrorDialog");
    }

    /**
     * Every handler is empty, so the dialog only informs and the activity stays on the error view.
     */
    private void showInvalidCodeDialog() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                this,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
                getString(StringResources.stringInvalidCodeTitle),
                getString(StringResources.stringInvalidCodeMessage),
                Gravity.CENTER,
                AlertIconStyle.DEFAULT,
                ColorResources.primaryColor,
                getString(StringResources.stringButtonOk),
                "",
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {

                    }

                    @Override
                    public void onNeutral(View view) {

                    }

                    @Override
                    public void onNegative(View view) {

                    }

                    @Override
                    public void onBackPressed() {

                    }

                });

        dialogFragment.show(getSupportFragmentManager(), "InvalidCodeDialog");
    }

    /**
     * Like the invalid-code dialog, its actions leave the screen unchanged.
     */
    private void showAlreadyRedeemedDialog() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                this,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                getString(StringResources.stringAlreadyRedeemedTitle),
                getString(StringResources.stringAlreadyRedeemedMessage),
                Gravity.CENTER,
                AlertIconStyle.DEFAULT,
                ColorResources.primaryColor,
                getString(StringResources.stringOk),
                "",
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        // Do Nothing
                    }

                    @Override
                    public void onNeutral(View view) {
                        // Do Nothing
                    }

                    @Override
                    public void onNegative(View view) {
                        // Do Nothing
                    }

                    @Override
                    public void onBackPressed() {
                        // Do Nothing
                    }

                });

        dialogFragment.show(getSupportFragmentManager(), "AlreadyRedeemedOrExpiredDialog");
    }

    /**
     * Shared by the status and key-code error paths. It shows the error container, the error
     * background, the invalid-code message and its dialog.
     */
    private void showGenericError() {
        errorContainer.setVisibility(View.VISIBLE);
        codeInputGroup.setErrorBackground(DrawableResources.codeFieldErrorBackground);
        showErrorMessage(StringResources.stringInvalidCodeMessage);
        showInvalidCodeDialog();
    }


    /**
     * Re-reads the stored profile. KARDIA_PRO shows the success dialog. KARDIA_CARE and
     * KARDIA_CARE_PLUS return KC_CODE_REDEEMED_SUCCESS with RESULT_OK and finish. Any other
     * account type leaves the screen open, and a missing plan status finishes with no result.
     */
    private void onAccountTypeChanged(Boolean isLoading) {
        dismissProgressDialog();

        if (UserProfile.load().getPlanStatus() != null) {
            if (UserProfile.load().getPlanStatus().getAccountType() == AccountType.KARDIA_PRO) {
                showSuccessConfirmDialog();
            } else if (UserProfile.load().getPlanStatus().getAccountType() == AccountType.KARDIA_CARE) {
                final Intent result = new Intent();
                result.putExtra("KC_CODE_REDEEMED_SUCCESS", true);
                setResult(RESULT_OK, result);
                finish();
            } else if (UserProfile.load().getPlanStatus().getAccountType() == AccountType.KARDIA_CARE_PLUS) {
                final Intent result = new Intent();
                result.putExtra("KC_CODE_REDEEMED_SUCCESS", true);
                setResult(RESULT_OK, result);
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * The toolbar home button closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A payment failure finishes the screen with no result set.
     */
    @Override
    public void onPaymentError(PurchaseConnectionFragment fragment, Exception error) {
        finish();
    }

    /**
     * Restores the payment flag, the code and the last status JSON saved by onSaveInstanceState,
     * under the same keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        paymentRequired = outState.getBoolean("paymentRequired", false);
        code = outState.getString("code");
        confirmationJson = outState.getString("confirmationJson");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("paymentRequired", paymentRequired);
        outState.putString("code", code);
        outState.putString("confirmationJson", confirmationJson);
    }

    /**
     * Posts the code with the nonce string and the productId stored earlier by startPurchaseFlow.
     */
    @Override
    public void onPaymentNonce(PurchaseConnectionFragment fragment, PaymentMethodNonce nonce) {
        Logger2.debug("Connection status is %s", confirmationJson);
        submitCode(code, nonce.getString(), productId);
    }

    /**
     * Re-checks the code status after the address is saved, because the server's flags may change.
     * If neither flag is still required, checkCodeStatus submits by itself and the callback is not
     * run.
     */
    @Override
    public void onAddressSaved(AddressFragment fragment, UserProfile.MailingAddress address) {
        Logger2.debug("onMailingAddressUpdated: New address is %s", address);
        Logger2.debug("onMailingAddressUpdated: Quick checkin: code is %s", code);
        checkCodeStatus(code, () -> continueAfterAddressUpdate());
    }

    /**
     * A non-empty back stack means the purchase fragment is showing, so entry and status views are
     * hidden behind it. An empty stack shows them again and hides the fragment container.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Logger2.debug("manageFragmentContainer: hiding");
            findViewById(ResourceIds.codeEntryContainer).setVisibility(View.GONE);
            findViewById(ResourceIds.statusContainer).setVisibility(View.GONE);
            findViewById(ResourceIds.fragmentContainer).setVisibility(View.VISIBLE);
        } else {
            Logger2.debug("manageFragmentContainer: showing");
            findViewById(ResourceIds.codeEntryContainer).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.statusContainer).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.fragmentContainer).setVisibility(View.GONE);

        }
    }
}
