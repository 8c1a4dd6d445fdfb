package com.evdabex.aliveecg.kardiav2.ui.campaign;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.open;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A full-screen campaign that the web API sends to a user with campaigns on opens over the home
 * tab at the next start, showing its own texts alone, and is reported read to the server; its button
 * follows the campaign's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class CampaignFullScreenPopUpActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void campaignShowsAndItsButtonFollowsTheLink() throws Exception {
        WebAppUser user = web.signIn("ann@example.com");
        user.call("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"ember_cards\":true}}]}");
        String campaign = "{\\\"title\\\":\\\"Heart month\\\",\\\"body\\\":\\\"Record every day this week\\\",\\\"buttonName\\\":\\\"See history\\\","
                + "\\\"url\\\":\\\"kardia://history\\\"}";
        user.call("PUT", "/cks/api/v1/notificationData", "{\"code\":200,\"data\":{\"messages\":[{\"contentType\":\"FullScreenPopUp\","
                + "\"notificationId\":\"n1\",\"readStatus\":false,\"module\":\"Home\",\"content\":\"" + campaign + "\"}]}}");
        Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup();
        await(() -> Boolean.TRUE.equals(new UserProfile().load2().emberCampaignEnabled));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();

        CampaignFullScreenPopUpActivity popUp = open(CampaignFullScreenPopUpActivity.class, main);
        assertEquals("Heart month\nRecord every day this week\nSee history\n", texts(popUp.getWindow().getDecorView()));
        // Its reading is reported: the server holds it as read.
        Settle.briefly();
        assertTrue(user.call("GET", "/cks/api/v1/notificationData", null).contains("\"readStatus\":true"));
        popUp.findViewById(ResourceIds.primaryButton).performClick();
        assertTrue(popUp.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent toHistory = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHistory.getComponent().getClassName());
        assertTrue(DeeplinkRouter.INSTANCE.fromBundle(toHistory.getExtras()) instanceof KardiaDeeplink.EkgHistoryTab);
    }
}
