package com.evdabex.aliveecg.payments;

import static com.evdabex.sync.Screens.await;
import static com.evdabex.sync.Screens.open;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.onboarding.DeviceOnboardingTest;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.attrs.ViewIds;
import device.DeviceType;

/** A basic user with a KardiaCard enters a card code from the home tab; the web API knows no such code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class KardiaCardCodeEntryActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void anUnknownCodeIsRefused() throws Exception {
        WebAppUser.signIn(web.get(), "ann@example.com", "app_features.kardia_card_522+", "true"); // an account offered the card
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();
        Screens.<android.view.View>await(() -> main.getWindow().getDecorView().findViewById(ViewIds.recordEkgButton)).performClick();
        // with no device chosen yet, recording starts with the device choice, whose card sends a basic member to the code entry
        EkgDeviceOnboardingActivity onboarding = open(EkgDeviceOnboardingActivity.class, main);
        Screens.<android.view.View>await(() -> DeviceOnboardingTest.withText(onboarding.getWindow().getDecorView(), DeviceType.CARD.getName())).performClick();
        KardiaCardCodeEntryActivity entry = open(KardiaCardCodeEntryActivity.class, onboarding);
        ((EditText) entry.findViewById(ResourceIds.form_phone_input)).setText("ABCD");
        ((EditText) entry.findViewById(ResourceIds.form_name_input)).setText("EFGH");
        ((EditText) entry.findViewById(ResourceIds.form_email_input)).setText("JKLM");
        Screens.tap(entry.findViewById(ResourceIds.form_cancel_button));
        String refused = await(() -> ShadowDialog.getLatestDialog() == null ? null : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(refused, refused.contains(entry.getString(StringResources.invalidCodeTitle)));
    }
}
