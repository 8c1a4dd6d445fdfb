/*
 * Assigns a FragmentNavigator2 to ManageAccountActivity's navigator field from outside the
 * activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import analytics.FragmentNavigator2;

public final class ManageAccountFieldInjector {
    public static void injectField(ManageAccountActivity target, FragmentNavigator2 fragmentTransactionHelper) {
        target.navigator = fragmentTransactionHelper;
    }
}
