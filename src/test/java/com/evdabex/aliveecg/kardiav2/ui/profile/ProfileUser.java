package com.evdabex.aliveecg.kardiav2.ui.profile;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start for a user signed up on the web API stand-in, whose device may set exact alarms. */
final class ProfileUser {

    /** Starts the app on the given tab of the main screen; a member's plan is KardiaCare. */
    static ActivityController<MainActivity> startOnTab(boolean member, int tab) throws Exception {
        DiaryJob.signIn();
        if (member) {
            DiaryJob.member();
        }
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ActivityController<MainActivity> main = DiaryJob.startMain();
        main.get().selectNavItem(tab);
        DiaryJob.settle();
        return main;
    }

    private ProfileUser() {
    }
}
