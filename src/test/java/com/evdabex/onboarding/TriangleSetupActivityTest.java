package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCardLearnAboutActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.RecordedEkgs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import device.DeviceType;

/**
 * Choosing the 6L device in device onboarding: a new user pairs it and takes its lesson; at milestone 1 setup resumes on the
 * success screen, whose Next, at least 48dp wide, opens the 6-lead lesson and closes setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TriangleSetupActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    /**
     * A new user adds a 6L from Manage devices' chooser: Connect pairs the recorder, Back sets the paired message aside for
     * Done, and the 6-lead lesson's Continue stores milestone 2 and ends the set-up on the recording screen.
     */
    @Test
    public void newUserPairsA6lAndAfterItsLessonReachesRecording() throws Exception {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EkgDeviceOnboardingActivity.class).putExtra("consumer_ekg_activity", true);
        EkgDeviceOnboardingActivity onboarding = Robolectric.buildActivity(EkgDeviceOnboardingActivity.class, add).setup().get();
        Screens.tap(Screens.row(onboarding.getWindow().getDecorView(), DeviceType.TRIANGLE.getName()));
        FragmentContainerActivity finder = Screens.open(FragmentContainerActivity.class, onboarding);
        Screens.tap(finder.findViewById(ResourceIds.connect_button));
        String paired = finder.getString(R.string.success_message);
        Dialog message = Screens.shownDialog(paired);
        message.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(finder.findViewById(ResourceIds.done_button));
        shadowOf(onboarding).receiveResult(finder.getIntent(), shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());

        KardiaCardLearnAboutActivity lesson = Screens.open(KardiaCardLearnAboutActivity.class, onboarding);
        Screens.tap(lesson.findViewById(ResourceIds.panel_secondary_button));
        ShadowLooper.idleMainLooper();
        Screens.tap(lesson.findViewById(ResourceIds.panel_action_button));
        assertEquals(2, AppPreferencesActivity.getOnboardingMilestone());
        shadowOf(onboarding).receiveResult(lesson.getIntent(), shadowOf(lesson).getResultCode(), null);
        assertEquals(ConsumerEkgActivity.class.getName(), Screens.await(() -> shadowOf(onboarding).getNextStartedActivity()).getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void milestoneOneOpensTheSuccessScreenWhoseNextStartsTheLesson() throws InterruptedException {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        AppPreferencesActivity.setOnboardingMilestone(1);
        EkgDeviceOnboardingActivity onboarding = Robolectric.buildActivity(EkgDeviceOnboardingActivity.class).setup().get();
        Screens.tap(Screens.row(onboarding.getWindow().getDecorView(), DeviceType.TRIANGLE.getName()));
        TriangleSetupActivity activity = Screens.open(TriangleSetupActivity.class, onboarding);
        assertEquals(ResourceIds.setupSuccessFragment, activity.navController.getCurrentDestination().getId());

        View next = activity.findViewById(ResourceIds.action);
        assertTrue(next.getWidth() >= 48 * activity.getResources().getDisplayMetrics().density);
        Screens.tap(next);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Triangle6LeadManualActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
