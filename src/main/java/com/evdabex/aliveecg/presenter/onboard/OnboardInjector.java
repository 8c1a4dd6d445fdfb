/*
 * Component contract that OnboardBaseActivity casts to when injecting an OnboardActivity.
 */
package com.evdabex.aliveecg.presenter.onboard;

public interface OnboardInjector {
    void inject(OnboardActivity activity);
}
