package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.attrs.ViewIds;
import format.DateFormatter;

/** A member's account, from the profile tab, shows the plan and offers the annual upgrade; a basic-plan user's shows the basic card,
 * and its Manage membership deletes the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ManageAccountActivityTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The profile tab's account row, for a member or a basic-plan user. */
    private static ManageAccountActivity openAccount(boolean member) throws Exception {
        MainActivity main = ProfileUser.startOnTab(member, ResourceIds.fz).get();
        main.findViewById(R.id.profileAccountRow).performClick();
        ManageAccountActivity account =
                Robolectric.buildActivity(ManageAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DiaryJob.settle();
        return account;
    }

    @Test
    public void accountShowsThePlanAndOffersTheUpgrade() throws Exception {
        ManageAccountActivity account = openAccount(true);
        // The member's plan, as the test bought it, runs for a year.
        String ends = DateFormatter.ofPattern("MMM d, yyyy").format(DateTime.now().plusYears(1).withTimeAtStartOfDay());
        // The test's plan has no renewal: it ends, and support is the way to keep it.
        assertEquals("Premium membership\nEnds on\n" + ends + "\nNo payment method on file\n"
                + "Your membership is cancelled and ends on the date above.\nContact support\n"
                + DiaryJob.account().get("email").getAsString() + "\n\nManage membership\n",
                Screens.texts(account.findViewById(android.R.id.content)));

        account.findViewById(ResourceIds.upgrade_annual_button).performClick();
        UpgradeMembershipConfirmationScreen upgrade = Robolectric.buildActivity(UpgradeMembershipConfirmationScreen.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals("Your annual plan starts on " + ends + ", your next billing date.", text(upgrade, ViewIds.secondTextView));
    }

    @Test
    public void cancellingARenewingMembershipAsksToConfirm() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member(",\"status\":\"premium\"");
        MainActivity main = DiaryJob.startMain().get();
        main.selectNavItem(ResourceIds.fz);
        DiaryJob.settle();
        main.findViewById(R.id.profileAccountRow).performClick();
        ManageAccountActivity account =
                Robolectric.buildActivity(ManageAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DiaryJob.settle();
        account.findViewById(ResourceIds.cancel_button).performClick();
        DiaryJob.settle();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(account.getString(StringResources.cancel_kardia_care_title)));
    }

    @Test
    public void basicPlanShowsTheBasicCardInsteadOfThePlan() throws Exception {
        ManageAccountActivity account = openAccount(false);
        // The plan's card is hidden; the sync status line has no text for this account.
        assertEquals(account.getString(R.string.learn_more) + "\n" + DiaryJob.account().get("email").getAsString() + "\n\nManage membership\n",
                Screens.texts(account.findViewById(android.R.id.content)));
    }

    @Test
    public void basicPlanManageMembershipDeletesTheAccount() throws Exception {
        ManageAccountActivity account = deleteAccount();

        // The server no longer knows the account, and the app tells the user so, then starts again at the splash screen.
        assertTrue(DiaryJob.server("GET", "/api/v1/authenticate/" + DiaryJob.account().get("auth_token").getAsString(), null).contains("unknown token"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeletionNoticeStaysWhenTheScreenTurns() throws Exception {
        ManageAccountActivity account = deleteAccount();
        String notice = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        account.recreate();
        DiaryJob.settle();
        assertEquals(notice, Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The basic-plan user's account screen after its Manage membership deleted the account with the user's email. */
    private static ManageAccountActivity deleteAccount() throws Exception {
        ManageAccountActivity account = openAccount(false);
        account.findViewById(ResourceIds.manage_membership_button).performClick();
        DiaryJob.settle();
        // No membership to cancel: the account's deletion is offered.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = Screens.texts(offer.getWindow().getDecorView());
        assertTrue(shown.contains(account.getString(StringResources.delete_account_title)));
        // Only the next form takes the email address.
        assertFalse(shown, shown.contains("email"));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DiaryJob.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.textInput)).setText(DiaryJob.account().get("email").getAsString());
        confirm.findViewById(R.id.secondaryButton).performClick();
        DiaryJob.settle();
        DiaryJob.settle();
        return account;
    }
}
