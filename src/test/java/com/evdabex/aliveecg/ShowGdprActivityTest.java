package com.evdabex.aliveecg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Privacy consent: turning off keeping EKGs on the servers asks first, and the answer is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ShowGdprActivityTest {

    @Test
    public void turningStorageOffAsksAndKeepsItOff() throws Exception {
        CoreUser.signIn();
        UserProfile profile = new UserProfile().load2();
        profile.country = "de";
        profile.save();
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
        prefs.edit().putBoolean("enable_ekg_storage", true).commit();

        ShowGdprActivity privacy = Robolectric.buildActivity(ShowGdprActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) privacy.getSupportFragmentManager().findFragmentByTag("prefs fragment");
        SwitchPreference storage = settings.findPreference("enable_ekg_storage");
        assertTrue(storage.isVisible() && storage.isChecked());
        storage.performClick();
        ShadowLooper.idleMainLooper();

        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.messageDialogPositive).performClick();
        assertFalse(storage.isChecked());
        assertFalse(prefs.getBoolean("enable_ekg_storage", true));
        assertTrue(prefs.getBoolean("disable_ekg_storage", false));
    }
}
