package com.evdabex.aliveecg;

import androidx.startup.InitializationProvider;

/**
 * AliveECGApp as Android starts it: the manifest's content providers are created before
 * Application.onCreate (androidx.startup's sets up WorkManager); Robolectric creates none.
 * Spinners select as Android's do: Robolectric's default shadow calls the selection listener
 * synchronously on every setSelection, even of the row already selected.
 */
public class StartedAliveECGApp extends AliveECGApp {
    @Override
    public void onCreate() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        new InitializationProvider().attachInfo(this, null);
        super.onCreate();
    }
}
