package com.evdabex.telecommunication;

import android.content.Context;

import java.util.HashMap;

/**
 * Every method defaults to a no-op, so implementers override only the events they need.
 */
public interface ConsultationListener {
    default void onError(Throwable info) {
    }

    default void onStateChanged(boolean started) {
    }

    default void onStarted() {

    }

    default void startConnection(Context ctx, HashMap<String, String> info,
            ConnectCallback callback) {
    }

    default void onConnectionInfo(HashMap<String, String> message) {
    }

    /**
     * A message row of the other member has been shown.
     */
    default void notifyRemoteMemberEvent() {
    }

    /**
     * The session connect dialog has been shown (true) or closed (false).
     */
    default void setDialogActive(boolean active) {
    }
}
