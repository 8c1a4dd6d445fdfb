/*
 * Base activity that wires Hilt dependency injection into AnalysisReportActivity. The constructor
 * registers a context listener that triggers inject; onCreate then attaches the
 * SavedStateHandleHolder, and onDestroy clears it. The component manager is created lazily once
 * and shared by generatedComponent, the holder setup and the view model factory.
 */
package com.evdabex.overread;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class GeneratedComponentActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private final Object componentLock = new Object();
    /**
     * Volatile so the unlocked null check in componentManager sees a manager fully built under
     * componentLock.
     */
    private volatile ActivityComponentManager componentManagerInstance;

    /**
     * Guards inject so the activity's members are injected only once, however often inject is
     * called.
     */
    private boolean injected = false;

    private SavedStateHandleHolder savedStateHandleHolder;

    GeneratedComponentActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {

        // Inject as soon as a context is available.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });

    }


    // Called from onCreate; only set up when the application hosts the generated components.
    private void initSavedStateHandleHolder() {
        if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder is given the default view model creation extras before use.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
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
        // Null when the application does not host the generated components, since the holder was
        // then never set.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: only the first caller creates the manager.
        if (componentManagerInstance == null) {
            synchronized (componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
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
        // Wraps the view model factory with Hilt's activity factory, passing the superclass
        // factory in as the delegate.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The result of dagger.hilt.internal.UnsafeCasts.unsafeCast(this) is cast to AnalysisReportActivity, so any other type throws
     * ClassCastException.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((AnalysisReportInjector) generatedComponent()).injectActivity((AnalysisReportActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

}
