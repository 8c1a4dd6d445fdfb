package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import analytics.AuthKitInitializer;

import app.pairing2.PairingContract;

/**
 * Pairing, started through its contract: without location permission it asks for it first; with
 * it, it pairs the recorder in range and returns its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class SetupPairingActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void withoutLocationPermissionOpensTheRequestScreen() {
        ActivityController<SetupPairingActivity> screen = Robolectric.buildActivity(SetupPairingActivity.class,
                new PairingContract().createIntent(RuntimeEnvironment.getApplication(), null)).setup();
        SetupPairingActivity activity = screen.get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.requestLocationDestination, host.getNavController().getCurrentDestination().getId());
        // Back asks before leaving the setup, with its two answers.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.setup_pairing_exit) + "\n" + activity.getString(R.string.ok) + "\n" + activity.getString(R.string.cancel) + "\n", Screens.texts(dialog));
        // Both answers are drawn opaque, so they can be read.
        for (int answer : new int[]{R.string.ok, R.string.cancel}) {
            View button = Screens.first(dialog, v -> v instanceof TextView && activity.getString(answer).contentEquals(((TextView) v).getText()));
            assertEquals(0xFF, Color.alpha(((TextView) button).getCurrentTextColor()));
        }
        // Turned, the screen asks the same again.
        String asked = Screens.texts(dialog);
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(asked, Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** No recorder answers: when the scan's time is up, "No device found" names its help link. */
    @Test
    public void withNoRecorderInRangeShowsNoDeviceFound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SetupPairingActivity activity = Robolectric.buildActivity(SetupPairingActivity.class,
                new PairingContract().createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        RecordedEkgs.idle(21);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.scanTimeoutDestination, host.getNavController().getCurrentDestination().getId());
        assertEquals("Try again\nGet help pairing\nYour device couldn't be paired. Make sure it's nearby and try again.\nNo device found\n",
                Screens.texts(activity.findViewById(android.R.id.content)));
    }

    @Test
    @Config(application = ServedAliveECGApp.class)
    public void pairsTheRecorderInRangeAndReturnsItsAddress() throws Exception {
        AuthKitInitializer.INSTANCE.initialize(UserProfile.load()).subscribe();
        ShadowLooper.idleMainLooper();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        SetupPairingActivity activity = Robolectric.buildActivity(SetupPairingActivity.class,
                new PairingContract().createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        RecordedEkgs.idle(2);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.setUpSuccessDestination, host.getNavController().getCurrentDestination().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("02:00:00:00:00:01", new PairingContract().parseResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent()));
    }
}
