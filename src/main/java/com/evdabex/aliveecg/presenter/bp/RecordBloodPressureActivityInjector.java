/*
 * Declares the one method through which a component injects a RecordBloodPressureActivity.
 */
package com.evdabex.aliveecg.presenter.bp;

public interface RecordBloodPressureActivityInjector {
  void injectRecordBloodPressureActivity(
      RecordBloodPressureActivity recordBloodPressureActivity);
}
