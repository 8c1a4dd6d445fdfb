/*
 * Sets the given FragmentNavigator2 into a FragmentContainerActivity's fragmentTransactionHelper
 * field, replacing any value it held.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import analytics.FragmentNavigator2;

public final class FragmentContainerInjector {
  public static void injectPresenter(FragmentContainerActivity target,
      FragmentNavigator2 fragmentTransactionHelper) {
    target.fragmentTransactionHelper = fragmentTransactionHelper;
  }

}
