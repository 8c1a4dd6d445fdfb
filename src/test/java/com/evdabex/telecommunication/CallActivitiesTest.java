package com.evdabex.telecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.telecommunication.audio.TCAudioCallActivity;
import com.evdabex.telecommunication.model.TeleCommConnectionRequest;
import com.evdabex.telecommunication.video.TCVideoCallActivity;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Audio and video consultations: the call connects, the clinician joins and publishes, the elapsed
 * time runs, and ending the call shows that it ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class, shadows = DeviceAudioOutput.class)
public class CallActivitiesTest {

    @Test
    public void audioCallConnectsWithTheClinicianAndEnds() {
        ConsultationActivity call = startCall(TCAudioCallActivity.class, "audio-1");
        assertEquals("00:00", ((TextView) call.findViewById(ViewIds.idPositiveButton)).getText().toString().substring(0, 5));
        endCall(call, ViewIds.idSpeakerButton);
    }

    /** The microphone muted while the permissions are still asked for stays muted once the call connects. */
    @Test
    public void audioMutedBeforeTheCallConnectsStaysMuted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TCAudioCallActivity.class);
        intent.putExtra("arg_tele_connect_communication_connection_request", new TeleCommConnectionRequest("patient-token", "key", "audio-2"));
        intent.putExtra("arg_tele_connect_additional_information", new HashMap<String, String>());
        ConsultationActivity call = Robolectric.buildActivity(TCAudioCallActivity.class, intent).setup().get();
        call.findViewById(ViewIds.idWaitingRoomLayout).performClick();
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(app).grantPermissions(permissions);
        call.onRequestPermissionsResult(124, permissions, new int[]{0, 0, 0, 0});
        idle();
        assertFalse(call.publisher.getPublishAudio());
    }

    @Test
    public void videoCallShowsBothVideosAndEnds() {
        ConsultationActivity call = startCall(TCVideoCallActivity.class, "video-1");
        assertTrue(((ViewGroup) call.findViewById(ViewIds.idRecyclerView)).getChildCount() > 0);
        assertTrue(((ViewGroup) call.findViewById(ViewIds.idDialogMessage)).getChildCount() > 0);
        endCall(call, ViewIds.idSpeakerButton);
    }

    /**
     * Opens the call screen as SessionRegistry does with the server's answer (its token, API key and
     * session id), then the clinician joins the same session and publishes.
     */
    private static ConsultationActivity startCall(Class<? extends ConsultationActivity> screen, String sessionId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, screen);
        intent.putExtra("arg_tele_connect_communication_connection_request", new TeleCommConnectionRequest("patient-token", "key", sessionId));
        intent.putExtra("arg_tele_connect_additional_information", new HashMap<String, String>());
        intent.putExtra("arg_tele_connect_session_display_name", "Dr. Kim");
        intent.putExtra("arg_tele_connect_session_my_display_name", "Ann");
        ConsultationActivity call = Robolectric.buildActivity(screen, intent).setup().get();
        idle();

        Session clinician = new Session.Builder(app, "key", sessionId).build();
        clinician.setSessionListener(new Session.SessionListener() {
            @Override
            public void onConnected(Session session) {
                session.publish(new Publisher.Builder(app).build());
            }

            @Override
            public void onDisconnected(Session session) {
            }

            @Override
            public void onStreamReceived(Session session, Stream stream) {
            }

            @Override
            public void onStreamDropped(Session session, Stream stream) {
            }

            @Override
            public void onError(Session session, OpentokError error) {
            }
        });
        clinician.connect("clinician-token");
        idle();
        return call;
    }

    /** Taps the end button and confirms: the call ends with the ended dialog. */
    private static void endCall(ConsultationActivity call, int endButton) {
        call.findViewById(endButton).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("arg_tele_connect_source_session_end_connect");
        confirm.requireView().findViewById(com.evdabex.aliveecg.R.id.positiveButton).performClick();
        idle();
        assertNotNull(call.getSupportFragmentManager().findFragmentByTag("arg_tele_connect_source_session_ended"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
