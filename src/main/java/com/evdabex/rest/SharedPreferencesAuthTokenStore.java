/*
 * Persists a single auth token in SharedPreferences under the key prefix + "authtoken", so stores
 * with different prefixes can share one preferences file.
 */
package com.evdabex.rest;

import android.content.SharedPreferences;

/**
 * A convenience class that implements a auth token store using the shared preferences
 */
public class SharedPreferencesAuthTokenStore implements AuthTokenStore {

  private final SharedPreferences preferences;
  private final String keyPrefix;

  public SharedPreferencesAuthTokenStore(SharedPreferences preferences, String keyPrefix) {
    this.preferences = preferences;
    this.keyPrefix = keyPrefix;
  }

  @Override
  public synchronized void setToken(String token) {
    // commit writes synchronously before returning, so a following getToken already sees the new
    // value.
    preferences.edit()
        .putString(keyPrefix + "authtoken", token)
        .commit();
  }

  @Override
  public synchronized String getToken() {
    return preferences.getString(keyPrefix + "authtoken", null);
  }

  @Override
  public void clear() {
    preferences.edit()
        .putString(keyPrefix + "authtoken", null)
        .commit();
  }
}
