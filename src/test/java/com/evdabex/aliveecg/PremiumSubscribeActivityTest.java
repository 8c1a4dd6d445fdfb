package com.evdabex.aliveecg;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.payments.FragDefaultCardFragment;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SyncManager;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The premium offer's subscribe button opens the subscription screen, which shows the products
 * that the web API publishes and the card form; with no card on file nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class PremiumSubscribeActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    private static String product(String id, String title, String subtitle, boolean active) {
        return "{\"productID\":\"" + id + "\",\"productTitle\":\"" + title + "\",\"productSubtitle\":\"" + subtitle
                + "\",\"productType\":\"subscription\",\"amount\":99.0,\"currency\":\"USD\",\"isActive\":" + active + "}";
    }

    @Test
    public void showsThePublishedProductsAndTheCardForm() throws Exception {
        WebAppUser user = web.signIn("ann@example.com");
        user.call("PUT", "/i/v1/products", "[" + product("premium-annual", "Premium yearly", "$99 a year", true) + ","
                + product("premium-monthly", "Premium monthly", "", true) + "," + product("premium-old", "Old", "", false) + "]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();
        new PremiumOfferDialogFragment().show(main.getSupportFragmentManager(), "premium info");
        ShadowLooper.idleMainLooper();
        PremiumOfferDialogFragment offer = (PremiumOfferDialogFragment) main.getSupportFragmentManager().findFragmentByTag("premium info");
        offer.getView().findViewById(ViewIdResources.subscribeButtonId).performClick();

        PremiumSubscribeActivity subscribe = open(PremiumSubscribeActivity.class, main);
        TextView first = subscribe.findViewById(ResourceIds.firstProductTitle);
        await(() -> first.getText().toString().equals("Premium yearly"));
        assertEquals("Premium monthly", ((TextView) subscribe.findViewById(ResourceIds.secondProductTitle)).getText().toString());
        assertTrue(subscribe.getSupportFragmentManager().findFragmentById(ResourceIds.cardFragmentContainer) instanceof FragDefaultCardFragment);
        assertTrue(!subscribe.isFinishing());
        // With no card on file, the card form, whose pay button has a label.
        TextView pay = await(() -> subscribe.findViewById(ResourceIds.cardCtaButton));
        assertFalse(pay.getText().toString().isEmpty());
        // The cards have loaded: no spinner is left turning over the screen.
        await(() -> subscribe.findViewById(ResourceIds.progressContainer).getVisibility() == android.view.View.GONE);
        // Saving the empty form, scrolled to as a user does, is refused: the button turns off until the card is valid.
        Screens.tap(pay);
        assertFalse(pay.isEnabled());
        // The start's sync ends here: left running, it saves its profile into the next test's preferences (AliveECGApp's context is static).
        await(() -> !SyncManager.getInstance().isSyncing());
    }
}
