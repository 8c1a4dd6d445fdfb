/*
 * Performs Hilt's activity setup by hand. The constructor registers a listener that injects once a
 * context exists, the component manager is created lazily on first use, and onCreate and onDestroy
 * attach and clear the saved-state holder. inject() casts the generated component to
 * AddBloodPressureInjector and this activity to AddBloodPressureActivity, so the concrete activity
 * must be an AddBloodPressureActivity.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Base activity that injects {@link AddBloodPressureActivity} through its generated component.
 */
public abstract class HiltInjectingBloodPressureActivity extends AppCompatActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    /**
     * volatile lets the unsynchronized null check in componentManager see a fully built manager
     * made by another thread.
     */
    private volatile ActivityComponentManager cachedComponentManager;

    private final Object lock = new Object();

    private SavedStateHandleHolder savedStateHandleHolder;

    private boolean injected = false;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    HiltInjectingBloodPressureActivity() {
        super();
        _initHiltInternal();
    }

    // Injects as soon as a context is available.
    private void _initHiltInternal() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        HiltInjectingBloodPressureActivity.this.inject();
                    }
                });
    }

    private void initSavedStateHandleHolder() {
        final Application application = getApplication();

        // The holder is set only when the Application implements dagger.hilt.internal.GeneratedComponentManager. Otherwise it stays null
        // and onDestroy skips it.
        if ((application instanceof dagger.hilt.internal.GeneratedComponentManager)) {
            final SavedStateHandleHolder holder = (componentManager().getSavedStateHandleHolder());
            savedStateHandleHolder = holder;
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the outer check skips the lock once the manager exists, and the
        // inner one stops two threads that both saw null from each creating one.
        if (cachedComponentManager == null) {
            synchronized (lock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = createComponentManager();
                }
            }
        }

        return this.cachedComponentManager;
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
        // Hilt's activity factory is wrapped around the default factory from super, so ViewModel
        // creation goes through Hilt.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // The flag turns any later call, such as a second context-available callback, into a no-op
        // after the first injection.
        if (!injected) {
            injected = true;
            AddBloodPressureInjector injector = ((AddBloodPressureInjector) this.generatedComponent());

            injector.injectAddBloodPressureActivity((AddBloodPressureActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, because it reads getApplication and the default
        // ViewModel creation extras.
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
