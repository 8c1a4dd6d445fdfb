/*
 * Gives AliveAccountActivity Hilt dependency injection by hand. A context-available listener
 * registered at construction injects the activity once through the activity component. The
 * component manager is built lazily under a lock, and view models get Hilt's default factory. The
 * saved-state holder is set up in onCreate and cleared in onDestroy.
 */
package com.evdabex.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltBaseActivity extends AppCompatActivity
        implements GeneratedComponentManager<Object> {

    /**
     * Volatile, so the unlocked null check in componentManager sees a manager fully built by
     * another thread.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    private SavedStateHandleHolder savedStateHolder;

    HiltBaseActivity() {
        // Registered in the constructor so injection runs as soon as the activity's context
        // becomes available.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Register the hilt injection call back
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {
        // Without a Hilt application component no holder is made, and onDestroy then skips
        // clearing it.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHolder =
                    componentManager().getSavedStateHandleHolder();

            // Hand the creation extras to a holder that is still invalid.
            if (savedStateHolder.isInvalid()) {
                // Only an invalid holder takes the creation extras; a valid holder keeps what it
                // has.
                savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * @return the Activity's ComponentManager
     */
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two managers.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the ActivityComponentManager for this Activity.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {

        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());

    }

    protected void inject() {
        // The flag makes injection run only once, even if the context listener fires again.
        if (!injected) {
            injected = true;
            ((AccountActivityInjector) generatedComponent())
                    .injectActivity(UnsafeCasts.<AliveAccountActivity>unsafeCast(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point the context listener has already injected the
        // activity.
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
