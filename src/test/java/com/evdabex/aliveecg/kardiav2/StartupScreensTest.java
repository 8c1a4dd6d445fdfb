package com.evdabex.aliveecg.kardiav2;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.open;
import static com.evdabex.sync.Screens.tap;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.WelcomeToKardiaPlusActivity;
import com.evdabex.aliveecg.sale.WhatsNewWelnoNiaSale;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import java.util.function.Supplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.webapp.WebAppService;
import app.whatsnew.WhatsNewSimpleFragment;

/** The prompts that the main screen opens at the app's start, each taken to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class StartupScreensTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    private static MainActivity start() throws InterruptedException {
        return start(() -> true);
    }

    /** The main screen, come back to once the user's account from the web API shows the condition. */
    private static MainActivity start(Supplier<Boolean> loaded) throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup();
        await(loaded);
        return main.pause().resume().get();
    }

    @Test
    public void whatsNewShowsOnceAndCloses() throws Exception {
        web.signIn("ann@example.com");
        WhatsNewActivity whatsNew = open(WhatsNewActivity.class, start());
        assertTrue(whatsNew.getSupportFragmentManager().findFragmentById(app.attrs.ViewIds.whatsNewContainer) instanceof WhatsNewSimpleFragment);
        tap(whatsNew.findViewById(ResourceIds.panelActionButton));
        assertTrue(whatsNew.isFinishing());
        assertTrue(AppPreferencesActivity.isShownWhatsNewNighthawk());
    }

    @Test
    public void kardiaCarePlusMemberIsWelcomedAndSetsUpARecorder() throws Exception {
        WebAppUser user = web.signIn("bob@example.com");
        user.call("PUT", "/api/v1/users/" + user.id + "/status", "{\"status\":\"active\",\"kardiaPlusStatus\":true,\"subscriptionEndsAt\":\"2099-01-01\"}");
        WebAppService.getInstance().fetchConnectionStatus("RestController.autoAuthtoken"); // as the sign-in does
        WelcomeToKardiaPlusActivity welcome = open(WelcomeToKardiaPlusActivity.class, start());
        welcome.findViewById(ResourceIds.profileButtonTwo).performClick();
        assertEquals(EkgDeviceOnboardingActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferencesActivity.isShownWelcomeToKardiaPlus(welcome));
    }

    @Test
    public void teleConnectOfferOpensTheSaleAndItsUpSell() throws Exception {
        WebAppUser user = web.signIn("cal@example.com");
        user.call("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"is_welnonia_offer_enabled\",\"value\":true}]}");
        AppPreferencesActivity.setShownWhatsNewNighthawk(true);
        WhatsNewWelnoNiaSale sale = open(WhatsNewWelnoNiaSale.class, start(AppPreferencesActivity::isWelnoniaOfferEnabled));
        String shown = texts(sale.getWindow().getDecorView());
        assertTrue(shown, shown.contains(sale.getString(R.string.tele_connect_sale_body)));
        sale.findViewById(R.id.guided_screen_primary_button).performClick();
        open(UpSellActivity.class, sale);
        assertTrue(AppPreferencesActivity.isShownWhatsNewWelnoNiaSale());
    }
}
