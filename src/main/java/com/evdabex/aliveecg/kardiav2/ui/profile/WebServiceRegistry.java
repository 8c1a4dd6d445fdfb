/*
 * Renders an account-management screen from membership state and routes the user into payment,
 * renewal, cancellation and account-deletion flows. Plan status comes from the activity-scoped
 * ManageAccountViewModel and the profile from ProfileViewModel; both feed applyAccountStatus,
 * which first picks a banner and then switches on account type to set the title, date row and
 * button visibility. Cancel actions open confirmation dialogs that call cancelSubscription and
 * observe its result, and the payment-method line is filled once a Braintree client token arrives
 * and its stored nonces load. Three activity-result launchers are registered at construction and
 * one in onCreateView, view-model observers are attached in onCreateView and onActivityCreated,
 * and onResume requests fresh plan status whenever the screen returns.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import payments.OnboardingCodeDialog;

import app.util2.ClickListener;
import app.util2.UpSellNavigator;

import com.evdabex.telecommunication.ColorIds;
import styles.AlertIconStyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogFragment;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.aliveecg.kardiav2.viewmodel.ManageAccountViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ProfileViewModel;
import com.evdabex.aliveecg.payments.ScreenManagePaymentActivity;
import app.attrs.StringIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutResources;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.Product;
import com.evdabex.data.models.WebViewData;
import com.evdabex.fcm.InAppMessagingWebViewActivity;
import com.evdabex.sync.AccountHelper;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.BraintreeClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog2.AppDialogs;
import app.dialog2.ProgressDialog2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.ViewUtils;

import format.DateFormatter;

import logging.Logger2;

import org.joda.time.DateTime;

/**
 * Fragment whose view fields are filled in onCreateView; every render and dialog method below
 * reads those fields and the activity-scoped view models, so they can run only once the view has
 * been created.
 */
public class WebServiceRegistry extends Fragment {
    /**
     * Delay in milliseconds that onActivityResult waits before re-fetching the profile after a
     * payment screen returns.
     */
    private static final int REQUEST_DELAY = 500;
    /**
     * Request code passed to startActivityForResult when the payment screen is opened;
     * onActivityResult matches it to refresh the client token and payment line.
     */
    public static final int REQUEST_PAYMENT = 790;
    /**
     * Extra key set to true in the result that onCloseResult hands back to the host activity
     * before finishing it.
     */
    public static String ACCOUNT_DELETE_INITIATED_KEY = "is_account_delete_initiated";
    /**
     * Extra keys read by the upgrade confirmation screen; BILLING_DATE_KEY carries an already
     * formatted date string, not a DateTime.
     */
    public static String CURRENCY_KEY = "currency";
    public static String BILLING_DATE_KEY = "billing_date";
    /**
     * View references bound in onCreateView; they stay null until then, and visibility set on them
     * persists across renders because later renders only change what their branch touches.
     */
    private TextView titleView;
    private ImageView iconView;
    private CardView kardiaCareCard;
    private CardView basicCard;
    private Button helpButton;
    private ConstraintLayout kardiaProCard;
    private TextView teamNameView;
    private Button connectButton;
    private TextView statusLabelView;
    private TextView dateView;
    private TextView priceView;
    private TextView paymentInfoView;
    private TextView emailView;
    /**
     * Despite its name this view shows the synced account password, masked by a
     * PasswordTransformationMethod in refreshProfileFields.
     */
    private TextView syncStatusView;
    private CardView kardiaCarePlusCard;
    private Button featureButton;
    private Button upgradeButton;
    private Button cancelButton;
    private View progressView;
    /**
     * Holds the banner views (banner_text, banner_action_button, banner_secondary_button) that the
     * grace-period, renewal and billing-notice methods look up inside it.
     */
    private ConstraintLayout dialogContainer;
    private TextView cancelWarningView;
    private Button contactSupportButton;
    private TextView pendingReviewView;
    private TextView annualPriceView;
    private View annualPriceContainer;

    /**
     * Braintree client and the payment-method client built on top of it; initBraintree replaces
     * both for each non-empty token, and if construction throws they keep their previous values.
     */
    private BraintreeClient braintreeFragment;
    private PaymentMethodClient braintreeClient;
    /**
     * Currency of the last non-null product seen by loadAnnualPricing; it stays null until that
     * method runs and is forwarded as-is to the upgrade confirmation screen.
     */
    private String currency;
    /**
     * Kept as a field so the dialog's own listener can dismiss it from onPositive.
     */
    AlertDialogFragment webViewDialog;

