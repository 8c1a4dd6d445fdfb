// Stand-in for Google Fit (play-services-fitness, not served): entry point to the history and
// recording clients. Google's fitness store can't be had; one history kept in this process stands
// in for it.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Fitness {

    public static final Scope SCOPE_ACTIVITY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.activity.write");
    public static final Scope SCOPE_BODY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.body.write");

    private static final HistoryClient HISTORY = new HistoryClient();
    private static final RecordingClient RECORDING = new RecordingClient();

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return HISTORY;
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return RECORDING;
    }
}
