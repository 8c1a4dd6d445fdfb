package com.evdabex.aliveecg.payments;

import static com.evdabex.sync.Screens.open;
import static com.evdabex.sync.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.stream.Collectors;

import app.attrs.ViewIds;
import device.DeviceType;

/** A basic user with a KardiaCard enters a card code from the home tab; the web API knows no such code, and the user tries another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class KardiaCardCodeEntryActivityTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void anUnknownCodeIsRefusedAndAnotherCanBeTyped() throws Exception {
        WebAppUser.signIn(web.get(), "ann@example.com", "app_features.kardia_card_522+", "true"); // an account offered the card
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();
        ShadowLooper.idleMainLooper();
        MainActivityTest.answerPlayServicesNotice();
        Screens.<android.view.View>await(() -> main.getWindow().getDecorView().findViewById(ViewIds.recordEkgButton)).performClick();
        // with no device chosen yet, recording starts with the device choice, whose card sends a basic member to the code entry
        EkgDeviceOnboardingActivity onboarding = open(EkgDeviceOnboardingActivity.class, main);
        Screens.<android.view.View>await(() -> DeviceOnboardingTest.withText(onboarding.getWindow().getDecorView(), DeviceType.CARD.getName())).performClick();
        KardiaCardCodeEntryActivity entry = open(KardiaCardCodeEntryActivity.class, onboarding);
        redeem(entry, "ABCD", "EFGH", "JKLM");
        Dialog refused = Screens.shownDialog(entry.getString(StringResources.invalidCodeTitle));
        Screens.tap(DeviceOnboardingTest.withText(refused.getWindow().getDecorView(), entry.getString(StringResources.dismissLabel)));
        ShadowLooper.idleMainLooper();
        // once the lookup has ended, no "Please wait…" or other dialog stays over the code fields
        assertEquals("", ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(d -> texts(d.getWindow().getDecorView())).collect(Collectors.joining()));
        redeem(entry, "NPQR", "STUV", "WXYZ");
        Screens.shownDialog(entry.getString(StringResources.invalidCodeTitle));
    }

    /** Types the code's three parts, each in the field that its hint names, and taps Redeem. */
    private static void redeem(KardiaCardCodeEntryActivity entry, String... parts) {
        int[] fields = {ResourceIds.form_phone_input, ResourceIds.form_name_input, ResourceIds.form_email_input};
        for (int i = 0; i < fields.length; i++) {
            Screens.type(entry.findViewById(fields[i]), parts[i]);
        }
        Screens.tap(entry.findViewById(ResourceIds.form_cancel_button));
    }
}
