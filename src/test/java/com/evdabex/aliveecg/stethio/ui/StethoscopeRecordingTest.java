package com.evdabex.aliveecg.stethio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.stethio.model.DeviceConfig;
import com.evdabex.aliveecg.stethio.model.SupportedScreenWithOrder;
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel;
import com.evdabex.data.local.db.AliveRoomDatabase;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The stethoscope, plugged in as a wired headset: connecting, the instructions, then the recording screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class StethoscopeRecordingTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** How many of the screen's shown texts read the string. */
    private static int shown(Activity screen, int string) {
        return Collections.frequency(Arrays.asList(Screens.texts(screen.getWindow().getDecorView()).split("\n")), screen.getString(string));
    }

    @Test
    public void connectingAndInstructionsLeadToTheFirstConfiguredRecordingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        // The stethoscope's configuration, as the main screen stores it from the server.
        DeviceConfig config = new DeviceConfig("stethio", 24.0, Collections.singletonList(
                new SupportedScreenWithOrder("pulmonary", "raw_audio", 2f, 0.1f, 2f, 16)));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> AliveRoomDatabase.Companion.getInstance(app).appDao().saveDeviceConfig(config, done));

        // As the diary's entry picker opens it.
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class,
                new Intent(app, ConnectDeviceActivity.class)).setup().get();
        // The default view-model factory keeps the Application that the JVM's first test made, so the
        // stethoscope is plugged in where the screen's view model looks.
        Application viewModelApp = new ViewModelProvider(connect).get(RecordSoundViewModel.class).getApplication();
        for (Application each : new Application[] {app, viewModelApp}) {
            shadowOf(each).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf((AudioManager) each.getSystemService(Context.AUDIO_SERVICE)).setInputDevices(Collections.singletonList(
                    AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        }
        assertEquals(1, shown(connect, R.string.connect_device_title)); // named once, in the header
        Screens.tap(connect.findViewById(R.id.primaryButton));
        Intent next = shadowOf(connect).getNextStartedActivity();
        ShadowLooper.idleMainLooper();
        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());

        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class, next).setup().get();
        // Step 1 shows its words between the header and the step buttons.
        assertFalse(Screens.texts(instructions.findViewById(R.id.navHostFragment)).trim().isEmpty());
        // The step bar is a bar that fills to the step: step 1 of 2 is half.
        ProgressBar steps = instructions.findViewById(R.id.progress_bar);
        assertFalse(steps.isIndeterminate());
        assertEquals(50, steps.getProgress());
        Screens.tap(instructions.findViewById(R.id.progress_stop_button));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.instructionStepTwo, instructions.getNavController().getCurrentDestination().getId());
        assertEquals(1, shown(instructions, R.string.instructionToolbarTitle));
        Screens.tap(instructions.findViewById(R.id.progress_stop_button));
        next = shadowOf(instructions).getNextStartedActivity();
        assertEquals(RecordSoundActivity.class.getName(), next.getComponent().getClassName());

        RecordSoundActivity record = Robolectric.buildActivity(RecordSoundActivity.class, next).setup().get();
        settle();
        // The configured screens start with the pulmonary one, screen 1 of 1. (Its recording step
        // can't open here: the spectrum view needs OpenGL ES, which the host lacks.)
        NavHostFragment host = (NavHostFragment) record.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        assertEquals(R.id.fr_pulmonary, host.getNavController().getCurrentDestination().getId());
        assertEquals("Screen 1 of 1", ((TextView) record.findViewById(R.id.tvScreenCount)).getText().toString());
        // Its Start recording button, scrolled to, lies whole in the window (a tap opens the recording step, which can't open here).
        View start = record.findViewById(R.id.btnNext);
        Screens.scrollTo(start);
        assertTrue(Screens.y(start) + start.getHeight() + " > window", Screens.y(start) + start.getHeight() <= record.getWindow().getDecorView().getHeight());
    }
}
