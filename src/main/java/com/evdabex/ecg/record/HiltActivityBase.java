/*
 * Wires this activity into Hilt dependency injection. The constructor registers a
 * context-available listener that calls inject(). inject() fetches the generated component from
 * the lazily created ActivityComponentManager and passes this activity to its onActivityReady
 * callback. The same manager supplies the SavedStateHandleHolder, which onCreate sets up only when
 * the application is itself a GeneratedComponentManager, and which onDestroy clears. ViewModels
 * are created through Hilt's activity factory, which wraps the default factory.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * HiltActivityBase sets up the activity to support hilt-android injection. This is intended to
 * be extended by another class.
 */
abstract class HiltActivityBase extends BaseActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the unlocked first read in componentManager() never sees a reference to a
     * half-built manager published by another thread.
     */
    private volatile ActivityComponentManager componentManagerInstance;

    private final Object componentManagerLock = new Object();

    /**
     * Set before the component callback runs, so later context-available events or direct calls
     * skip injection even if the first callback threw.
     */
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHolder;

    HiltActivityBase() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // ComponentActivity dispatches this event during its onCreate, so injection finishes
        // before any code placed after super.onCreate in a subclass.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder gets this activity's default creation extras, so ViewModels that
            // use SavedStateHandle can be built from it.
            if (savedStateHolder.isInvalid()) {
                savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * Double-checked locking: only the first caller creates the manager, and later calls return
     * the cached instance without taking the lock.
     */
    public final ActivityComponentManager componentManager() {
        if (componentManagerInstance == null) {
            synchronized (componentManagerLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }

    /**
     * Creates the componentManager for this Activity. This is called lazily by {@link #componentManager()}.
     *
     * @return componentManager for this Activity.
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
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Injection is de-duplicated so the method can be invoked multiple times without repeat
     * injection.
     */
    protected void inject() {
        if (!injected) {
            // Both casts fail with ClassCastException if the component does not implement the
            // callback or this is not a ConsumerEkgActivity.
            injected = true;
            ((EkgActivityCallback) generatedComponent()).onActivityReady((ConsumerEkgActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it fires the context listener that performs injection,
        // before the holder is set up.
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when the application is not a GeneratedComponentManager, because
        // initSavedStateHandleHolder then skips setup.
        if (savedStateHolder != null) {
            savedStateHolder.clear();
        }
    }
}
