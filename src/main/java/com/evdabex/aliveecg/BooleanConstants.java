/*
 * Holds shared Boolean and boolean flags. The DISABLED, INACTIVE and UNSET chain all resolves to
 * Boolean.FALSE, and every debug-related switch follows DEBUG, so they are all off together.
 */
package com.evdabex.aliveecg;

public final class BooleanConstants
{
  public static final Boolean TRUE_VALUE = Boolean.TRUE;
  public static final Boolean FALSE_VALUE = Boolean.FALSE;

  public static final Boolean DISABLED = FALSE_VALUE;
  public static final Boolean INACTIVE = DISABLED;
  public static final Boolean UNSET = INACTIVE;

  public static final Boolean ENABLED = TRUE_VALUE;

  /**
   * Release build: no debug settings, debug logging or staging servers.
   */
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_LOGGING = DEBUG;
  public static final boolean ENABLE_DEBUG_SETTINGS = DEBUG;
  public static final boolean ALLOW_STAGING = DEBUG;
}
