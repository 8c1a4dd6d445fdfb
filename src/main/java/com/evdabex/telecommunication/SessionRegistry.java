/*
 * Static registry holding the current video, audio and chat session models, the consultation
 * listener and the signal callback; it is also the entry point for an incoming clinician call.
 * receivedConsultantCall shows a join dialog. Its positive button asks the listener's
 * startConnection to fetch details for the channel. The LaunchCallback passed along then picks the
 * audio, chat or video screen from the channel's communication mode and starts it, with the
 * request and display details as extras. State lasts for the process, and each setter overwrites
 * its field.
 */
package com.evdabex.telecommunication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.welnonia.WelnoNiaDialog;
import com.evdabex.aliveecg.R;
import com.evdabex.telecommunication.audio.TCAudioCallActivity;
import com.evdabex.telecommunication.chat.TCChatActivity;
import com.evdabex.telecommunication.model.TeleCommAudioSession;
import com.evdabex.telecommunication.model.TeleCommChannelInfo;
import com.evdabex.telecommunication.model.TeleCommConnectionRequest;
import com.evdabex.telecommunication.model.TeleCommChatSession;
import com.evdabex.telecommunication.model.TeleCommVideoSession;
import com.evdabex.telecommunication.video.TCVideoCallActivity;

public class SessionRegistry {
    private static TeleCommVideoSession videoSession;
    private static TeleCommAudioSession audioSession;
    private static TeleCommChatSession chatSession;
    private static ConsultationListener listener;
    private static SignalCallback signalCallback;

    public static TeleCommAudioSession getAudioSession() {
        return audioSession;
    }

    /**
     * With no listener set, this returns a fresh object whose methods are the interface's empty
     * defaults, so callers need no null checks. A new object is built on each such call.
     */
    public static ConsultationListener getListener() {
        return listener == null ? new ConsultationListener() {
        } : listener;
    }

    /**
     * May return null; SignalBridge checks for that before dispatching.
     */
    public static SignalCallback getSignalCallback() {
        return signalCallback;
    }

    public static TeleCommVideoSession getVideoSession() {
        return videoSession;
    }

    public static void setAudioSession(TeleCommAudioSession session) {
        audioSession = session;
    }

    public static void setChatSession(TeleCommChatSession session) {
        chatSession = session;
    }

    public static void setListener(ConsultationListener consultationListener) {
        SessionRegistry.listener = consultationListener;
    }

    public static void setSignalCallback(SignalCallback signalCallback) {
        SessionRegistry.signalCallback = signalCallback;
    }

    public static void setVideoSession(TeleCommVideoSession session) {
        videoSession = session;
    }

    /**
     * The clinician is ready: asks the patient to join. Joining has the listener fetch the session
     * details, then opens the screen for the channel's communication mode.
     */
    public static void receivedConsultantCall(Context context, FragmentManager fragmentManager, TeleCommChannelInfo channelInfo) {
        // Puts the channel's display name into the join message.
        String message = context.getString(R.string.tc_session_connect_message, channelInfo.getDisplayName());
        // The same source string is used as the dialog's token and as its fragment tag.
        WelnoNiaDialog dialog = WelnoNiaDialog.newInstance("arg_tele_connect_source_session_connect", message, null,
                context.getString(R.string.tc_session_connect_join), null, new JoinListener(channelInfo));
        dialog.show(fragmentManager, "arg_tele_connect_source_session_connect");
    }

    private static class JoinListener implements WelnoNiaDialog.TeleDialogListener {
        private final TeleCommChannelInfo channelInfo;

        JoinListener(TeleCommChannelInfo channelInfo) {
            this.channelInfo = channelInfo;
        }

        @Override
        public void onPositiveAction(Fragment fragment, String source) {
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when the button is pressed.
            getListener().startConnection(fragment.requireActivity(), channelInfo.getInfo(), new LaunchCallback(channelInfo));
        }
    }

    /**
     * Opens the audio, video or chat screen with the session details. A call started from the
     * waiting room or a notification closes that screen.
     */
    private static class LaunchCallback implements ConnectCallback {
        private final TeleCommChannelInfo channelInfo;

        LaunchCallback(TeleCommChannelInfo channelInfo) {
            this.channelInfo = channelInfo;
        }

        @Override
        public void onCompletion(Context context, TeleCommConnectionRequest request, boolean fromNotification) {
            Class<?> screen;
            // VoiceCall opens the audio screen, TextChat opens the chat screen, and any other mode
            // opens the video screen. A null mode throws NullPointerException at this switch.
            switch (channelInfo.getCommunicationMode()) {
                case VoiceCall:
                    screen = TCAudioCallActivity.class;
                    break;
                case TextChat:
                    screen = TCChatActivity.class;
                    break;
                default:
                    screen = TCVideoCallActivity.class;
                    break;
            }
            Intent intent = new Intent(context, screen);
            // The first four extra keys are the ones ConsultationBaseActivity.onCreate reads.
            intent.putExtra("arg_tele_connect_communication_connection_request", request);
            intent.putExtra("arg_tele_connect_additional_information", channelInfo.getInfo());
            intent.putExtra("arg_tele_connect_session_display_name", channelInfo.getDisplayName());
            intent.putExtra("arg_tele_connect_session_my_display_name", channelInfo.getMyDisplayName());
            intent.putExtra("arg_tele_connect_session_chat_partner_first_name", channelInfo.getChatPartnerFirstName());
            context.startActivity(intent);
            // Only an activity context can be finished; with any other context the new screen
            // starts and nothing closes.
            if (fromNotification && context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
