package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding;

import static org.junit.Assert.assertEquals;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.pairing2.PairingContract;

/** Pairing, started through its contract without location permission, asks for it first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class SetupPairingActivityTest {

    @Test
    public void withoutLocationPermissionOpensTheRequestScreen() {
        SetupPairingActivity activity = Robolectric.buildActivity(SetupPairingActivity.class,
                new PairingContract().createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.requestLocationDestination, host.getNavController().getCurrentDestination().getId());
    }
}
