package com.evdabex.aliveecg.kardiav2.ui.learnmore;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.ui.HtmlContentSummaryActivity;
import com.evdabex.sync.SignedInUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.attrs.ViewIds;

/** The tour, the welcome and the tele-connect learn-more screens, and the summary deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class LearnMoreScreensTest {

    @Before
    public void signIn() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
    }

    @Test
    public void tourFromTheWelcomeGoesThroughItsFourPagesAndMarksTheTutorialSeen() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TourActivity.class).putExtra("from_welcome_tour", true)).setup().get();
        NavHostFragment host = (NavHostFragment) tour.getSupportFragmentManager().findFragmentById(ViewIds.tourNavHostFragment);
        assertFalse(AppPreferencesActivity.isSeenHelpTutorial(tour));
        for (int page = 2; page <= 4; page++) {
            tour.findViewById(R.id.nextButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(ViewIds.tourPage4, host.getNavController().getCurrentDestination().getId());
        assertTrue(AppPreferencesActivity.isSeenHelpTutorial(tour));
        assertEquals(View.VISIBLE, tour.findViewById(R.id.closeButton).getVisibility());
        tour.findViewById(R.id.closeButton).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void welcomeContinueMarksTheWelcomeShown() {
        WelcomeToKardiaActivity welcome = Robolectric.buildActivity(WelcomeToKardiaActivity.class).setup().get();
        welcome.findViewById(ViewIds.welcomeContinueButton).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(AppPreferencesActivity.getPermanentPrefs(welcome).getBoolean("is_shown_welcome_to_kardia", false));
    }

    @Test
    public void learnMoreBooksAConsultationThroughTheWelcome() throws Exception {
        WelnoNiaWelcomeActivity welcome = Robolectric.buildActivity(WelnoNiaWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.cardLearnMoreLayout).performClick();
        Intent toLearnMore = shadowOf(welcome).getNextStartedActivity();
        WelnoNiaLearnMoreActivity learnMore = Robolectric.buildActivity(WelnoNiaLearnMoreActivity.class, toLearnMore).setup().get();
        String shown = texts(learnMore.getWindow().getDecorView());
        assertTrue(shown, shown.contains(learnMore.getString(R.string.symptomsTitle)));
        assertTrue(shown, shown.contains("App version 5.44.1"));
        Button book = await(() -> findButton(learnMore.getWindow().getDecorView(), learnMore.getString(R.string.bookConsultation)));
        book.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(101010101, shadowOf(learnMore).getResultCode());
        shadowOf(welcome).receiveResult(toLearnMore, 101010101, shadowOf(learnMore).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
        assertEquals(101010101, shadowOf(welcome).getResultCode());
        KardiaDeeplink link = DeeplinkRouter.INSTANCE.fromBundle(shadowOf(welcome).getResultIntent().getExtras());
        assertTrue(link instanceof KardiaDeeplink.Teleconsultation);
    }

    /** Turned, the learn-more screen still lists each of its sections once. */
    @Test
    public void learnMoreTurnedShowsEachSectionOnce() {
        WelnoNiaWelcomeActivity welcome = Robolectric.buildActivity(WelnoNiaWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.cardLearnMoreLayout).performClick();
        ActivityController<WelnoNiaLearnMoreActivity> learnMore = Robolectric.buildActivity(WelnoNiaLearnMoreActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().recreate();
        String shown = texts(learnMore.get().getWindow().getDecorView());
        String symptoms = learnMore.get().getString(R.string.symptomsTitle);
        assertEquals(shown, shown.indexOf(symptoms), shown.lastIndexOf(symptoms));
    }

    @Test
    public void summaryDeepLinkOpensTheSummaryScreen() {
        WelcomeToKardiaActivity from = Robolectric.buildActivity(WelcomeToKardiaActivity.class).setup().get();
        DeeplinkRouter.INSTANCE.handleUrl("kardia://summary?url=http%3A%2F%2F127.0.0.1%2Fs.html&title=Weekly+summary&loadingMessage=Loading", from);
        Intent toSummary = shadowOf(from).getNextStartedActivity();
        assertEquals(HtmlContentSummaryActivity.class.getName(), toSummary.getComponent().getClassName());
        ActivityController<HtmlContentSummaryActivity> summary = Robolectric.buildActivity(HtmlContentSummaryActivity.class, toSummary).setup();
        String shown = texts(summary.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Weekly summary"));
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((TextView) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
