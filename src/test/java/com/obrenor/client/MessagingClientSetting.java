package com.obrenor.client;

import android.content.Context;

import java.lang.reflect.Field;

/** Sets the messaging client's server before the app first initializes it, as the SDK's configuration does. */
public final class MessagingClientSetting {
    public static void pointAt(Context context, String url) throws ReflectiveOperationException {
        // A client that an earlier test made in this JVM is dropped, as a new process starts without one.
        Field instance = NexmoClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NexmoClient.NexmoClientInitializer config = new NexmoClient.NexmoClientInitializer();
        config.apiUrl = url;
        config.wsUrl = url;
        config.initialize(context);
    }
}
