package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.evdabex.aliveecg.AppLaunch;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signing out from the profile tab, with nothing unsynced, removes the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class ProfileSignOutTest {

    @Test
    public void signOutWithNothingUnsyncedRemovesTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signInWithProfile(app, "ann@example.com");
        MainActivity main = AppLaunch.toMain(null);
        main.selectNavItem(ResourceIds.fz);
        DiaryJob.settle();
        main.findViewById(R.id.profileSignOutRow).performClick();
        // The log-out runs in the background after the check for unsynced data.
        for (int i = 0; i < 20 && AccountHelper.hasAccount(main); i++) {
            DiaryJob.settle();
        }
        assertFalse(AccountHelper.hasAccount(main));
    }
}
