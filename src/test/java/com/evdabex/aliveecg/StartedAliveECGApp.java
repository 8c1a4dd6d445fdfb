package com.evdabex.aliveecg;

import androidx.startup.InitializationProvider;

/**
 * AliveECGApp as Android starts it: the manifest's content providers are created before
 * Application.onCreate (androidx.startup's sets up WorkManager); Robolectric creates none.
 */
public class StartedAliveECGApp extends AliveECGApp {
    @Override
    public void onCreate() {
        new InitializationProvider().attachInfo(this, null);
        super.onCreate();
    }
}
