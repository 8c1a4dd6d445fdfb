package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.attrs.ViewIds;

/** A member's account, from the profile tab, shows the plan and offers the annual upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class ManageAccountActivityTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsThePlanAndOffersTheUpgrade() throws InterruptedException {
        ProfileUser.signIn(true);
        MainActivity main = ProfileUser.startOnTab(ResourceIds.fz).get();
        main.findViewById(R.id.profileAccountRow).performClick();
        ManageAccountActivity account =
                Robolectric.buildActivity(ManageAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProfileUser.settle();
        assertEquals("ann@example.com", text(account, ResourceIds.email));
        assertEquals("Jun 1, 2027", text(account, ResourceIds.status_date));

        account.findViewById(ResourceIds.upgrade_annual_button).performClick();
        UpgradeMembershipConfirmationScreen upgrade = Robolectric.buildActivity(UpgradeMembershipConfirmationScreen.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        assertEquals("Your annual plan starts on Jun 1, 2027, your next billing date.", text(upgrade, ViewIds.secondTextView));
    }
}
