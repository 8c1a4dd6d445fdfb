/*
 * Assigns a FragmentNavigator2 to AboutActivity's fragmentTransactionHelper field from outside the
 * activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import analytics.FragmentNavigator2;

public final class AboutActivityFieldInjector {
    public static void injectField(AboutActivity target, FragmentNavigator2 fragmentTransactionHelper) {
        target.fragmentTransactionHelper = fragmentTransactionHelper;
    }
}
