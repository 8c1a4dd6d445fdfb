package com.evdabex.aliveecg.kardiav2.ui.care.purchase;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.open;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.payments.AddCardDialogFragment;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SyncManager;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.Arrays;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The care tab's add-task button opens, for a basic user, the up-sell and the purchase of a plan; the plans and prices are
 * the ones the web API publishes; the plan with a recording card asks for the address the card is shipped to, which the web
 * API verifies; the card entered is tokenized at the payment stand-in, and the order it pays is declined
 * there (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class PurchaseKCActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void careTabShowsThePublishedPlansAndTheOrderPaidByCardIsDeclined() throws Exception {
        WebAppUser user = WebAppUser.signIn(web.get(), "ann@example.com", "app_features.kardia_card_522+", "true"); // offered the recording card
        user.call("PUT", "/i/v3/products", "{\"isDiscountPromotionEligible\":false,\"products\":["
                + "{\"productID\":\"kardia-care-annual\",\"productTitle\":\"KardiaCare yearly\",\"productType\":\"subscription\","
                + "\"amount\":99.99,\"currency\":\"USD\",\"isActive\":true},"
                + "{\"productID\":\"kardia-care\",\"productTitle\":\"KardiaCare monthly\",\"productType\":\"subscription\","
                + "\"amount\":9.99,\"currency\":\"USD\",\"isActive\":true},"
                + "{\"productID\":\"kardia-care-annual-with-kcard-device\",\"productTitle\":\"KardiaCare yearly with a card\",\"productType\":\"subscription\","
                + "\"amount\":139,\"currency\":\"USD\",\"isActive\":true}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();
        await(() -> AppPreferencesActivity.getKardiaCareSubscriptionTypes().size() == 3);
        // The start's sync ends first: its end shows the diary's startup dialog on the main screen, which, shown later, would be the latest dialog.
        await(() -> !SyncManager.getInstance().isSyncing());
        main.selectNavItem(ResourceIds.Uy);
        Screens.<android.view.View>await(() -> main.findViewById(ResourceIds.addTaskButton)).performClick();

        UpSellActivity upSell = open(UpSellActivity.class, main);
        await(() -> texts(upSell.getWindow().getDecorView()).contains("99.99"));
        TextView top = upSell.findViewById(ResourceIds.upsellTopButton);
        TextView subscribe = upSell.findViewById(ResourceIds.upsellBottomButton);
        assertNotEquals(top.getText().toString(), subscribe.getText().toString());
        Screens.tap(subscribe); // below the free trial, scrolled to at the host's window

        PurchaseKCActivity purchase = open(PurchaseKCActivity.class, upSell);
        String plans = await(() -> {
            String shown = texts(purchase.getWindow().getDecorView());
            return shown.contains("99.99") && shown.contains("$9.99") ? shown : null;
        });
        assertTrue(plans, plans.contains("$19.89")); // saved against twelve monthly payments
        // The plans stand one under another, each at the panel's width.
        ViewGroup group = purchase.findViewById(R.id.options_group);
        for (int i = 1; i < group.getChildCount(); i++) {
            assertTrue(group.getChildAt(i).getTop() >= group.getChildAt(i - 1).getBottom());
        }
        assertEquals(((View) group.getParent()).getWidth(), group.getChildAt(group.getChildCount() - 1).getWidth());
        // Each row of a plan shows its icon before its label, not on it.
        InnerItemView row = (InnerItemView) Screens.first(purchase.getWindow().getDecorView(), v -> v instanceof InnerItemView && ((InnerItemView) v).getBinding().iconImage.isShown());
        assertTrue(row.getBinding().iconImage.getRight() <= row.getBinding().labelText.getLeft());
        // Each shown row's label has room for its words at the host's width.
        assertNull(Screens.first(purchase.getWindow().getDecorView(), v -> {
            TextView label = v instanceof InnerItemView && v.isShown() ? ((InnerItemView) v).getBinding().labelText : null;
            return label != null && Arrays.stream(label.getText().toString().split("\\s+")).anyMatch(w -> label.getPaint().measureText(w) > label.getWidth());
        }));
        // The plan with a recording card goes through the card's shipping address: a ZIP code of another state is refused.
        Screens.tap(Screens.first(purchase.getWindow().getDecorView(), v -> v instanceof CompoundButton
                && ((TextView) v).getText().toString().startsWith(purchase.getString(R.string.plan_title_annual_plus_device))));
        Screens.tap(purchase.findViewById(R.id.purchaseContinueButton));
        NavController steps = ((NavHostFragment) purchase.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        View shipping = await(() -> purchase.findViewById(R.id.form_id_input) == null ? null : purchase.getWindow().getDecorView());
        String step = texts(shipping);
        View caption = shipping.findViewById(R.id.form_caption_text);
        assertTrue(caption.getTop() >= 0 && caption.getBottom() <= shipping.findViewById(R.id.form_hint_text).getTop());
        assertTrue(step, step.contains("which alone is $99.99 a year") && step.contains("$139.00"));
        Screens.type(shipping.findViewById(R.id.form_name_input), "2290 Alder Creek Rd");
        Screens.type(shipping.findViewById(R.id.form_dob_input), "Sacramento");
        Spinner state = shipping.findViewById(R.id.form_spinner);
        state.setSelection(Arrays.asList(purchase.getResources().getStringArray(R.array.usStatesText)).indexOf("California"));
        Screens.type(shipping.findViewById(R.id.form_id_input), "78704");
        Screens.tap(purchase.findViewById(R.id.purchaseContinueButton));
        await(() -> shipping.findViewById(R.id.form_info_text_7).isShown() && Screens.dialogOver(shipping) == null ? "" : null);
        assertEquals("Enter a valid ZIP code.", ((TextView) shipping.findViewById(R.id.form_info_text_7)).getText().toString());
        // A ZIP code of the state is verified, and its confirmation goes on to the payment information.
        Screens.type(shipping.findViewById(R.id.form_id_input), "95822");
        Screens.tap(purchase.findViewById(R.id.purchaseContinueButton));
        Fragment sheet = await(() -> purchase.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .getPrimaryNavigationFragment().getChildFragmentManager().findFragmentByTag("Shipping Confirmation"));
        View confirm = await(() -> sheet.getView() == null ? null : sheet.getView().findViewById(ResourceIds.textView274));
        // The sheet reads its title, the address entered, then Continue.
        assertTrue(Screens.y(sheet.getView().findViewById(ResourceIds.textView338)) < Screens.y(sheet.getView().findViewById(ResourceIds.textView306))
                && Screens.y(sheet.getView().findViewById(ResourceIds.textView306)) < Screens.y(confirm));
        Screens.tap(confirm);
        // The payment information: with no card on file, the new-card form.
        AddCardDialogFragment newCard = await(() -> {
            Fragment shown = purchase.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
            return shown == null ? null : (AddCardDialogFragment) shown.getChildFragmentManager().findFragmentByTag("enter new card");
        });
        View form = await(() -> newCard.getView() == null ? null : newCard.getView().findViewById(ResourceIds.cardCtaButton) == null ? null : newCard.getView());
        Screens.type(form.findViewById(ResourceIds.cardNumberField), "4111111111111111");
        Screens.type(form.findViewById(ResourceIds.cardExpirationField), "12/39");
        Screens.type(form.findViewById(ResourceIds.cardCvvField), "123");
        Screens.type(form.findViewById(ResourceIds.cardPostalField), "94107");
        Screens.tap(form.findViewById(ResourceIds.cardCtaButton));
        await(() -> purchase.findViewById(R.id.purchaseContinueButton).isEnabled());
        Screens.tap(purchase.findViewById(R.id.purchaseContinueButton));
        await(() -> steps.getCurrentDestination().getId() == R.id.reviewOrderDestination);
        // The order review names the plan once and shows none of the clinician review's headings.
        String review = await(() -> texts(purchase.getWindow().getDecorView()).contains("Annual plan") ? texts(purchase.getWindow().getDecorView()) : null);
        assertEquals(review, 1, review.split("Annual plan", -1).length - 1);
        assertFalse(review, review.contains("Clinician review") || review.contains("Payment information"));
        Screens.tap(purchase.findViewById(R.id.purchaseContinueButton));
        // The gateway declines the card: the app's own dialog for a declined order, and no order result.
        String declined = purchase.getString(R.string.order_error_message_first);
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(declined));
        assertNull(purchase.getSupportFragmentManager().findFragmentById(R.id.order_result_container));
        assertEquals("{\"status\":\"basic\",\"kardiaCareStatus\":\"kardia_care_inactive\"}", user.call("GET", "/api/v1/users/" + user.id + "/status", null));
    }
}
