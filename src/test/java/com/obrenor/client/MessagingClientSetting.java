package com.obrenor.client;

import android.content.Context;

/** Sets the messaging client's server before the app first initializes it, as the SDK's configuration does. */
public final class MessagingClientSetting {
    public static void pointAt(Context context, String url) {
        NexmoClient.NexmoClientInitializer config = new NexmoClient.NexmoClientInitializer();
        config.apiUrl = url;
        config.wsUrl = url;
        config.initialize(context);
    }
}
