/*
 * Sets the given FragmentNavigator2 into a ManageRemindersActivity's fragmentTransactionHelper
 * field, replacing any value it held.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import analytics.FragmentNavigator2;

public final class ManageRemindersInjector {
  public static void injectPresenter(ManageRemindersActivity target,
      FragmentNavigator2 fragmentTransactionHelper) {
    target.fragmentTransactionHelper = fragmentTransactionHelper;
  }

}
