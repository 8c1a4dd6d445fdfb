package com.evdabex.aliveecg.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.sale.WhatsNewWelnoNiaSale;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A basic user's main screen opens the sale screen when the server's products hold a discounted
 * monthly plan, showing its price and length; and the telehealth sale, which leads to the upsell,
 * when the server offers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class SaleScreensTest {

    @ClassRule
    public static final WebApp web = new WebApp();
    private final List<Intent> started = new ArrayList<>();

    /** The main screen as the start opens it, brought to the front before the server answers. */
    private static ActivityController<MainActivity> openMain() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Settle.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The server answers only once the screen is in front, as over a real network.
        synchronized (web.get()) {
            return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        }
    }

    /** Waits for the main screen to start the activity of the class, and returns its intent. */
    private Intent awaitStarted(MainActivity main, Class<?> screen) throws InterruptedException {
        Settle.until(() -> {
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
                started.add(next);
            }
            return started.stream().anyMatch(i -> screen.getName().equals(i.getComponent().getClassName()));
        });
        return started.stream().filter(i -> screen.getName().equals(i.getComponent().getClassName())).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    public void discountedMonthlyPlanOpensTheSaleWithItsPrice() throws Exception {
        WebAppUser.signIn(web.get(), "ann@example.com").call("PUT", "/i/v3/products",
                "{\"isDiscountPromotionEligible\": true, \"products\": [{\"productID\": \"kardia-care-monthly\", \"productType\": \"subscription\","
                        + " \"isActive\": true, \"amount\": 9.99, \"discountPrice\": 4.99, \"discountedBillingCycles\": 3, \"currency\": \"USD\"}]}");
        MainActivity main = openMain().get();
        WhatsNewSale sale = Robolectric.buildActivity(WhatsNewSale.class, awaitStarted(main, WhatsNewSale.class)).setup().get();
        String title = ((TextView) sale.findViewById(R.id.guided_screen_title)).getText().toString();
        assertTrue(title, title.contains("$4.99") && title.contains("3"));
        Screens.tap(sale.findViewById(R.id.guided_screen_icon)); // the close icon
        assertTrue(sale.isFinishing());
    }

    @Test
    public void telehealthOfferOpensItsSaleOnTheNextReturn() throws Exception {
        WebAppUser.signIn(web.get(), "bea@example.com", "is_welnonia_offer_enabled", "true");
        ActivityController<MainActivity> main = openMain();
        // The first return shows the night-time recording news; the offer comes with the user's
        // refreshed profile.
        Settle.briefly();
        main.pause().resume();
        Intent offer = awaitStarted(main.get(), WhatsNewWelnoNiaSale.class);
        WhatsNewWelnoNiaSale sale = Robolectric.buildActivity(WhatsNewWelnoNiaSale.class, offer).setup().get();
        assertTrue(AppPreferencesActivity.isShownWhatsNewWelnoNiaSale());
        Screens.tap(sale.findViewById(R.id.guided_screen_primary_button));
        assertEquals(UpSellActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sale.isFinishing());
    }
}
