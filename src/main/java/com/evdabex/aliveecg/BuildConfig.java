package com.evdabex.aliveecg;

/**
 * The build's flags, as the Android build would generate them for a release build: no verbose
 * logging, no debug menu, no analytics upload, no beta servers and real payments.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean VERBOSE = false;
  public static final boolean DEBUG_MENU_ENABLED = false;
  public static final boolean ANALYTICS_ENABLED = false;
  public static final boolean BETA = false;
  public static final boolean MOCK_PAYMENTS = false;

  private BuildConfig() {
  }
}
