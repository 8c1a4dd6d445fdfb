/*
 * Presents the KardiaCare upsell screen and sends the user either to purchase or to code
 * redemption, reporting the outcome to the caller through the activity result. onCreate inflates
 * the binding, reads the extras, binds plan, country and profile texts from the stored
 * UserProfile, and wires the buttons. It then observes PurchaseKCPlanViewModel's product list and
 * asks it to load subscription types. Each product update calls bindProducts, which works out the
 * monthly and annual prices and a currency symbol and writes the price text for the resolved card
 * type. Successful purchase and connect-code results finish this activity and pass on their flags.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.upsell;

import app.util2.ClickListener;
import app.util2.UpSellNavigator;

import databinding.UpSellBinding;

import app.activityresult.PassThroughIntentContract;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.CardTypeResolver;
import analytics.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger2;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.ProviderType;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase;
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel;
import com.evdabex.data.models.Product;

import java.util.Currency;
import java.util.List;

public class UpSellActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. The screen name is later sent with the upsell-closed
     * analytics event when a purchase starts.
     */
    public static String screenNameExtra = "Screen_Name";

    public static String isFromInstantAnalysisExtra = "is_from_instant_analysis_screen";

    private String screenName;
    private UpSellBinding binding;
    private Button topUpButton, bottomUpButton;
    private Button kardiaConnectButton;
    private ImageView closeImage, heroImage;
    private TextView titleView, subtitleView, headerView, benefitOneView, benefitTwoView, benefitThreeView;
    private Group trialGroup, accountGroup, priceGroup;

    private PurchaseKCPlanViewModel planViewModel;
    private MainActivityViewModel mainViewModel;
    private boolean fromInstantAnalysis = false;

    /**
     * Both launchers are registered as field initializers, before the activity is created, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new PassThroughIntentContract(), this::onPurchaseResult);
    ActivityResultLauncher<Intent> kardiaConnectLauncher = registerForActivityResult(new PassThroughIntentContract(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result whose data carries KC_CODE_REDEEMED_SUCCESS as true acts;
                    // any other result leaves this screen open.
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            if (result.getData().getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                                // When opened from instant analysis, the redeemed flag is passed
                                // back in the result without a broadcast. Otherwise a
                                // transaction_success_upsell local broadcast is sent and the
                                // result carries no data.
                                if (fromInstantAnalysis) {
                                    Intent intent = new Intent();
                                    intent.putExtra("KC_CODE_REDEEMED_SUCCESS", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                                sendTransactionSuccessBroadcast();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            });

    /**
     * Loads a fresh UserProfile via load2 and adjusts views from it. Later checks can undo earlier
     * ones: for example, a promotion-eligible profile in "au" first shows accountGroup and then
     * hides it again.
     */
    private void bindPlanDetails() {
        UserProfile profile = new UserProfile().load2();
        String countryCode = profile.country;

        if (profile.getPlanStatus() != null && profile.getPlanStatus().isSubscriptionPromotionEligible()) {
            accountGroup.setVisibility(View.VISIBLE);

            if (AppUtils.isTitleOverrideEnabled()) {
                titleView.setText(getString(StringResources.upsellTitleOverride));
            }

            // The subtitle is chosen in three steps, each able to replace the one before. First
            // comes the annual promotion with credits and plan price, then the AIV2 text when the
            // card summary is AIV2, and finally the same AIV2 text for cardiac technicians
            // whatever the card type.
            String annualPricePromotedContent = getString(StringResources.upsellAnnualPromotion, planViewModel.getMaxAnnualCredits(profile), AppUtils.getPlanPrice());

            String annualPricePromotedContentAIV2 = annualPricePromotedContent;

            if (CardTypeResolver.INSTANCE.getCardTypeSummary() == CardTypeResolver.CardType.AIV2) {
                annualPricePromotedContentAIV2 = getString(StringResources.upsellAnnualPromotionAiv2, AppUtils.getPlanPrice());
            }

            String annualPricePromotedContentStats = annualPricePromotedContentAIV2;

            if (!TextUtils.isEmpty(profile.getClinicianType()) && profile.getClinicianType().equals(ProviderType.CARDIAC_TECHNICIAN.getType())) {
                annualPricePromotedContentStats = getString(StringResources.upsellAnnualPromotionAiv2, AppUtils.getPlanPrice());
            }

            subtitleView.setText(annualPricePromotedContentStats);
        } else {
            accountGroup.setVisibility(View.GONE);
        }

        if ("au".equalsIgnoreCase(countryCode)) {
            accountGroup.setVisibility(View.GONE);
        }

        // Any country other than "us", a null country included, hides the price group and swaps in
        // the international header and benefit texts.
        if (!"us".equalsIgnoreCase(countryCode)) {
            priceGroup.setVisibility(View.GONE);

            headerView.setText(getString(StringResources.upsellHeaderIntl));
            benefitOneView.setText(getString(StringResources.upsellBenefitOneIntl));
            benefitTwoView.setText(getString(StringResources.upsellBenefitTwoIntl));
            benefitThreeView.setText(getString(StringResources.upsellBenefitThreeIntl));
        }

        if (profile.previouslyHadKardiacare) {
            trialGroup.setVisibility(View.GONE);
        }

        if (!profile.ekgAndBpInsights) {
            binding.featureRow.setVisibility(View.GONE);
        }

        // The Welnonia views are only ever made visible here, so when the offer is off their
        // layout visibility applies.
        if (AppPreferencesActivity.isWelnoniaOfferEnabled()) {
            binding.welnoniaTitle.setVisibility(View.VISIBLE);
            binding.welnoniaButton.setVisibility(View.VISIBLE);
            binding.welnoniaTitle.setText(AppUtils.formatText(getString(StringResources.welnoniaTitle, AppUtils.getPlanDuration())));
            binding.welnoniaDescription.setText(getString(StringResources.welnoniaDescription, AppUtils.getPlanPrice(), AppUtils.getPlanDuration()));
        }
    }

    /**
     * Must run before bindPlanDetails and setClickListeners, which both use these fields.
     */
    private void findViews() {
        topUpButton = findViewById(ResourceIds.upsellTopButton);
        bottomUpButton = findViewById(ResourceIds.upsellBottomButton);
        closeImage = findViewById(ResourceIds.backButton);

        heroImage = findViewById(ResourceIds.upsellHeroImage);
        titleView = findViewById(ResourceIds.upsellTitle);
        subtitleView = findViewById(ResourceIds.upsellSubtitle);
        benefitOneView = findViewById(ResourceIds.upsellBenefitOne);
        benefitTwoView = findViewById(ResourceIds.upsellBenefitTwo);
        benefitThreeView = findViewById(ResourceIds.upsellBenefitThree);

        headerView = findViewById(ResourceIds.upsellHeader);

        trialGroup = findViewById(ResourceIds.upsellTrialGroup);
        accountGroup = findViewById(ResourceIds.upsellAccountGroup);
        priceGroup = findViewById(ResourceIds.upsellPriceGroup);

        kardiaConnectButton = findViewById(ResourceIds.kardiaConnectButton);
    }

    /**
     * Only RESULT_OK finishes this screen; a cancelled purchase leaves the upsell showing. The EKG
     * storage pop-up flag is forwarded in the result intent.
     */
    private void onPurchaseResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {

            if (result.getData() != null && result.getData().getBooleanExtra("isPopUpNeededForEkgStorage", false)) {
                Intent intent = new Intent();
                intent.putExtra("isPopUpNeededForEkgStorage", true);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    private void sendTransactionSuccessBroadcast() {
        Intent intent = new Intent("transaction_success_upsell");
        intent.putExtra("transaction_success_upsell", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The top and bottom buttons start the same purchase and differ only in the origin label sent
     * to analytics.
     */
    private void setClickListeners() {
        topUpButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                startPurchase("Top");
            }
        });
        bottomUpButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                startPurchase("Bottom");
            }
        });

        closeImage.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                AnalyticsTracker.trackEvent("Upsell Modal Closed");
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        kardiaConnectButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                launchKardiaConnect();
            }
        });
    }

    private void launchKardiaConnect() {
        Intent intent = new Intent(this, KardiaConnectCodeActivity.class);
        kardiaConnectLauncher.launch(intent);
    }

    private void startPurchase(String from) {

        AnalyticsTracker.trackKardiaCareUpsellClosed(screenName);
        AnalyticsTracker.trackGetFreeMonthTapped(from);
        // -1 means no EKG. When the extra exists its value is used, or 0 if the stored value is
        // not a long.
        long ekgId = -1;
        if (getIntent().hasExtra("ecg_row_id")) {
            ekgId = getIntent().getLongExtra("ecg_row_id", 0);
        }

        UpSellNavigator.INSTANCE.startPurchase(this, purchaseLauncher, false, false, ekgId);

        // The account status broadcast goes out right after the purchase is launched, without
        // waiting for its result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACCOUNT_STATUS_UPDATED_RECEIVER"));
    }

    /**
     * Starts from the default price strings and "$", then scans the active subscription products.
     * Annual products set the annual price through planViewModel.getPrice, and monthly ones set
     * the monthly amount. Each match overwrites the currency code, so the last matching product's
     * currency wins.
     */
    private void bindProducts(List<Product> products) {
        String offerVariant = getString(StringResources.defaultMonthlyPrice);
        String offerAnnual = getString(StringResources.defaultAnnualPrice);
        String currencySymbol = "$";
        String offerDurationStr = "";

        boolean showDiscountPricing = false;

        if (products != null) {
            try {
                // The symbol is only taken over once the currency code has resolved
                String currencyCode = "$";
                for (Product product : products) {
                    if (product.isActive() != null && product.isActive()) {
                        if (product.getProductType() != null && product.getProductType().equals("subscription")) {
                            if (CarePurchase.pricing.findPaymentType(product.getProductID()) == CarePurchase.PaymentType.PAYMENT_ANNUAL) {
                                offerAnnual = ViewUtils.INSTANCE.formatTwoDecimals(planViewModel.getPrice(product));
                                currencyCode = product.getCurrency();
                            } else if (CarePurchase.pricing.findPaymentType(product.getProductID()) == CarePurchase.PaymentType.PAYMENT_MONTHLY) {
                                offerVariant = ViewUtils.INSTANCE.formatTwoDecimals(product.getAmount());
                                currencyCode = product.getCurrency();

                                // The discounted monthly price replaces the regular one only when
                                // discount promotion is enabled and the product has a discount
                                // price. Its duration is used later in the discount text.
                                if (AppPreferencesActivity.discountPromotionEligible && product.getDiscountPrice() != null) {
                                    offerVariant = ViewUtils.INSTANCE.formatTwoDecimals(product.getDiscountPrice());
                                    offerDurationStr = String.valueOf(product.getDiscountDuration());
                                    showDiscountPricing = true;
                                }

                            }
                        }
                    }
                }
                // Worked example: with no matching product, currencyCode is still "$".
                // Currency.getInstance rejects that with IllegalArgumentException, the catch
                // restores the default prices, and the symbol stays "$". An empty code is used as
                // the symbol directly.
                if (!TextUtils.isEmpty(currencyCode)) {
                    currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                } else {
                    currencySymbol = currencyCode;
                }
            } catch (Exception exception) {
                // Any failure in the loop or the currency lookup resets both offers to their
                // defaults, while currencySymbol keeps whatever value it last had.
                Logger2.error(exception);
                offerVariant = getString(StringResources.defaultMonthlyPrice);
                offerAnnual = getString(StringResources.defaultAnnualPrice);
            }
        }

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        CardTypeResolver.CardType defaultCondition = CardTypeResolver.INSTANCE.getCardTypeSummary();

        // The nag ordinal is used only when nag selection is enabled and the extra is present. It
        // indexes CardType.values(), so the sender's ordinal must follow the same enum
        // order.
        CardTypeResolver.CardType condition = (!AppUtils.isNagSelectionEnabled() || getIntent() == null || !getIntent().hasExtra("nag_selected_ordinal")) ? defaultCondition :
                CardTypeResolver.CardType.values()[getIntent().getIntExtra("nag_selected_ordinal", 0)];

        // KARDIA_CARD and AIV2 share the card layout through bindPriceText and differ only in
        // their action label. Every other type gets the default title, price text and action, and
        // keeps its current icon.
        switch (condition) {

            case KARDIA_CARD:
                bindPriceText(currencySymbol, offerVariant, offerAnnual, boldSpan, StringResources.upsellActionKardiaCard);
                break;
            case AIV2:
                bindPriceText(currencySymbol, offerVariant, offerAnnual, boldSpan, StringResources.upsellActionAiv2);
                break;
            default:
                String title = getString(StringResources.upsellTitleDefault);
                binding.titleText.setText(title);

                // Example: symbol "$", monthly "9.99" and annual "99.00" build the range from
                // "$9.99" and "$99.00". highlightPrice then bolds that range inside the full
                // sentence.
                String priceRange = getString(StringResources.upsellPriceRange, currencySymbol + offerVariant, currencySymbol + offerAnnual);
                String priceText = getString(StringResources.upsellPriceTextDefault, priceRange);

                highlightPrice(binding.priceText, priceText, priceRange, boldSpan);
                binding.actionText.setText(StringResources.upsellActionDefault);
                break;
        }

        // Runs after the switch, so the discount text replaces whatever price text the switch
        // wrote. offerDurationStr comes from the same monthly product.
        if (showDiscountPricing) {
            binding.savingsNoteText.setText(getString(StringResources.upsellSavingsNote));
            binding.savingsNoteText.setVisibility(View.VISIBLE);
            this.binding.priceText.setText(getString(StringResources.upsellDiscountPrice, currencySymbol + offerVariant, offerDurationStr));
        }
    }

    /**
     * Fills the card-style title, icon and price sentence. actionLabel is a string resource id,
     * which setText resolves.
     */
    private void bindPriceText(String currencySymbol, String offerVariant, String annualVariant, StyleSpan boldSpan, int actionLabel) {
        String title;
        title = getString(StringResources.upsellTitleCard);
        binding.titleText.setText(title);
        binding.iconImage.setImageResource(DrawableIds.icUpsellCard);
        String priceRange = getString(StringResources.upsellPriceRange, currencySymbol + offerVariant, currencySymbol + annualVariant);
        String priceText = getString(StringResources.upsellPriceTextCard, priceRange);
        highlightPrice(binding.priceText, priceText, priceRange, boldSpan);
        binding.actionText.setText(actionLabel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result for request code 133 closes the upsell; every other result goes to
        // the default handling.
        if (resultCode == RESULT_OK && requestCode == 133) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UpSellBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        handleEdgeToEdgeContent(binding.getRoot());

        planViewModel = new ViewModelProvider(this).get(PurchaseKCPlanViewModel.class);
        mainViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        // Read before any click can happen, because the connect-code callback checks
        // fromInstantAnalysis.
        if (getIntent().getExtras() != null) {
            fromInstantAnalysis = getIntent().getExtras().getBoolean(isFromInstantAnalysisExtra, false);
        }
        findViews();

        bindPlanDetails();

        setClickListeners();

        // Saves the time this upsell was shown, in epoch milliseconds, under this preference key.
        AppPreferencesActivity.setAppLongSetting("save kardia care upsell view time", System.currentTimeMillis());

        if (getIntent() != null && getIntent().hasExtra(screenNameExtra) && getIntent().getExtras() != null) {
            screenName = getIntent().getExtras().getString(screenNameExtra);
        }

        // The observer is attached before loadSubscriptionTypes is called and is tied to this
        // activity's lifecycle, so each product list that arrives is bound through bindProducts.
        planViewModel.getProductsLive().observe(this, this::bindProducts);
        planViewModel.loadSubscriptionTypes();

        // The entry-point extra is optional; the viewed event is tracked only when it is present.
        String entryPoint = getIntent().getStringExtra("Basic KardiaCare Upsell Entry Point");

        if (entryPoint != null) {
            AnalyticsTracker.trackBasicUpsellViewed(entryPoint);
        }
    }

    /**
     * Bolds priceRange inside fullText and sets the spanned text. The view is updated only when
     * the range is found at an index above 0, so a missing range (indexOf gives -1) or one at the
     * very start leaves the current text. Example: "From $9.99 - $99.00" with range "$9.99 -
     * $99.00" gives start 5 and end 19.
     */
    void highlightPrice(TextView textView, String fullText, String priceRange, StyleSpan boldSpan) {
        if (!fullText.isEmpty()) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
            int start = fullText.indexOf(priceRange);
            int end = start + priceRange.length();
            if (start > 0 && end > 0) {
                sb.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(sb);
            }
        }
    }
}
