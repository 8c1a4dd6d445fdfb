package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.SignedInUser;
import com.evdabex.universal_monitor.ECGMonitor;
import com.evdabex.sync.Screens;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.attrs.ViewIds;
import device.DeviceType;

/**
 * A signed-in user with a six-lead recorder records through the main screen's record button while
 * the recorder stand-in plays 30 s of a 1 mV spike every 250 samples at 300 Hz: 72 beats a minute.
 */
public final class RecordedEkgs {
    public static final int SAMPLES = 9000;
    public static final int BEATS = 36;

    public static void signIn(File input) throws IOException {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        UserProfile profile = new UserProfile().load2();
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.setConnectionJson("{\"status\":\"unknown\"}"); // a basic plan, as the server gives it
        profile.save();
        recorder(input);
    }

    /** The signed-in user's recorder: Bluetooth on, the six-lead recorder chosen, the input above written for it to play. */
    public static void recorder(File input) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppPreferencesActivity.setDebugEkgDevice(DeviceType.TRIANGLE);
        try (PrintWriter out = new PrintWriter(input)) {
            for (int i = 0; i < SAMPLES; i++) {
                out.println(i % 250 == 100 ? 1000 : i % 250 == 101 ? 400 : 0);
            }
        }
        System.setProperty(ECGMonitor.INPUT_PROPERTY, input.getPath());
    }

    public static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The app's start: the splash screen, then the main screen it opens, its own prompts set aside. */
    public static MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.splashLaunch()).setup().get();
        idle(1);
        MainActivityTest.answerPlayServicesNotice();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own prompts
        }
        return main;
    }

    /** Taps the main screen's record button: the recording screen it opens. */
    public static ConsumerEkgActivity openRecording() throws InterruptedException {
        MainActivity main = openMain();
        Screens.tap(main.getWindow().getDecorView().findViewById(ViewIds.recordEkgButton));
        Intent record = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ConsumerEkgActivity.class, record).setup().get();
    }

    /** Taps the record button and records until the result shows. */
    public static ConsumerEkgActivity recordToResult() throws InterruptedException {
        ConsumerEkgActivity activity = openRecording();
        for (int i = 0; i < 60 && !(result(activity) instanceof ConsumerEkgResultFragment); i++) {
            idle(1);
        }
        for (int i = 0; i < 10 && Screens.shownDialog() != null; i++) {
            idle(1); // a user waits for the result's loading dialog to close
        }
        return activity;
    }

    /** Records and saves, then opens the recording from the home tab's diary as a tap on its row does. */
    public static EcgHistoryDetailActivity recordAndOpen(File input) throws IOException, InterruptedException {
        recorder(input);
        save(recordToResult());
        MainActivity main = openMain();
        idle(2);
        EcgHistoryDetailActivity detail = Robolectric.buildActivity(EcgHistoryDetailActivity.class, DiaryJob.tap(main, 0)).setup().get();
        idle(2);
        return detail;
    }

    /** Taps the recording screen's more-options row with the given label. */
    public static void tapOption(EcgHistoryDetailActivity detail, int label) {
        ViewGroup options = detail.findViewById(R.id.moreOptionsContainer);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView row = options.getChildAt(i).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equalsIgnoreCase(detail.getString(label))) {
                Screens.tap(options.getChildAt(i));
            }
        }
    }

    /** The screen that the given one started last, built from the intent it started it with. */
    public static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(2);
        return activity;
    }

    public static Fragment result(ConsumerEkgActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
    }

    /** The recorded-by panel's save button. */
    public static void save(ConsumerEkgActivity activity) throws InterruptedException {
        View panel = activity.findViewById(ResourceIds.recordPanel);
        Screens.tap(panel.findViewById(ResourceIds.actionButton));
        idle(2);
    }

    /** The trace that a strip shows. */
    public static short[] trace(EcgStripView strip) throws ReflectiveOperationException {
        java.lang.reflect.Field samples = EcgStripView.class.getDeclaredField("samples");
        samples.setAccessible(true);
        return (short[]) samples.get(strip);
    }

    public static void stop() {
        System.clearProperty(ECGMonitor.INPUT_PROPERTY);
    }

    /** A folder for the recorder's input files; after each test the recorder's input is let go, then the folder. */
    public static final class Input extends TemporaryFolder {
        @Override
        protected void after() {
            stop();
            super.after();
        }
    }
}
