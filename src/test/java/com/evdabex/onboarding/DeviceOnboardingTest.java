package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCardLearnAboutActivity;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.onboarding.kardiacard.BluetoothFlowActivity;
import com.evdabex.sync.SignedInUser;

import device.DeviceType;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import com.evdabex.sync.Screens;

/** Device onboarding runs through its steps: choosing a device, the setup welcome, and pairing a card with the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class DeviceOnboardingTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The one-lead lesson's Continue stores milestone 2 and hands the device back. */
    @Test
    public void choosingKardiaMobileAfterItsLessonReturnsTheDevice() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EkgDeviceOnboardingActivity onboarding = Robolectric.buildActivity(EkgDeviceOnboardingActivity.class,
                new Intent(app, EkgDeviceOnboardingActivity.class)).setup().get();
        Screens.tap(withText(onboarding.getWindow().getDecorView(), DeviceType.KDM.getName()));
        ShadowLooper.idleMainLooper();
        KardiaCardLearnAboutActivity lesson = Screens.open(KardiaCardLearnAboutActivity.class, onboarding);
        Screens.tap(lesson.findViewById(ResourceIds.panel_action_button));
        assertTrue(lesson.isFinishing());
        assertEquals(2, AppPreferencesActivity.getOnboardingMilestone());

        shadowOf(onboarding).receiveResult(lesson.getIntent(), shadowOf(lesson).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(onboarding.isFinishing());
        assertEquals(DeviceType.KDM, EkgDeviceOnboardingActivity.deviceFromIntent(shadowOf(onboarding).getResultIntent()));
        assertEquals(DeviceType.KDM, AppPreferencesActivity.getDebugEkgDevice());
    }

    @Test
    public void setupWelcomePagesLeadToDeviceSetup() {
        SetupWelcomeActivity welcome = Robolectric.buildActivity(SetupWelcomeActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            Screens.tap(welcome.findViewById(ResourceIds.action));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps a second apart
        }
        assertEquals(TriangleSetupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** The footer's Back goes one page back; on the first page it closes the set-up. */
    @Test
    public void setupWelcomeBackOnPageTwoShowsPageOne() {
        SetupWelcomeActivity welcome = Robolectric.buildActivity(SetupWelcomeActivity.class).setup().get();
        Screens.tap(welcome.findViewById(ResourceIds.action));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.tap(welcome.findViewById(ResourceIds.back));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(welcome.isFinishing());
        Fragment shown = welcome.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof WelcomeScreenFragment && shown.getView().isShown());

        Screens.tap(welcome.findViewById(ResourceIds.back));
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }

    /** The only recorder in range is the stand-in's six-lead one, which is no card. */
    @Test
    public void cardPairingScansAndReportsNoCardFound() throws Exception {
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        BluetoothFlowActivity flow = Robolectric.buildActivity(BluetoothFlowActivity.class,
                new Intent(app, BluetoothFlowActivity.class).putExtra("is_code_redeemed", true)).setup().get();
        flow.findViewById(R.id.nextButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone());

        flow.findViewById(ResourceIds.scrollDetailActionButton).performClick();
        String notFound = app.getString(R.string.texPairingFailureDialog_Msg_NotFound_KCH123);
        View shown = null;
        for (int s = 0; s < 30 && shown == null; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            shown = withText(flow.getWindow().getDecorView(), notFound);
        }
        assertNotNull(shown);
    }

    /** Bluetooth turned on from the card pairing screen's prompt and then off again: the next tap prompts again. */
    @Test
    public void cardPairingPromptsForBluetoothEachTimeItIsOff() throws Exception {
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ActivityController<BluetoothFlowActivity> controller = Robolectric.buildActivity(BluetoothFlowActivity.class,
                new Intent(app, BluetoothFlowActivity.class).putExtra("is_code_redeemed", true)).setup();
        BluetoothFlowActivity flow = controller.get();
        flow.findViewById(R.id.nextButton).performClick();
        ShadowLooper.idleMainLooper();
        for (int turn = 0; turn < 2; turn++) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            flow.findViewById(ResourceIds.scrollDetailActionButton).performClick();
            ShadowActivity.IntentForResult prompt = shadowOf(flow).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(flow).receiveResult(prompt.intent, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps a second apart
        }
        controller.pause().stop().destroy(); // ends the scan the last prompt started
    }
}
