/*
 * Sets the given FragmentNavigator2 into a BasicReminderActivity's fragmentTransactionHelper
 * field, replacing any value it held.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import analytics.FragmentNavigator2;

public final class BasicReminderInjector {
  public static void injectPresenter(BasicReminderActivity target,
      FragmentNavigator2 fragmentTransactionHelper) {
    target.fragmentTransactionHelper = fragmentTransactionHelper;
  }

}
