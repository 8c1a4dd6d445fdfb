/*
 * Declares the one method through which a component injects a BpHistoryActivity.
 */
package com.evdabex.aliveecg.presenter.bp;

public interface BpHistoryActivityInjector {
  void injectBpHistoryActivity(BpHistoryActivity bpHistoryActivity);
}
