package com.evdabex.aliveecg.kardiav2.ui.history;

/** Entry point that injects HistoryHostFragment. */
public interface HistoryFragmentComponent {
  /**
   * The argument must be a HistoryHostFragment instance.
   */
  void inject(HistoryHostFragment unsafeCastedInternalCompileTimeType);
}
