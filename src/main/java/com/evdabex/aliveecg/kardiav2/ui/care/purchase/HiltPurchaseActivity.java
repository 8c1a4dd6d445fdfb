/*
 * Sets up Hilt field injection for PurchaseKCActivity. The constructor registers a
 * context-available listener that calls inject once, so injection happens when the context becomes
 * available at the start of onCreate, before the rest of onCreate runs. Injection goes through the
 * activity component from componentManager, which is built lazily under a lock. onCreate then
 * gives the component's SavedStateHandleHolder the default view model creation extras when the
 * application is a GeneratedComponentManager, and onDestroy clears the holder.
 * getDefaultViewModelProviderFactory wraps the inherited factory in Hilt's activity factory.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import com.evdabex.aliveecg.BaseActivity;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltPurchaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {

    /**
     * volatile plus componentLock let componentManager build the manager just once when called
     * from several threads; the second null check inside the lock prevents a duplicate.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private SavedStateHandleHolder savedStateHandleHolder;

    HiltPurchaseActivity() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    private void initSavedStateHandleHolder() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // Extras are supplied only while the holder reports itself invalid.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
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
    protected void onDestroy() {
        super.onDestroy();
        // Null when the application is not a GeneratedComponentManager.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Stops the context listener from injecting more than once per instance.
     */
    private boolean injected = false;

    /**
     * Casts this to PurchaseKCActivity, so any subclass must be a PurchaseKCActivity and the
     * component must implement PurchaseKCActivityInjector.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((PurchaseKCActivityInjector) generatedComponent()).injectPurchaseKCActivity(
                    (PurchaseKCActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
