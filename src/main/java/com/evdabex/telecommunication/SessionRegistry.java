package com.evdabex.telecommunication;

import com.evdabex.telecommunication.model.TeleCommAudioSession;
import com.evdabex.telecommunication.model.TeleCommChatSession;
import com.evdabex.telecommunication.model.TeleCommVideoSession;

/**
 * Process-wide static holder for the current sessions and callbacks. Each setter replaces the
 * previous value, and passing null clears it.
 */
public class SessionRegistry {
    private static TeleCommVideoSession videoSession;
    private static TeleCommAudioSession audioSession;
    private static TeleCommChatSession chatSession;
    private static ConsultationListener listener;
    private static SignalCallback signalCallback;

    public static TeleCommAudioSession getAudioSession() {
        return audioSession;
    }

    public static ConsultationListener getListener() {
        // Never returns null. Without a registered listener, a fresh no-op listener is returned,
        // so callers can invoke it directly.
        return listener == null ? new ConsultationListener() {
        } : listener;
    }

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
}
