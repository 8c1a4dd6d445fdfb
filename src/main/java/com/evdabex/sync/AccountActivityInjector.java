/*
 * Injects dependencies into an AliveAccountActivity; HiltBaseActivity calls this once per
 * activity.
 */
package com.evdabex.sync;

public interface AccountActivityInjector {
    void injectActivity(AliveAccountActivity activity);
}
