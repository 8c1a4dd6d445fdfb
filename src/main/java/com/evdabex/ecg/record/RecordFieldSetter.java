/*
 * Sets a ReadingHolder's session field from other classes; null is allowed.
 */
package com.evdabex.ecg.record;

import androidx.annotation.Nullable;

public final class RecordFieldSetter {
  public static void setSession(ReadingHolder holder, @Nullable EcgSession session) {
    holder.session = session;
  }
}