    private ManageAccountViewModel manageAccountViewModel;
    private ProfileViewModel profileViewModel;
    private MainActivityViewModel mainViewModel;
    /**
     * Registered in onCreateView and handed to UpSellNavigator for the renewal and upsell screens;
     * its result goes to onRefreshResult, which re-requests the client token.
     */
    private ActivityResultLauncher<Intent> refreshLauncher;
    /**
     * Holds the refreshStatus subscription started by onConnectResult; refreshUI and
     * onRefreshError dispose it after the first completion or failure.
     */
    Disposable subscriptionDisposable;
    ActivityResultLauncher<Intent> inAppWebLauncher;
    private Dialog progressDialog;
    /**
     * Starts as the locally stored profile loaded in onCreateView and is replaced by applyProfile
     * whenever ProfileViewModel emits a non-null profile.
     */
    private UserProfile userProfile;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is started; results from the connect-code screen go to
     * onRedeemResult.
     */
    ActivityResultLauncher<Intent> connectCodeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> WebServiceRegistry.this.onRedeemResult(result));

    /**
     * Result from this launcher goes to onCloseResult, which finishes the host activity with the
     * delete-initiated flag whatever the result code is.
     */
    ActivityResultLauncher<Intent> closeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> WebServiceRegistry.this.onCloseResult(result));

    /**
     * Registers the launcher used for the in-app web cancellation page during construction; its
     * results go to onConnectResult, which refreshes plan status on RESULT_OK.
     */
    public WebServiceRegistry() {
        inAppWebLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> WebServiceRegistry.this.onConnectResult(result));
    }

    /**
     * Confirmation for cancelling the KARDIA_CARE plan: the message text depends on the stored
     * profile's aiv2 flag, and confirming starts cancelSubscription and shows a result dialog
     * whose OK ends the host activity.
     */
    private void showCancelKardiaCareDialog() {
        FragmentActivity context = requireActivity();
        // Starts with the aiv2 wording and falls back to the standard cancel message when the
        // stored profile has aiv2 false.
        String noteString = context.getString(StringResources.cancel_kardia_care_message_aiv2);
        if (!UserProfile.load().aiv2) {
            noteString = context.getString(StringResources.cancel_kardia_care_message);
        }
        final String cancelNote = noteString;
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW, context.getString(StringResources.cancel_kardia_care_title),
                cancelNote,
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, DrawableResources.kardia_care_button_background, ColorIds.kardia_care_accent, context.getString(StringResources.cancel_confirm_button),
                context.getString(StringResources.cancel_keep_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        showProgressDialog();
                        // Observed with the view lifecycle owner so the observer is removed when
                        // the view is destroyed; each confirm tap calls cancelSubscription again
                        // and adds a fresh observer.
                        manageAccountViewModel.cancelSubscription().observe(getViewLifecycleOwner(), (planStatus) -> handleStatus(planStatus));
                    }

                    private void handleStatus(PlanStatus plan) {
                        // The emitted plan is not inspected, so any emission, null included, leads
                        // to the result dialog.
                        showErrorAndFinish(plan);
                    }
                });
        dialogFragment.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * Formats the grace-period expiry as abbreviated month, day and four-digit year, lets AppUtils
     * fill the banner, then wires the banner's action button to the payment screen under
     * REQUEST_PAYMENT so onActivityResult refreshes the token on return.
     */
    private void showGracePeriodState(PlanStatus planStatus) {
        String billingInfo = DateFormatter.ofPattern("MMM d, yyyy").format(planStatus.getSubscriptionGracePeriodExpiresAt());
        AppUtils.showGracePeriodBanner(planStatus, billingInfo, requireActivity(), dialogContainer);
        // The action button is looked up inside the banner container, so the banner layout must
        // contain banner_action_button.
        Button actionButton = dialogContainer.findViewById(ResourceIds.banner_action_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                AnalyticsTracker.trackUpdatePaymentTapped();
                Intent intent = new Intent(requireActivity(), ScreenManagePaymentActivity.class);
                WebServiceRegistry.this.startActivityForResult(intent, REQUEST_PAYMENT);
            }
        });
    }

    /**
     * The parameter becomes the dialog title while the body text is fixed; the dialog has a single
     * OK button and no listener, so it only informs.
     */
    private void showPendingReviewDialog(String message) {
        AlertDialogFragment dialog = new AlertDialogFragment(
                requireActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW, message,
                getString(StringResources.pending_review_message),
                Gravity.START,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, getString(StringResources.ok_button), "", "", null
        );
        // Shown on the child fragment manager, which ties the dialog to this fragment rather than
        // to the host activity.
        dialog.show(getChildFragmentManager(), "pending_clinician_review_dialog");
    }

    /**
     * Confirmation for cancelling a PPP plan; confirming runs cancelSubscription and, on any
     * emission, showAccountError dismisses the progress dialog and shows a result dialog whose OK
     * finishes the activity.
     */
    private void showCancelPppDialog() {
        FragmentActivity context = requireActivity();
        AlertDialogFragment dialog = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, context.getString(StringResources.cancel_ppp_title),
                context.getString(StringResources.cancel_ppp_message),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, context.getString(StringResources.cancel_confirm_button), context.getString(StringResources.cancel_keep_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        showProgressDialog();
                        manageAccountViewModel.cancelSubscription().observe(
                                getViewLifecycleOwner(), (planStatus) -> handleStatus(planStatus)
                        );
                    }

                    private void handleStatus(PlanStatus plan) {
                        showAccountError(plan);
                    }
                });
        dialog.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * The negative button carries the delete label and the positive button carries not-now, so the
     * deletion dialog opens from onNegative; the positive button has no handler and just closes.
     */
    private void showDeleteAccountDialog() {
        AlertDialogFragment confirmationDialog = new AlertDialogFragment(
                requireActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, getString(StringResources.delete_account_title),
                getString(StringResources.delete_account_message), Gravity.CENTER_HORIZONTAL, DrawableResources.delete_account_icon, StringIds.dialog_accent,
                DrawableResources.delete_button_background, StringIds.delete_accent, getString(StringResources.not_now_button), getString(StringResources.delete_account_button),
                "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onNegative(View view) {
                        new DeleteAccountDialog().show(getChildFragmentManager(), "delete_account_dialog");
                    }
                }
        );
        confirmationDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Confirmation for disconnecting from the KARDIA_PRO program; once cancelSubscription emits,
     * showConnectKardiaDialog replaces the progress dialog with a disconnected notice and an
     * option to enter a code.
     */
    private void showCancelProDialog() {
        FragmentActivity activity = requireActivity();
        AlertDialogFragment dialog = new AlertDialogFragment(
                activity,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                activity.getString(StringResources.cancel_pro_title),
                activity.getString(StringResources.cancel_pro_message),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent,
                DrawableResources.dialog_button_background,
                StringIds.dialog_button_accent,
                activity.getString(StringResources.disconnect_button),
                activity.getString(StringResources.cancel_keep_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        showProgressDialog();
                        manageAccountViewModel.cancelSubscription().observe(getViewLifecycleOwner(), (planStatus) -> handleStatus(planStatus));
                    }

                    private void handleStatus(PlanStatus plan) {
                        showConnectKardiaDialog();
                    }
                });
        dialog.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * Uses the tag ProgressDialog, which dismissProgressDialog must match for the dialog to be
     * found and removed.
     */
    private void showProgressDialog() {
        ProgressDialog2.Companion.show(getChildFragmentManager(), getString(StringResources.please_wait), "ProgressDialog");
    }

    /**
     * Shows the renewal banner built from the subscription end date and exposes two buttons; both
     * hand refreshLauncher to UpSellNavigator, so returning from either screen re-requests the
     * client token through onRefreshResult.
     */
    private void showKardiaCareRenewal(PlanStatus planStatus) {
        String billingInfo = DateFormatter.ofPattern("MMM d, yyyy").format(planStatus.getSubscriptionEndsAt());
        AppUtils.showRenewalBanner(planStatus, billingInfo, dialogContainer, true);
        Button actionButton = dialogContainer.findViewById(ResourceIds.banner_action_button);
        actionButton.setText(getString(StringResources.renew_button));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                UpSellNavigator.INSTANCE.openRenewMembership(
                        requireActivity(),
                        refreshLauncher,
                        true
                );
            }
        });
        // The secondary banner button opens the general upsell flow rather than the renewal
        // screen.
        Button secondaryButton = dialogContainer.findViewById(ResourceIds.banner_secondary_button);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                UpSellNavigator.INSTANCE.startUpSell(
                        requireContext(),
                        refreshLauncher,
                        null,
                        false,
                        null,
                        0L,
                        "Your Account screen"
                );
            }
        });
    }

    /**
     * Uses the next billing date and falls back to the subscription end date when none is set,
     * then passes the formatted date and the cached currency to the confirmation screen; currency
     * is null if loadAnnualPricing has not run.
     */
    private void openUpgradeConfirmation() {
        DateTime billingDate = userProfile.getPlanStatus().getNextBillingDate();
        if (billingDate == null) {
            billingDate = userProfile.getPlanStatus().getSubscriptionEndsAt();
        }
        String billingInfo = DateFormatter.ofPattern("MMM d, yyyy").format(billingDate);
        Intent intent = new Intent(requireContext(), UpgradeMembershipConfirmationScreen.class);
        intent.putExtra(CURRENCY_KEY, currency);
        intent.putExtra(BILLING_DATE_KEY, billingInfo);
        startActivity(intent);
    }

    /**
     * Informational dialog whose positive button acts only when its label equals the
     * contact-support text, so the same dialog serves plain OK prompts and support prompts; for
     * example checkKardiaCareEligibility passes the contact-support label for premium users, and
     * tapping it opens the support page.
     */
    private void showUserStatusDialog(String title, String body, String positiveLabel, String negativeLabel) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                getActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.UPSELL_SUCCESS_IMAGE, title, body,
                Gravity.LEFT | Gravity.CENTER_VERTICAL,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, positiveLabel, negativeLabel, "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        if (positiveLabel != null && positiveLabel.equals(getString(StringResources.contact_support_button))) {
                            openSupportPage();
                        }
                    }

                    @Override
                    public void onNegative(View view) {
                    }

                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onNeutral(View view) {
                    }
                });
        dialogFragment.show(getChildFragmentManager(), "UserStatusDialog");
        // Clears the mismatch flag with postValue, which sets it asynchronously on the main
        // thread, unlike the immediate setValue in showUserIdMismatch.
        manageAccountViewModel.userMismatch.postValue(false);
    }

    /**
     * Scans the stored product list: annualPrice ends as the amount of the last product whose ID
     * contains the annual ID without higher-tier, and currency ends as the last non-null product's
     * currency. With a plain annual product and a higher-tier annual product, only the plain one
     * sets the price. A null list leaves the text and container untouched.
     */
    private void loadAnnualPricing() {
        List<Product> productList = AppPreferencesActivity.getKardiaCareSubscriptionTypes();
        float annualPrice = 0;
        if (productList != null) {
            for (Product product : productList) {
                if (product != null) {
                    if (product.getProductID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId()) && !product.getProductID().contains("higher-tier")) {
                        annualPrice = product.getAmount();
                    }
                    currency = product.getCurrency();
                }
            }
            // Fills the format with the first saving figure from the pricing helper and the annual
            // price, both formatted in the cached currency, then reveals the container.
            annualPriceView.setText(getString(
                    StringResources.annual_savings_format,
                    CarePurchase.pricing.formatSavings(currency, CarePurchase.pricing.getSubscriptionSavings().getFirst()),
                    CarePurchase.pricing.formatSavings(currency, annualPrice)));
            annualPriceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null plan is ignored so the screen waits for a real emission; otherwise listeners are
     * re-bound, which replaces rather than stacks them, and the plan and profile fields are
     * redrawn.
     */
    private void applyPlanStatus(PlanStatus plan) {
        if (plan == null) {
            Logger2.debug("Account type was null.  Waiting for new value");
            return;
        }
        bindClickListeners();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        applyAccountStatus(plan);
        refreshProfileFields();
    }

    /**
     * An empty token hides the spinner and waits for the next emission; a non-empty token rebuilds
     * the Braintree clients and requests stored nonces, whose callback fills the payment line
     * through showPaymentMethod.
     */
    private void applyBraintreeToken(String token) {
        if (TextUtils.isEmpty(token)) {
            progressView.setVisibility(View.GONE);
            Logger2.debug("Braintree token was null.  Hang on, it might still be coming in.");
            return;
        }

        initBraintree(token);
        braintreeClient.getPaymentMethodNonces(true, (List, error) -> {
            onPaymentMethodsLoaded(List, error);
        });
    }

    /**
     * After the dialog is shown the flag is reset to false right away, so when LiveData replays
     * its last value to a new observer the false value shows nothing and the dialog does not
     * reappear.
     */
    private void showUserIdMismatch(boolean isMismatch) {
        if (isMismatch) {
            AlertDialogFragment dialogFragment = new AlertDialogFragment(
                    getActivity(),
                    AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.UPSELL_SUCCESS_IMAGE, getString(StringResources.user_id_mismatch_title),
                    getString(StringResources.user_id_mismatch_message),
                    Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    AlertIconStyle.dialog_icon,
                    StringIds.dialog_accent, getString(StringResources.ok_button), "", "",
                    null);
            dialogFragment.show(getChildFragmentManager(), "UserIdDoesNotMatchDialog");
            manageAccountViewModel.userMismatch.setValue(false);
        }
    }

    /**
     * Only the string kardiaCare triggers work; resetting the value to none stops a replay from
     * rerunning the eligibility check, and other strings are ignored.
     */
    private void onProfileStatusChanged(String event) {
        switch (event) {
            case "kardiaCare":
                checkKardiaCareEligibility();
                manageAccountViewModel.userStatus.setValue("none");
                break;
        }
    }

    /**
     * Reads a deeplink from the activity's intent extras; a renew link forwards its user ID and
     * status to the view model, an upgrade link opens the confirmation screen when the upgradable
     * plan is annual, and other or undecodable links do nothing.
     */
    private void handleDeeplink(Bundle extras) {
        KardiaDeeplink link = DeeplinkRouter.INSTANCE.fromBundle(extras);
        if (link == null) {
            return;
        }

        if (link instanceof KardiaDeeplink.KcRenewSubscription) {
            KardiaDeeplink.KcRenewSubscription deeplink = (KardiaDeeplink.KcRenewSubscription) link;
            manageAccountViewModel.handleAppLink(deeplink.getUserId(), deeplink.getUserStatus());
            return;
        }

        if (link instanceof KardiaDeeplink.UpgradePremiumAccount) {
            // Reads the profile loaded in onCreateView, which is why handleDeeplink is called from
            // onActivityCreated after the view exists.
            if (!TextUtils.isEmpty(userProfile.getPlanStatus().getUpgradableToPlanID())
                    && userProfile.getPlanStatus().getUpgradableToPlanID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId())) {
                openUpgradeConfirmation();
                return;
            }
        }
    }

    /**
     * Hides the status label and date row; used where a plan has no end or billing date to show.
     */
    private void hideGraceFields() {
        statusLabelView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
    }

    /**
     * Hides the pending-review note and the payment-method line, used for plans that have no card
     * to manage.
     */
    private void hideExpiryFields() {
        pendingReviewView.setVisibility(View.GONE);
        paymentInfoView.setVisibility(View.GONE);
    }

    /**
     * Checks that the view and host activity are present and not finishing before using the child
     * fragment manager, which throws when the fragment is not attached.
     */
    private void dismissProgressDialog() {
        if (isFragmentActive()) {
            ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "ProgressDialog");
        }
    }

    /**
     * An empty email leaves the previous text in place; the account password is shown only when an
     * account exists and has a non-empty password, and the transformation method masks it on
     * screen.
     */
    private void refreshProfileFields() {
        if (!TextUtils.isEmpty(userProfile.email)) {
            emailView.setText(userProfile.email);
        }

        AccountHelper account = AccountHelper.findAccount(requireContext());
        if (account != null && !TextUtils.isEmpty(account.getPassword())) {
            syncStatusView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            syncStatusView.setText(account.getPassword());
        }
    }

    /**
     * Construction failures are logged and sent to Crashlytics instead of propagating, leaving
     * both client fields with whatever they held before.
     */
    private void initBraintree(@NonNull String token) {
        try {
            braintreeFragment = new BraintreeClient(requireContext(), token);
            braintreeClient = new PaymentMethodClient(braintreeFragment);
        } catch (Exception e) {
            Logger2.error(e, "Couldn't init the Braintree fragment!");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Clears the banner, then picks at most one banner in priority order: grace period with failed
     * auto-renewal, renewal required with an end date, then pending billing not due within 30
     * days. After that the account-type switch overrides button visibility, and the closing checks
     * can hide cancel and show annual pricing.
     */
    private void applyAccountStatus(PlanStatus plan) {
        AppUtils.setBannerVisible(false, dialogContainer);

        if (plan.getSubscriptionGracePeriodExpiresAt() != null && plan.isAutomaticSubscriptionRenewFailed()) {
            showGracePeriodState(plan);
            upgradeButton.setVisibility(View.GONE);

        } else if (plan.getSubscriptionEndsAt() != null && plan.isKardiaCareRenewalRequired()) {
            showKardiaCareRenewal(plan);
            upgradeButton.setVisibility(View.GONE);

        } else if (userProfile.isBillingPending() && !userProfile.isRenewalDueWithin(30)) {
            DateTime nextBillingDate = plan.getNextBillingDate();
            // Days from now to the next billing date decide whether the billing notice replaces
            // the upgrade button.
            int daysUntilSubscription = AppUtils.daysBetween(new DateTime(System.currentTimeMillis()), nextBillingDate);

            // With the billing date 7 days out the upgrade button hides and the notice appears; at
            // 11 days the button stays visible and no notice is shown.
            if (daysUntilSubscription <= 10) {
                upgradeButton.setVisibility(View.GONE);
                if (nextBillingDate != null) {
                    showNextBillingNotice(nextBillingDate);
                }
            } else {
                upgradeButton.setVisibility(View.VISIBLE);
            }
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
        }

        // Each case sets only the views it needs; views not touched keep their state from the
        // layout or an earlier render.
        switch (plan.getAccountType()) {
            // Shares the PPP title and billing date, then hides the cancel button and the label
            // and date row, leaving the date text set but not visible.
            case GRANDFATHER_PPP:
                applyPppStatus(plan);
                cancelButton.setVisibility(View.GONE);
                hideGraceFields();
                break;

            // A cancelled PPP plan switches the row to the end date with the ends-on label and
            // shows the warning and support button instead of upgrade and cancel.
            case PPP:
                applyPppStatus(plan);
                if (plan.isSubscriptionCancelled()) {
                    DateTime endDate = plan.getSubscriptionEndsAt();
                    if (endDate != null) {
                        String endInfo = DateFormatter.ofPattern("MMM d, yyyy").format(endDate);
                        dateView.setText(endInfo);
                    }
                    statusLabelView.setText(StringResources.ends_on_label);
                    cancelWarningView.setVisibility(View.VISIBLE);
                    contactSupportButton.setVisibility(View.VISIBLE);
                    upgradeButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
                break;

            // Shows the next billing date, replaced by the end date when cancelled; an upgrade to
            // an annual plan then restores the next-billing label, cancel and upgrade buttons and
            // shows the annual price, though the date text stays as last set.
            case KARDIA_CARE:
                titleView.setText(StringResources.kardia_care_title);
                iconView.setVisibility(View.VISIBLE);
                statusLabelView.setText(StringResources.next_billing_label);
                DateTime renewalDate = plan.getNextBillingDate();
                if (renewalDate != null) {
                    String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(renewalDate);
                    dateView.setText(renewalInfo);
                }
                if (plan.isSubscriptionCancelled()) {
                    DateTime endDate = plan.getSubscriptionEndsAt();
                    if (endDate != null) {
                        String endInfo = DateFormatter.ofPattern("MMM d, yyyy").format(endDate);
                        dateView.setText(endInfo);
                    }
                    statusLabelView.setText(StringResources.ends_on_label);
                    cancelWarningView.setVisibility(View.VISIBLE);
                    contactSupportButton.setVisibility(View.VISIBLE);
                    upgradeButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(plan.getUpgradedToPlanID())
                        && plan.getUpgradedToPlanID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId())) {
                    // Picks any product whose ID contains the annual ID; unlike loadAnnualPricing
                    // this filter does not exclude higher-tier IDs.
                    Product plus = AppPreferencesActivity.getKardiaCareSubscriptionTypes().stream().filter(
                            product -> hasAnnualProduct(product)
                    ).findAny().get();
                    statusLabelView.setText(StringResources.next_billing_label);
                    cancelWarningView.setVisibility(View.GONE);
                    contactSupportButton.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    priceView.setText(getString(
                            StringResources.upgraded_price_format,
                            CarePurchase.pricing.formatSavingsNote(plus.getCurrency(), plus.getAmount()))
                    );

                    priceView.setVisibility(View.VISIBLE);
                }
                break;

            // Uses the program end date with its own badge and feature card; a cancelled plan
            // hides the pending-review and payment lines and offers support instead of upgrade,
            // and cancel is hidden either way.
            case KARDIA_CARE_PLUS:
                titleView.setText(StringResources.kardia_care_plus_title);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableResources.kardia_care_plus_badge));
                statusLabelView.setText(StringResources.program_ends_label);
                kardiaCarePlusCard.setVisibility(View.VISIBLE);
                renewalDate = plan.getProgramEndsAt();
                if (renewalDate != null) {
                    String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(renewalDate);
                    dateView.setText(renewalInfo);
                }
                if (plan.isSubscriptionCancelled()) {
                    hideExpiryFields();
                    upgradeButton.setVisibility(View.GONE);
                    contactSupportButton.setVisibility(View.VISIBLE);
                }

                cancelButton.setVisibility(View.GONE);
                break;

            // Shows the next billing date, or the end date with the ends-on label once cancelled,
            // and hides the feature card shown for KARDIA_CARE_PLUS.
            case KARDIA_CARE_PLUS_HIGHER_TIER:
                titleView.setText(StringResources.higher_tier_title);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableResources.higher_tier_badge));
                statusLabelView.setText(StringResources.next_billing_label);
                DateTime nextBillingDate = plan.getNextBillingDate();
                if (nextBillingDate != null) {
                    String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(nextBillingDate);
                    dateView.setText(renewalInfo);
                }
                if (plan.isSubscriptionCancelled()) {
                    DateTime endDate = plan.getSubscriptionEndsAt();
                    if (endDate != null) {
                        String endInfo = DateFormatter.ofPattern("MMM d, yyyy").format(endDate);
                        dateView.setText(endInfo);
                    }
                    statusLabelView.setText(StringResources.ends_on_label);
                    contactSupportButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.GONE);
                }
                kardiaCarePlusCard.setVisibility(View.GONE);
                break;

            // Without an end date the label and date row are hidden; otherwise the expiry date is
            // shown. In both cases payment actions are hidden and only support remains.
            case NITERRA:
                titleView.setText(StringResources.kardia_care_plus_title);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableResources.niterra_badge));
                renewalDate = plan.getSubscriptionEndsAt();
                if (renewalDate == null) {
                    hideGraceFields();
                } else {
                    statusLabelView.setText(StringResources.expires_on_label);
                    String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(renewalDate);
                    dateView.setText(renewalInfo);
                }

                hideExpiryFields();
                upgradeButton.setVisibility(View.GONE);
                contactSupportButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                kardiaCarePlusCard.setVisibility(View.GONE);
                break;
            // The cancel (disconnect) button appears only when disconnect is allowed and the plan
            // is not already cancelled; otherwise payment lines hide and support is offered.
            case KARDIA_PRO:
                kardiaProCard.setVisibility(View.VISIBLE);
                if (plan.getTeamName() != null) {
                    teamNameView.setText(plan.getTeamName());
                }
                titleView.setText(StringResources.kardia_pro_title);
                statusLabelView.setText(StringResources.program_ends_label);
                renewalDate = plan.getProgramEndsAt();
                if (renewalDate != null) {
                    String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(renewalDate);
                    dateView.setText(renewalInfo);
                }
                if (plan.getConnectionDisconnectAllowed() && !plan.isSubscriptionCancelled()) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    hideExpiryFields();
                    contactSupportButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.GONE);
                }
                break;

            case BASIC:
                basicCard.setVisibility(View.VISIBLE);
                kardiaCareCard.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                break;

            // Other account types leave the views as the banner step left them and only log.
            default:
                Logger2.debug("Account type %s not relevant. Should exit.", plan.getAccountType());
                break;
        }

        // Runs after the switch, so a pending renewal hides cancel even for types whose case made
        // it visible.
        if (plan.isKardiaCareRenewalRequired()) {
            cancelButton.setVisibility(View.GONE);
        }

        // Annual pricing is shown only when the plan can be upgraded to an ID containing the
        // annual ID; otherwise the container is hidden.
        if (!TextUtils.isEmpty(plan.getUpgradableToPlanID())
                && plan.getUpgradableToPlanID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId())) {
            loadAnnualPricing();
        } else {
            annualPriceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both PPP cases: title, next-billing label and the formatted next billing date when
     * one exists.
     */
    private void applyPppStatus(PlanStatus plan) {
        titleView.setText(StringResources.ppp_title);
        statusLabelView.setText(StringResources.next_billing_label);
        DateTime renewalDate = plan.getNextBillingDate();
        if (renewalDate != null) {
            String renewalInfo = DateFormatter.ofPattern("MMM d, yyyy").format(renewalDate);
            dateView.setText(renewalInfo);
        }
    }

    /**
     * Any exception while checking is treated as inactive.
     */
    private boolean isFragmentActive() {
        try {
            return getView() != null && getActivity() != null && !getActivity().isFinishing();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a cancellation result dialog on the parent fragment manager; its OK button finishes
     * the host activity, so a confirmed cancel ends this screen.
     */
    private void showErrorAndFinish(PlanStatus plan) {
        FragmentActivity context = requireActivity();
        showProgressDialog();
        AlertDialogFragment dialog = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW, context.getString(StringResources.cancel_kardia_care_result_title),
                context.getString(StringResources.cancel_kardia_care_result_message),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, context.getString(StringResources.ok_button), "", "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        requireActivity().finish();
                    }
                });
        dialog.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * The error is not examined; a failed call that yields a null list shows the no-payment-method
     * state in showPaymentMethod.
     */
    private void onPaymentMethodsLoaded(List paymentMethods, Exception error) {
        showPaymentMethod(paymentMethods);
    }

    /**
     * True when the product ID contains the annual payment ID; used to pick the upgraded annual
     * product in applyAccountStatus.
     */
    private static boolean hasAnnualProduct(Product product) {
        return product.getProductID().contains(CarePurchase.PaymentType.PAYMENT_ANNUAL.getId());
    }

    /**
     * Disposes the refresh subscription after a failure so it is not kept after its single result.
     */
    private void onRefreshError(Throwable e) throws Exception {
        subscriptionDisposable.dispose();
        Logger2.error(e, "DiaryFragment: refreshUI:- ");
    }

    /**
     * On RESULT_OK, shows progress and runs the status refresh, observing on the main thread so
     * refreshUI can touch views; other result codes leave the screen as it is.
     */
    private void onConnectResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showProgressDialog();
            subscriptionDisposable = mainViewModel.refreshStatus().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    () -> WebServiceRegistry.this.refreshUI(),
                    (e) -> onRefreshError(e));
        }
    }

    /**
     * Acts only on RESULT_OK with data whose redeem flag is true and while attached; it reloads
     * the stored profile and shows a success snackbar, using the plus message for KARDIA_CARE_PLUS
     * and the standard one otherwise. The host activity must be a BaseActivity for the cast to
     * succeed.
     */
    private void onRedeemResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            boolean connectionSuccess = result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false);
            if ((connectionSuccess == true) && (getActivity() != null)) {
                UserProfile profile = new UserProfile().load2();
                if (profile.isKardiaCarePlus()) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableResources.success_icon);
                    activity.showSnackBarWithIcon(drawable, getString(StringResources.code_redeemed_plus_message), null);

                } else {
                    if (profile.isKardiaCare()) {
                        // Only the KARDIA_CARE branch passes this fixed setting value to the main
                        // view model.
                        mainViewModel.subscribeNewUserSetting(9);
                    }
                    BaseActivity activity = (BaseActivity) getActivity();
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), DrawableResources.success_icon);
                    activity.showSnackBarWithIcon(drawable, getString(StringResources.code_redeemed_message), null);
                }
            }

        }
    }

    /**
     * Ignores the result code and returns RESULT_OK with the delete-initiated flag to the host
     * activity's caller, then finishes.
     */
    private void onCloseResult(ActivityResult result) {
        Intent intent = new Intent();
        intent.putExtra(ACCOUNT_DELETE_INITIATED_KEY, true);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    /**
     * Reloads the stored profile and re-renders when the activity is not finishing;
     * requireActivity throws when detached, and that path is caught, logged and the subscription
     * disposed.
     */
    private void refreshUI() throws Exception {
        try {
            requireActivity();
            if (!requireActivity().isFinishing()) {
                UserProfile userProfile = UserProfile.load();
                applyProfile(userProfile);
                subscriptionDisposable.dispose();
            }
        } catch (Exception e) {
            Logger2.error(e, "DiaryFragment: refreshUI:- ");
            subscriptionDisposable.dispose();
        }
    }

    /**
     * Fetches the profile again and shows a payment-updated snackbar; the host activity must be a
     * BaseActivity for the cast to succeed.
     */
    private void onDelayedPaymentSuccess() {
        profileViewModel.fetchUserProfile();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showSnackBarPositive(getString(StringResources.payment_updated_message), null, null);
    }

    private void onDelayedPaymentCancel() {
        profileViewModel.fetchUserProfile();
    }

    /**
     * Any result from the renewal or upsell screens re-requests the client token and shows the
     * spinner while hiding the banner until the next plan status emission draws it again.
     */
    private void onRefreshResult(ActivityResult result) {
        manageAccountViewModel.refreshClientToken();
        progressView.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Dismisses the cancel-button progress dialog; a non-empty URL means cancellation happens on a
     * web page, otherwise the dialog is chosen from the current plan's account type, and a missing
     * plan is logged and reported instead of shown.
     */
    private void onWebViewData(WebViewData webViewData) {
        dismissProgressDialog();
        if(null != webViewData && !webViewData.getUrl().isEmpty()){
            showWebViewDialog(webViewData);
        } else {
            PlanStatus planStatus = manageAccountViewModel.getCurrentPlanStatus();
            if (planStatus == null) {
                Logger2.warn("During cancel Membership plan status is null");
                ErrorReporter.INSTANCE.logError("During cancel Membership plan status is null");
            } else {
                switch (planStatus.getAccountType()) {
                    case KARDIA_CARE:
                        showCancelKardiaCareDialog();
                        break;
                    case KARDIA_PRO:
                        showCancelProDialog();
                        break;
                    case PPP:
                        showCancelPppDialog();
                        break;
                    case KARDIA_CARE_PLUS_HIGHER_TIER:
                        showHigherTierCancelDialog();
                        break;
                    default:
                        Logger2.info("Nothing to cancel for %s", planStatus.getAccountType());
                }
            }
        }
    }

    /**
     * Shows a tooltip anchored to the basic-plan card.
     */
    private void showMembershipPrompt() {
        TooltipController controller = new TooltipController();
        controller.showTooltip(this, basicCard);
    }

    /**
     * Checks network validation before starting the cancellation flow and shows the shared
     * network-error dialog when offline.
     */
    private void openMembershipOptions() {
        boolean isConnected = AliveECGApp.isNetworkValidated();
        if (isConnected) {
            showCancellationFlow();
        } else {
            AppDialogs.showNetworkError(requireActivity());
        }
    }

    /**
     * Opens a fixed support request form through AppUtils; also reached from the status dialog's
     * contact-support button.
     */
    private void openSupportPage() {
        String url = "https://helpdesk.example/hc/en-us/requests/new?ticket_form_id=360000043187";
        AppUtils.openUrl(requireContext(), url);
    }

    /**
     * Dismisses progress even when the profile is null, then renders from the profile's own plan
     * status rather than the view model's plan LiveData.
     */
    private void applyProfile(UserProfile userProfile) {
        dismissProgressDialog();
        if (userProfile == null) {
            Logger2.debug("Profile was null. Waiting for load");
            return;
        }
        this.userProfile = userProfile;
        applyAccountStatus(userProfile.getPlanStatus());
        refreshProfileFields();
    }

    /**
     * Result dialog after a PPP cancel; the plan value is not read and OK finishes the host
     * activity.
     */
    private void showAccountError(PlanStatus plan) {
        FragmentActivity context = requireActivity();
        dismissProgressDialog();
        AlertDialogFragment dialog = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                context.getString(StringResources.cancel_ppp_result_title),
                context.getString(StringResources.cancel_ppp_result_message),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent,
                context.getString(StringResources.ok_button), "", "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        requireActivity().finish();
                    }
                });
        dialog.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * Records that the dialog came from this screen, joins the two disconnected texts with a
     * newline, and offers OK or entering a code; the code screen is started with plain
     * startActivity, so onRedeemResult does not run for it, unlike connectButton.
     */
    private void showConnectKardiaDialog() {
        dismissProgressDialog();
        AppPreferencesActivity.setDialogShownFromManageAccount(true);
        String noteString = getString(StringResources.pro_disconnected_message) + "\n" + getString(StringResources.pro_disconnected_note);
        AlertDialogFragment dialog = new AlertDialogFragment(
                requireActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, getString(StringResources.pro_disconnected_title),
                noteString,
                Gravity.CENTER, AlertIconStyle.dialog_icon,
                StringIds.dialog_accent,
                DrawableResources.dialog_button_background, StringIds.dialog_button_accent, getString(StringResources.ok_button), getString(StringResources.enter_code_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        super.onPositive(view);
                    }

                    @Override
                    public void onNegative(View view) {
                        super.onNegative(view);
                        startActivity(new Intent(requireContext(), KardiaConnectCodeActivity.class));
                    }
                }
        );
        dialog.show(getChildFragmentManager(), "MODAL");
    }

    /**
     * Called from applyPlanStatus on each plan emission; setOnClickListener replaces the previous
     * listener, so repeated calls do not stack handlers.
     */
    private void bindClickListeners() {
        connectButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                Intent intent = new Intent(requireActivity(), KardiaConnectCodeActivity.class);
                // Launched through connectCodeLauncher so the redeem result reaches
                // onRedeemResult.
                connectCodeLauncher.launch(intent);
            }
        });

        upgradeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                Intent intent = new Intent(requireActivity(), ScreenManagePaymentActivity.class);
                // Uses the request-code API so onActivityResult sees REQUEST_PAYMENT and refreshes
                // the payment line on return.
                WebServiceRegistry.this.startActivityForResult(intent, REQUEST_PAYMENT);
            }
        });

        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                // Offline taps show a short toast with the application context and stop before any
                // progress dialog appears.
                boolean isConnected = AliveECGApp.isNetworkValidated();
                if (!isConnected) {
                    Context context = AliveECGApp.getInstance().getApplicationContext();
                    Toast.makeText(context, StringResources.no_network_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The progress dialog stays up until the view model emits web view data and
                // onWebViewData dismisses it.
                showProgressDialog();
                manageAccountViewModel.fetchCancellationData();
            }
        });

        helpButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                UpSellNavigator.INSTANCE.openUpSellFromSource(
                        requireContext(),
                        "Your Account screen"
                );
            }
        });

        featureButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                Intent intent = new Intent(requireActivity(), KardiaPlusFeatureActivity.class);
                WebServiceRegistry.this.startActivity(intent);
            }
        });

        contactSupportButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                openSupportPage();
            }
        });
    }

    /**
     * Checks run in order and the first match wins: connected, then cancellable items, then an
     * already cancelled subscription, then the NITERRA plan, with a plain informational dialog as
     * the fallback.
     */
    private void showCancellationFlow() {
        userProfile.getPlanStatus();
        boolean isConnected = manageAccountViewModel.isConnected();
        boolean hasProduct = manageAccountViewModel.hasCancellableItems();
        if (isConnected) {
            showPendingReviewDialog(getString(StringResources.pending_review_title));

        } else if (hasProduct) {
            showPendingReviewDialog(getString(StringResources.pending_items_title));

        } else if (userProfile.getPlanStatus() != null && userProfile.getPlanStatus().isSubscriptionCancelled()) {
            showDeleteAccountDialog();

        } else if (userProfile.isNiterraPlan()) {
            showDeleteAccountConfirm();

        } else {
            showCancelSubscriptionDialog();

        }
    }

    /**
     * Unlike the other banners this one makes the container visible itself and fills banner_text
     * directly, with the date wrapped in bold HTML inside the notice format.
     */
    private void showNextBillingNotice(DateTime billingDate) {
        String billingInfo = DateFormatter.ofPattern("MMM d, yyyy").format(billingDate);
        String styledInfo = ViewUtils.INSTANCE.toBoldHtml(billingInfo);
        dialogContainer.setVisibility(View.VISIBLE);
        TextView renewalView = dialogContainer.findViewById(ResourceIds.banner_text);
        Button actionButton = dialogContainer.findViewById(ResourceIds.banner_action_button);
        renewalView.setText(AppUtils.fromHtml(getString(
                StringResources.billing_notice_format,
                styledInfo,
                getString(StringResources.billing_notice_action)))
        );
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                AnalyticsTracker.trackUpdatePaymentTapped();
                Intent intent = new Intent(requireActivity(), ScreenManagePaymentActivity.class);
                WebServiceRegistry.this.startActivityForResult(intent, REQUEST_PAYMENT);
            }
        });
    }

    /**
     * The body depends on the stored profile's aiv2 flag; the positive button keeps the plan and
     * dismisses, while the negative button confirms and opens the in-app web page with the URL and
     * JWT through inAppWebLauncher, whose RESULT_OK refreshes plan status.
     */
    private void showWebViewDialog(WebViewData webViewData) {
        StringBuilder bodyBuilder = new StringBuilder();
        if (UserProfile.load().aiv2) {
            String iapInfo = getString(StringResources.web_cancel_message_aiv2, AppUtils.getCancelMessageArgument());
            bodyBuilder.append(iapInfo);
        } else {
            String iapInfo = getString(StringResources.web_cancel_message);
            bodyBuilder.append(iapInfo);
        }

        String noteString = getString(StringResources.web_cancel_title);
        FragmentActivity context = requireActivity();
        webViewDialog = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW, noteString, bodyBuilder.toString(),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, DrawableResources.dialog_button_background, StringIds.dialog_button_accent, context.getString(StringResources.cancel_keep_button),
                context.getString(StringResources.cancel_confirm_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        webViewDialog.dismiss();
                    }

                    @Override
                    public void onNegative(View view) {
                        // Re-checks the data inside the listener because the dialog can outlive
                        // the call that created it.
                        if(null != webViewData && !webViewData.getUrl().isEmpty()){
                            Intent intent = new Intent(AliveECGApp.getAppContext(), InAppMessagingWebViewActivity.class);
                            intent.putExtra("url", webViewData.getUrl());
                            intent.putExtra("jwtToken", webViewData.getJwt());
                            inAppWebLauncher.launch(intent);
                        }
                    }
                });
        webViewDialog.show(getParentFragmentManager(), "MODAL");
    }

    /**
     * Informational dialog titled with the account type's name, with a single OK and an empty
     * listener.
     */
    private void showCancelSubscriptionDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment(
                requireActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
                getString(StringResources.cancel_subscription_title_format, getString(userProfile.getAccountTypeResId())),
                getString(StringResources.cancel_subscription_message),
                Gravity.START, AlertIconStyle.dialog_icon,
                StringIds.dialog_accent, DrawableResources.dialog_button_background, StringIds.dialog_button_accent,
                getString(StringResources.ok_button),  "", "",
                new AlertDialogFragment.AlertDialogListener() {
        });
        dialog.show(getChildFragmentManager(), "cancel_subscription_dialog");
    }

    /**
     * Here the delete action is the positive button, the reverse of showDeleteAccountDialog, so
     * the deletion dialog opens from onPositive.
     */
    private void showDeleteAccountConfirm() {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(
                requireActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, getString(StringResources.cancel_subscription_title_format, getString(userProfile.getAccountTypeResId())),
                getString(StringResources.delete_account_confirm_message),
                Gravity.START,
                AlertIconStyle.dialog_icon_secondary,
                StringIds.dialog_accent, DrawableResources.dialog_button_background, StringIds.dialog_button_accent, getString(StringResources.delete_account_button),
                getString(StringResources.not_now_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        new DeleteAccountDialog().show(getChildFragmentManager(), "delete_account_dialog");
                    }
                });
        dialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Confirming cancels the higher-tier plan, and the result only dismisses progress; the screen
     * redraws on the next plan status emission.
     */
    private void showHigherTierCancelDialog() {
        FragmentActivity context = requireActivity();
        AlertDialogFragment dialog = new AlertDialogFragment(
                context,
                AlertDialogFragment.ErrorDialogStyle.STANDARD, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG, context.getString(StringResources.cancel_higher_tier_title),
                context.getString(StringResources.cancel_higher_tier_message),
                Gravity.CENTER,
                AlertIconStyle.dialog_icon_secondary,
                StringIds.dialog_accent, DrawableResources.dialog_button_background, StringIds.dialog_button_accent, context.getString(StringResources.cancel_higher_tier_button),
                context.getString(StringResources.cancel_keep_button), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        showProgressDialog();
                        manageAccountViewModel.cancelSubscription().observe(getViewLifecycleOwner(), (planStatus) -> handleStatus(planStatus));
                    }

                    private void handleStatus(PlanStatus plan) {
                        dismissProgressDialog();
                    }
                });
        dialog.show(getParentFragmentManager(), "KardiaCarePlusHigherTier");
    }

    /**
     * KARDIA_CARE users not due for renewal within 30 days get an OK status dialog; premium or
     * plus users get a support prompt; basic users get the membership tooltip 300 ms later, posted
     * on the basic card so it runs on the UI thread.
     */
    public void checkKardiaCareEligibility() {
        if (userProfile.isKardiaCare()) {
            if (!userProfile.isRenewalDueWithin(30)) {
                showUserStatusDialog(getString(StringResources.kardia_care_status_title), getString(StringResources.kardia_care_status_message), getString(StringResources.ok_button), "");
            }
        } else if (userProfile.isPremiumTier() || userProfile.isKardiaCarePlus()) {
            showUserStatusDialog(getString(StringResources.upgrade_status_title), getString(StringResources.upgrade_status_message), getString(StringResources.contact_support_button), getString(StringResources.status_dismiss_button));

        } else if (userProfile.isBasic()) {
            basicCard.postDelayed(() -> showMembershipPrompt(), 300);
        }
    }

    /**
     * Resets the prompt flag right after showing so a LiveData replay does not show the dialog
     * again, then asks the main view model for a fixed setting ID.
     */
    public void showWelcomeDialog(boolean show) {
        if (show) {
            new OnboardingCodeDialog().show(getChildFragmentManager(), "WelcomeToKC");
            mainViewModel.showPromptA.setValue(false);
            mainViewModel.fetchSettingById(9);
        }
    }

    /**
     * Handles any launch deeplink first, then attaches observers with the view lifecycle owner; it
     * relies on onCreateView having already assigned the view models.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            handleDeeplink(getActivity().getIntent().getExtras());
        }
        manageAccountViewModel.getClientTokenLiveData().observe(
                getViewLifecycleOwner(), (token) -> applyBraintreeToken(token)
        );
        manageAccountViewModel.getPlanStatusLiveData().observe(
                getViewLifecycleOwner(), (plan) -> applyPlanStatus(plan)
        );
        manageAccountViewModel.userMismatch.observe(
                getViewLifecycleOwner(), (isMismatch) -> showUserIdMismatch(isMismatch)
        );
        manageAccountViewModel.userStatus.observe(
                getViewLifecycleOwner(), (event) -> onProfileStatusChanged(event)
        );
        mainViewModel.showPromptA.observe(
                getViewLifecycleOwner(), (show) -> showWelcomeDialog(show)
        );
    }


    /**
     * The three checks are independent: REQUEST_PAYMENT refreshes the token and clears the payment
     * line, RESULT_OK from any request schedules the success snackbar and profile fetch 500 ms
     * later, and a result code of -2 schedules a plain profile fetch after the same delay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_PAYMENT) {
            manageAccountViewModel.refreshClientToken();
            progressView.setVisibility(View.VISIBLE);
            paymentInfoView.setText(null);
        }
        if (resultCode == Activity.RESULT_OK) {
            // The no-argument Handler uses the current thread's looper, which is the main thread
            // here.
            new Handler().postDelayed(
                    () -> WebServiceRegistry.this.onDelayedPaymentSuccess(),
                    REQUEST_DELAY);
        }
        if (resultCode == -2) {
            new Handler().postDelayed(
                    () -> WebServiceRegistry.this.onDelayedPaymentCancel(),
                    REQUEST_DELAY);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflates the layout, binds every view field, obtains activity-scoped view models so state is
     * shared with the host activity, and wires the buttons and observers that do not depend on
     * plan status.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.fragment_manage_account, container, false);
        titleView = root.findViewById(ResourceIds.plan_title);
        iconView = root.findViewById(ResourceIds.plan_icon);
        kardiaCareCard = root.findViewById(ResourceIds.kardia_care_card);
        basicCard = root.findViewById(ResourceIds.basic_card);
        helpButton = root.findViewById(ResourceIds.help_button);
        kardiaProCard = root.findViewById(ResourceIds.kardia_pro_layout);
        teamNameView = root.findViewById(ResourceIds.team_name);
        connectButton = root.findViewById(ResourceIds.connect_button);
        statusLabelView = root.findViewById(ResourceIds.status_label);
        dateView = root.findViewById(ResourceIds.status_date);
        priceView = root.findViewById(ResourceIds.upgrade_price);
        paymentInfoView = root.findViewById(ResourceIds.payment_info);
        emailView = root.findViewById(ResourceIds.email);
        syncStatusView = root.findViewById(ResourceIds.sync_status);
        kardiaCarePlusCard = root.findViewById(ResourceIds.kardia_care_plus_card);
        featureButton = root.findViewById(ResourceIds.feature_button);
        upgradeButton = root.findViewById(ResourceIds.update_payment_button);
        cancelButton = root.findViewById(ResourceIds.cancel_button);
        progressView = root.findViewById(ResourceIds.progress);
        dialogContainer = root.findViewById(ResourceIds.banner_layout);
        cancelWarningView = root.findViewById(ResourceIds.cancel_warning);
        contactSupportButton = root.findViewById(ResourceIds.contact_support_button);
        pendingReviewView = root.findViewById(ResourceIds.pending_review);
        annualPriceView = root.findViewById(ResourceIds.annual_price);
        annualPriceContainer = root.findViewById(ResourceIds.annual_price_layout);

        profileViewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
        // Registered before the local profile is loaded on the next line, but LiveData delivers
        // only once the owner is started, so an emitted profile later replaces the stored one.
        profileViewModel.getProfileLiveData().observe(this.getViewLifecycleOwner(), (userProfile) -> applyProfile(userProfile));
        userProfile = new UserProfile().load2();
        root.findViewById(ResourceIds.back_button).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                requireActivity().finish();
            }
        });

        // ViewModelProvider with the activity returns the same instances other fragments of that
        // activity get.
        manageAccountViewModel = new ViewModelProvider(requireActivity()).get(ManageAccountViewModel.class);
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        // Registered here, before the fragment is started, as AndroidX requires for result
        // launchers.
        refreshLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> WebServiceRegistry.this.onRefreshResult(result));
        root.findViewById(ResourceIds.manage_membership_button).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                openMembershipOptions();
            }
        });
        root.findViewById(ResourceIds.upgrade_annual_button).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(@NonNull View view) {
                openUpgradeConfirmation();
            }
        });
        // Web view data arrives after the cancel button calls fetchCancellationData and decides
        // between the web and in-app cancel dialogs.
        manageAccountViewModel.getWebViewDataLiveData().observe(getViewLifecycleOwner(),
                webViewData -> WebServiceRegistry.this.onWebViewData(webViewData));
        return root;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requests fresh plan status each time the screen resumes, which re-renders through the plan
     * LiveData and applyPlanStatus.
     */
    @Override
    public void onResume() {
        super.onResume();
        manageAccountViewModel.refreshPlanStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clears the payment line first, so with no default card it stays blank; a null or empty list
     * switches the upgrade button to the add-payment label. The spinner hides at the end of every
     * path.
     */
    public void showPaymentMethod(List<PaymentMethodNonce> paymentMethods) {
        paymentInfoView.setText("");
        if ((paymentMethods == null) || (paymentMethods.isEmpty())) {
            upgradeButton.setText(StringResources.add_payment_button);
            paymentInfoView.setText(StringResources.no_payment_method_message);
        } else {
            // Every stored method is expected to be a card; show the first one flagged as default.
            for (PaymentMethodNonce methodNonce : paymentMethods) {
                CardNonce cardNonce = (CardNonce) methodNonce;
                if (cardNonce.isDefault()) {
                    // Text is built from the card type and the last two digits of the default
                    // card.
                    String cardInfo = paymentInfoView.getContext().getString(StringResources.card_info_format, cardNonce.getCardType(), cardNonce.getLastTwo());
                    paymentInfoView.setText(cardInfo);
                    // Fired only when a default card was found and displayed.
                    AnalyticsTracker.trackUpdatePaymentSuccess();
                    break;
                }
            }
        }
        progressView.setVisibility(View.GONE);
    }
}
