package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.sync.Screens;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The home tab of a new basic user: the greeting by name, the join card, the add button's kinds of entry, the record button and the streak card's button;
 *  a member's membership banner; a campaign card's close button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class HomeTabJobTest {

    @Test
    public void homeGreetsByNameShowsTheJoinCardAndRecordsWithADevice() throws Exception {
        DiaryJob.signIn();
        MainActivity main = DiaryJob.startMain().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }

        View header = DiaryJob.row(DiaryJob.list(main), 0);
        assertEquals("Hi, Ann", ((TextView) header.findViewById(ResourceIds.firstNameText)).getText().toString());
        assertFalse(Screens.texts(header).matches("(?s).*\n\n.*"));
        RecyclerView list = DiaryJob.list(main);
        // A basic user's care plan day row has no task to show and hides its section: no date, bare button or empty note.
        assertEquals("", Screens.texts(DiaryJob.row(list, 10)));
        assertEquals(View.VISIBLE, DiaryJob.row(list, list.getAdapter().getItemCount() - 1).getVisibility());
        RecyclerView kinds = DiaryJob.addSheet(main);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < kinds.getAdapter().getItemCount(); i++) {
            offered.append(Screens.texts(DiaryJob.row(kinds, i)));
        }
        assertEquals("Activity\nBlood pressure\nBlood sugar\nCholesterol\nEKG\nMedication\nNote\nSymptom\nWeight\n", offered.toString());

        Screens.shownDialog().cancel();

        header.findViewById(app.attrs.ViewIds.recordEkgButton).performClick();
        assertEquals(EkgDeviceOnboardingActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The streak card's button, below its title, subtitle and months, opens the Insights tab.
        View streak = DiaryJob.row(list, 4);
        Rect subtitle = new Rect();
        Rect button = new Rect();
        streak.findViewById(ResourceIds.card_list_subtitle).getGlobalVisibleRect(subtitle);
        streak.findViewById(ResourceIds.card_list_action_button).getGlobalVisibleRect(button);
        assertTrue(subtitle.bottom <= button.top);
        Screens.tap(streak.findViewById(ResourceIds.card_list_action_button));
        assertEquals(ResourceIds.dz, ((BottomNavigationView) main.findViewById(ResourceIds.Ry)).getSelectedItemId());
    }

    /** A member whose next payment is due in five days taps the home tab's membership banner: the payment reminder shows. */
    @Test
    public void membershipBannerShowsTheComingPayment() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member(",\"nextBillingDate\":\"" + LocalDate.now().plusDays(5) + "\"");
        MainActivity main = DiaryJob.startMain().get();
        Screens.tap(DiaryJob.home(main).requireView().findViewById(app.attrs.ViewIds.membership_banner));
        PopupWindow reminder = Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(reminder.isShowing());
        assertTrue(Screens.texts(reminder.getContentView()).startsWith("Update payment method\nUpcoming payment\nYour membership renews on"));
    }

    /** A basic user closes the home tab's intelligence card with its close button. */
    @Test
    public void campaignCardClosesWithItsCloseButton() throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"ember_cards\":true}}]}");
        DiaryJob.server("PUT", "/cks/api/v1/notificationData", "{\"code\":200,\"data\":{\"messages\":[{\"contentType\":\"IntelligenceCard\","
                + "\"notificationId\":\"k1\",\"module\":\"Home\",\"content\":\"{\\\"title\\\":\\\"Your week\\\"}\"}]}}");
        ActivityController<MainActivity> main = DiaryJob.startMainWithCampaigns();
        DiaryJob.diary(main);
        RecyclerView list = DiaryJob.list(main.get());
        Screens.await(() -> Screens.texts(DiaryJob.row(list, 2)).contains("Your week"));
        Screens.tap(DiaryJob.row(list, 2).findViewById(ResourceIds.card_dismiss));
        DiaryJob.settle();
        assertFalse(Screens.texts(DiaryJob.row(list, 2)).contains("Your week"));
    }
}
