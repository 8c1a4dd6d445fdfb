/*
 * Performs dependency injection for ClinicianReviewActivity through Hilt's activity component. The
 * constructor registers a context-available listener that calls inject, which casts the lazily
 * created component to ClinicianReviewActivityInjector and runs at most once. onCreate then
 * fetches the SavedStateHandleHolder from the component manager, and onDestroy clears it. The
 * default ViewModel factory is wrapped so view models can be created through Hilt.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Hilt base that injects ClinicianReviewActivity and exposes its component through GeneratedComponentManager.
 */
public abstract class ClinicianReviewBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {

    /**
     * Volatile so the double-checked locking in componentManager publishes a fully built manager
     * to other threads.
     */
    private volatile ActivityComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;
    private SavedStateHandleHolder savedStateHolder;

    /**
     * Package-private, so only classes in this package can extend it; the listener is registered
     * before any context exists.
     */
    ClinicianReviewBaseActivity() {
        _initHiltInternal();
    }
    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
    private void initSavedStateHandleHolder() {
        // The holder is created only when the application implements GeneratedComponentManager. Otherwise it stays null,
        // which onDestroy allows for.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHolder = componentManager().getSavedStateHandleHolder();
            if (savedStateHolder.isInvalid()) {
                savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }
    /**
     * Creates the manager on first use with double-checked locking; later calls return the cached
     * instance without locking.
     */
    public final ActivityComponentManager componentManager() {
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }
        return cachedComponentManager;
    }

    /**
     * Creates the ActivityComponentManager.
     *
     * <p>Subclasses can override this method to provide custom implementations.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the superclass factory to Hilt's activity factory and returns Hilt's factory in
        // its place.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            // The flag is set before the injection call, so a repeated or re-entrant call returns
            // without injecting twice.
            injected = true;
            ((ClinicianReviewActivityInjector) generatedComponent()).injectActivity((ClinicianReviewActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (savedStateHolder != null) {
            savedStateHolder.clear();
        }
    }
}
