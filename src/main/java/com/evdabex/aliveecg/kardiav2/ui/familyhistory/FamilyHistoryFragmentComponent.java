package com.evdabex.aliveecg.kardiav2.ui.familyhistory;

/** Entry point that injects FamilyHistoryFragment. */
public interface FamilyHistoryFragmentComponent {
  /**
   * Called at most once per fragment instance, from FamilyHistoryBaseFragment.inject during
   * onAttach.
   */
  void inject(FamilyHistoryFragment unsafeCastedInternalCompileTimeType);
}
