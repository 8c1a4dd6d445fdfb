/*
 * Sets up dependency injection for a TagsAndNotesActivity through Hilt's ActivityComponentManager.
 * The constructor registers a context-available listener that calls inject(), so the fields are
 * set during super.onCreate. After that call returns, onCreate fetches the SavedStateHandleHolder
 * from the same lazily created component manager, and onDestroy clears it. The ViewModel factory
 * wraps the default one so Hilt can supply ViewModels. inject() runs its body at most once per
 * instance because of the injected flag.
 */
package com.evdabex.ecg.tagsandnotes;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class TagsAndNotesActivityBase extends AppCompatActivity
        implements GeneratedComponentManager<Object> {
    /**
     * Stays null until componentManager() first runs; volatile so the unlocked null check there
     * sees a manager fully built by another thread.
     */
    private volatile ActivityComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    private SavedStateHandleHolder savedStateHandleHolder;

    /**
     * Set before the component call, so a repeated or re-entrant inject() does nothing.
     */
    private boolean injected = false;

    TagsAndNotesActivityBase() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // The listener fires when the activity gets its context during creation, before any code
        // in subclass onCreate that follows super.onCreate.
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context ctx) {
                        inject();
                    }
                });
    }

    private void initSavedStateHandleHolder() {
        // Skipped unless the application implements GeneratedComponentManager; the holder then stays null and onDestroy
        // does nothing.
        if (getApplication() instanceof GeneratedComponentManager) {
            // This may be the first call to componentManager(), so the component manager can be
            // created here.
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // An invalid holder is given this activity's default creation extras so it can later
            // build SavedStateHandles.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from creating two managers.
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
     * Creates the ComponentManager that holds the ActivityComponent.
     *
     * <p>Override this to customize the ComponentManager, e.g., to change what component this
     * creates.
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
        // Wraps the superclass factory, so ViewModels Hilt does not provide still come from the
        // default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((TagsAndNotesComponent) generatedComponent()).inject(((TagsAndNotesActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already dispatched the context listener and
        // injected the fields.
        initSavedStateHandleHolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the application did not implement GeneratedComponentManager, so there is nothing to clear.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
