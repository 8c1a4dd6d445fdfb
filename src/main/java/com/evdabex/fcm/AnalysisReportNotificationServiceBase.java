/*
 * Base for AnalysisReportNotificationService that gets its dependencies from Hilt's
 * ServiceComponentManager. The manager is created lazily under a lock and serves every
 * generatedComponent() call. onCreate injects the service's fields once before JobIntentService
 * setup, so the dao is set before any work is handled.
 */
package com.evdabex.fcm;

import androidx.core.app.JobIntentService;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

abstract class AnalysisReportNotificationServiceBase extends JobIntentService
        implements GeneratedComponentManager<Object> {
    /**
     * Null until componentManager() first runs; volatile so the unlocked check sees a manager
     * fully built by another thread.
     */
    private volatile ServiceComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    /**
     * Keeps inject() from running its body twice on one instance.
     */
    private boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final ServiceComponentManager componentManager() {
        if (cachedComponentManager == null) {
            // The second check inside the lock stops racing threads from creating two managers.
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /**
     * Creates the ComponentManager that holds the ServiceComponent.
     *
     * <p>Override this to customize the ComponentManager, e.g., to change what component this
     * creates.
     */
    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((AnalysisReportNotificationComponent) generatedComponent()).inject(((AnalysisReportNotificationService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public void onCreate() {
        // Injection comes first so fields are set before JobIntentService starts, since it can
        // then begin handing work to onHandleWork.
        this.inject();
        super.onCreate();
    }
}
