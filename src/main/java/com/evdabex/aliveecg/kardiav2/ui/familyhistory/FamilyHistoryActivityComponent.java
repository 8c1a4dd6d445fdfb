package com.evdabex.aliveecg.kardiav2.ui.familyhistory;

/** Entry point that injects FamilyHistoryActivity. */
public interface FamilyHistoryActivityComponent {
  /**
   * Called at most once per activity instance, from FamilyHistoryBaseActivity.inject.
   */
  void inject(FamilyHistoryActivity unsafeCastedInternalCompileTimeType);
}
