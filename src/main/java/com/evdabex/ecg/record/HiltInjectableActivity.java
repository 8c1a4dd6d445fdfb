/*
 * Base activity that connects this activity to a Hilt-generated component. An instance initializer
 * registers a context-available listener, so inject runs once the activity has a context. inject
 * casts the generated component to HistoryDetailListener and passes it this activity cast to
 * EcgHistoryDetailTraceActivity, so the concrete subclass must be that type. The component manager
 * is created lazily under double-checked locking, and onCreate and onDestroy set up and clear the
 * saved-state handle holder.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectableActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    /**
     * volatile, so the unlocked read in componentManager sees a fully built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Set by the first inject, so later calls do nothing.
     */
    private boolean injected = false;

    {
        // Instance initializers run before any constructor body, so the listener is in place well
        // before onCreate.
        _initHiltInternal();
    }

    /**
     * Package-private, so every subclass must live in this package.
     */
    HiltInjectableActivity() {
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                HiltInjectableActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {
        // The holder is used only when the application is itself a generated component manager.
        // Otherwise savedStateHandleHolder stays null and onDestroy skips clear.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
        // The first check avoids locking once the manager exists, and the second check inside the
        // lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            HistoryDetailListener historyDetailListener = (HistoryDetailListener) generatedComponent();
            EcgHistoryDetailTraceActivity activity = (EcgHistoryDetailTraceActivity) UnsafeCasts.unsafeCast(this);
            historyDetailListener.onHistoryDetailReady(activity);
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
        SavedStateHandleHolder handleHolder = savedStateHandleHolder;
        if (handleHolder != null) {
            handleHolder.clear();
        }
    }
}
