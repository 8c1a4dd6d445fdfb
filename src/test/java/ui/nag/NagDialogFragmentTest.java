package ui.nag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The upgrade nag that the main screen shows a basic account with a nag at the server: each card's
 * button, tapped as a user does, opens the upsell and closes the nag; turning the screen keeps the
 * time it was first shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class NagDialogFragmentTest {

    /** The server's nag for the account (the app reports it seen, which replaces it). */
    private static void nagAtServer(String key) throws Exception {
        DiaryJob.server("PUT", "/i/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/nags",
                "[{\"key\":\"" + key + "\",\"publicId\":\"" + key + "-1\",\"category\":\"kardia_care\"}]");
    }

    /** Starts the main screen, checks that its nag shows the card (with the text, where one is given), taps the card's button and answers the screen it starts. */
    private static Intent tapNagButton(int card, int text, int button) throws Exception {
        MainActivity main = DiaryJob.startMain().get();
        NagDialogFragment nag = (NagDialogFragment) main.getSupportFragmentManager().findFragmentByTag("nag_fragment_dialog");
        View shown = nag.requireView();
        assertTrue(shown.findViewById(card).isShown());
        assertTrue(text == 0 || Screens.texts(shown.findViewById(card)).contains(main.getString(text)));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen started on its own before the tap.
        }
        Screens.tap(shown.findViewById(button));
        DiaryJob.settle();
        assertFalse(nag.isAdded());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpSellActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachCardsButtonOpensTheUpsell() throws Exception {
        DiaryJob.signIn();
        nagAtServer("nag_two");
        assertNull(tapNagButton(ResourceIds.detailCardOne, StringResources.nag2Message, ResourceIds.detailButtonOne)
                .getStringExtra(UpSellActivity.screenNameExtra));

        // The Kardia card offer: nag three shows its own card, nag two the card that nag three never shows.
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"kardia_card_522+\":true}}]}");
        UserProfile profile = new UserProfile().load2();
        profile.kardiaCardEnabled = true;
        profile.save();
        nagAtServer("nag_three");
        assertEquals("Nag 3", tapNagButton(ResourceIds.detailCardTwo, StringResources.cardTwoTitle, ResourceIds.detailButtonTwo).getStringExtra(UpSellActivity.screenNameExtra));
        nagAtServer("nag_two");
        assertNull(tapNagButton(ResourceIds.detailCardThree, 0, ResourceIds.detailButtonThree)
                .getStringExtra(UpSellActivity.screenNameExtra));
    }

    @Test
    public void turningTheScreenKeepsTheTimeTheNagWasFirstShown() throws Exception {
        DiaryJob.signIn();
        nagAtServer("nag_two");
        ActivityController<MainActivity> main = DiaryJob.startMain();
        long shown = AppPreferencesActivity.getAppLongSetting("save nag 2 view time");
        main.recreate();
        DiaryJob.settle();
        NagDialogFragment nag = (NagDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("nag_fragment_dialog");
        assertTrue(nag.requireView().findViewById(ResourceIds.detailCardOne).isShown());
        // The nag's close and button events report their time from its first showing.
        assertEquals(shown, AppPreferencesActivity.getAppLongSetting("save nag 2 view time"));
    }
}
