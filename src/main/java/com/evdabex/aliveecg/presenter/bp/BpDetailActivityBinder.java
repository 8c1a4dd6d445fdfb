/*
 * Assigns the given cursor factory to the activity's database field.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.data.EcgCursorFactory;

public final class BpDetailActivityBinder {
  public static void setDetailData(BpDetailActivity instance, EcgCursorFactory data) {
    instance.database = data;
  }
}
