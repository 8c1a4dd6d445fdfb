package com.evdabex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sign-in token survives in the app's preferences file, per prefix, until it is cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class SharedPreferencesAuthTokenStoreTest {

    private SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("kardia_public_auth.prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void tokenIsKeptPerPrefixAndCleared() {
        AuthTokenStore store = new SharedPreferencesAuthTokenStore(prefs(), "kardia_public_auth.prefs");
        AuthTokenStore other = new SharedPreferencesAuthTokenStore(prefs(), "other");
        store.setToken("abc");
        other.setToken("xyz");

        assertEquals("abc", new SharedPreferencesAuthTokenStore(prefs(), "kardia_public_auth.prefs").getToken());
        store.clear();
        assertNull(store.getToken());
        assertEquals("xyz", other.getToken());
    }
}
