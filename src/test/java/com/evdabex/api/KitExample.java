package com.evdabex.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.activity.result.contract.ActivityResultContract;

import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg.EKGRecordActivity;
import com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg.EKGRecordActivityTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The recording kit as an app that uses it calls it (README, "The recording kit for other apps"):
 * on a host whose server setting names the web API stand-in and with the recorder stand-in playing
 * a 72 bpm signal, the app signs its member in, initializes the kit, records through the kit's
 * complete-EKG contract and through its ready recording screen, and prints what comes back: the
 * contract's result, the pro entity that the kit saved and synced, and the upload on the server.
 * Run with `mvn -B -q surefire:test -Dtest=KitExample` after the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class KitExample {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void recordThroughTheKit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        String token = KitCaller.signIn(app, "dr.lee@example.com");
        KitCaller.initialize(app, token);

        ActivityResultContract<EvdaBexDevice, Boolean> contract = EvdaBexKit.get().getCompleteEKGContract();
        EKGRecordActivity flow = EKGRecordActivityTest.recordThroughItsSteps(contract.createIntent(app, EvdaBexDevice.TRIANGLE));
        System.out.println("Complete-EKG contract result: " + contract.parseResult(shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent()));

        JsonArray uploaded = KitCaller.recordFor(app, token, "patient-7");
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.msg.startsWith("Saved Ecg Entity") || log.msg.startsWith("Synced")) {
                System.out.println("Kit: " + log.msg);
            }
        }
        for (JsonElement recording : uploaded) {
            JsonObject r = recording.getAsJsonObject();
            System.out.println("On the server, team " + KitCaller.TEAM + ", patient-7: recording " + r.get("id").getAsString()
                    + " (device recording " + r.get("deviceRecordingID").getAsString() + ", recorded at " + r.get("recordedAt").getAsString()
                    + ", " + r.get("algorithmDetermination").getAsString() + ", original file " + r.get("atcFileOriginal").getAsString().length() + " Base64 characters)");
        }
    }
}
