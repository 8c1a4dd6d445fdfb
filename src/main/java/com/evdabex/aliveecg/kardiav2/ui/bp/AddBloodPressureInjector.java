/*
 * The generated component is cast to this interface so inject() can inject an
 * AddBloodPressureActivity.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp;

public interface AddBloodPressureInjector {
  void injectAddBloodPressureActivity(
      AddBloodPressureActivity addBloodPressureActivity);
}
