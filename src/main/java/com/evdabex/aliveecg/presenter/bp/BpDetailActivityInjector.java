/*
 * Declares the one method through which a component injects a BpDetailActivity.
 */
package com.evdabex.aliveecg.presenter.bp;

public interface BpDetailActivityInjector {
  void injectBpDetailActivity(BpDetailActivity bpDetailActivity);
}
