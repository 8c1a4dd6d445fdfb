package com.evdabex.aliveecg.kardiav2.ui.bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.kardiav2.ui.bp.fragment.ConnectNewBpDeviceFragment;
import com.evdabex.aliveecg.presenter.bp.ManageBpDevicesActivity;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import app.pairing.PairingDialogFragment;
import app.ui.dialog.IxdadexPairingDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Pairing a blood-pressure monitor, from the blood-pressure entry that the main screen opens and from the monitor list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class BpDevicePairingTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        SignedInUser.signIn(app, "ann@example.com");
        UserProfile profile = new UserProfile().load2();
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.country = "US";
        profile.save();
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void pairingReachesTheMonitorLibraryWhichRefusesTheUnlicensedPartner() throws InterruptedException {
        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class,
                new Intent(app, RecordBloodPressureActivity.class)).setup().get();
        settle();
        record.findViewById(ResourceIds.primaryButton).performClick();
        settle();
        record.findViewById(ResourceIds.idBluetoothButton).performClick();
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(IxdadexBpDevicePairingActivity.class.getName(), next.getComponent().getClassName());

        IxdadexBpDevicePairingActivity pairing = Robolectric.buildActivity(IxdadexBpDevicePairingActivity.class, next).setup().get();
        settle();
        pairing.findViewById(ResourceIds.profileActionButton).performClick();
        settle();
        DialogFragment noDevices = (DialogFragment) pairing.getSupportFragmentManager().findFragmentByTag("NoDevicesFound");
        assertNotNull(noDevices);
        assertFalse(IxdadexDeviceManager.getInstance().hasPairedDevices());
    }

    @Test
    public void manageDevicesPairShowsTheSearchAlone() throws InterruptedException {
        ManageBpDevicesActivity devices = Robolectric.buildActivity(ManageBpDevicesActivity.class).setup().get();
        devices.findViewById(ResourceIds.onboardButton).performClick();
        settle();
        PairingDialogFragment pairing = (PairingDialogFragment) devices.getSupportFragmentManager().findFragmentByTag("bp onboard");
        View dialog = pairing.getDialog().getWindow().getDecorView();
        dialog.findViewById(ResourceIds.primaryTextId).performClick(); // Pair, after the tips
        settle();
        View pair = pairing.getChildFragmentManager().findFragmentById(PairingDialogFragment.containerId).getView();
        // While it searches, the search alone shows: not the monitor's user choice, nor the permission prompt.
        assertTrue(pair.findViewById(ResourceIds.statusText).isShown());
        for (int hidden : new int[]{ResourceIds.userOneButton, ResourceIds.userTwoButton, ResourceIds.userWarningText,
                ResourceIds.permissionTitleView, ResourceIds.permissionMessageView, ResourceIds.permissionButtonView}) {
            assertFalse(pair.findViewById(hidden).isShown());
        }
        assertEquals("", Screens.placeholders(dialog));
    }

    @Test
    public void transferWithNoPairedMonitorOffersPairingInItsSheet() throws InterruptedException {
        // As the pairing's success screen opens it.
        TransferBpRecordingsActivity transfer = Robolectric.buildActivity(TransferBpRecordingsActivity.class,
                new Intent(app, TransferBpRecordingsActivity.class)).setup().get();
        settle();
        IxdadexPairingDialogFragment sheet = (IxdadexPairingDialogFragment) transfer.getSupportFragmentManager().findFragmentByTag("connect_new_device");
        NavHostFragment host = (NavHostFragment) sheet.getChildFragmentManager().findFragmentById(ResourceIds.navHostContainer);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof ConnectNewBpDeviceFragment);
        assertEquals("", Screens.placeholders(transfer.getWindow().getDecorView()) + Screens.placeholders(sheet.getDialog().getWindow().getDecorView()));
    }
}
