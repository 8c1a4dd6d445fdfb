/*
 * Lets a generated component inject dependencies into ShareYourEkgActivity.
 */
package com.evdabex.ecg;

public interface ActivityInjector {
    void injectActivity(ShareYourEkgActivity activity);
}
