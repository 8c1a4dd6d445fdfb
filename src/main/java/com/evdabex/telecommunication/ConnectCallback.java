package com.evdabex.telecommunication;

import android.content.Context;

import com.evdabex.telecommunication.model.TeleCommConnectionRequest;

/**
 * Callback passed to ConsultationListener.startConnection. It receives the connection details of
 * the session once the server has handed them out.
 */
public interface ConnectCallback {
    /**
     * fromNotification is true when the call was started from the waiting room or from a tapped
     * notification.
     */
    void onCompletion(Context context, TeleCommConnectionRequest request, boolean fromNotification);
}
