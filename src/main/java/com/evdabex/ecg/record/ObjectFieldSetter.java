package com.evdabex.ecg.record;

import androidx.annotation.NonNull;

/**
 * Utility object which allows other packages to access package-local fields.
 */
public final class ObjectFieldSetter {
  /**
   * Set {@link PrefsFragment#session} to {@code session}.
   */
  public static void setRecordField(@NonNull Object obj, EcgSession session) {
    // An obj that is not a PrefsFragment throws ClassCastException. A null obj passes the cast and
    // then fails on the assignment.
    PrefsFragment recordHolder = (PrefsFragment) obj;
    recordHolder.session = session;
  }
}
