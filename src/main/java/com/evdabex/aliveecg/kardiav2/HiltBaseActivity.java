/*
 * Wires a Hilt activity component into an activity base class by hand. The constructor registers a
 * context-available listener that injects the activity once, through the component that
 * componentManager builds lazily and caches. After super.onCreate the saved-state holder is taken
 * from that same manager and given creation extras when invalid, and onDestroy clears it when set.
 * The default ViewModel factory is wrapped so Hilt's factory sits in front of the superclass one.
 */
package com.evdabex.aliveecg.kardiav2;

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

abstract class HiltBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {


    private final Object lock = new Object();
    private volatile ActivityComponentManager componentManagerCache;
    private SavedStateHandleHolder savedStateHolder;
    private boolean injected = false;


    /**
     * The listener is registered before any lifecycle call, so it fires when the context becomes
     * available inside ComponentActivity's onCreate. Injected fields are therefore set before
     * subclass code that follows super.onCreate.
     */
    HiltBaseActivity() {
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
        // only if the Application is a GeneratedComponentManager
        if (getApplication() instanceof GeneratedComponentManager) {
            ActivityComponentManager mgr = componentManager();
            // savedStateHolder stays null when the application is not a GeneratedComponentManager,
            // which is why onDestroy checks it.
            savedStateHolder = mgr.getSavedStateHandleHolder();
            if(savedStateHolder.isInvalid()){
                savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile field lets the fast path skip the lock. The second
        // check under the lock makes createComponentManager run at most once per activity, even if
        // two threads race here.
        if (componentManagerCache == null) {
            synchronized (lock) {
                if (componentManagerCache == null) {
                    componentManagerCache = createComponentManager();
                }
            }
        }
        return componentManagerCache;
    }


    /**
     * Override point for subclasses. It is called at most once per instance, from inside the lock
     * in componentManager.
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
        // Hilt's activity factory is returned with the superclass factory passed in as its
        // delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // The flag makes any later call a no-op, so repeated dispatch or a subclass calling inject
        // again cannot inject twice. The casts need this object to be a MainActivity and the
        // component to implement MainActivityComponent; otherwise they throw ClassCastException.
        if(!injected) {
            injected = true;
            // We need to do ugly casting here, because we do not know the generated Hilt component type for this
            // activity at compile time.
            ((MainActivityComponent) generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate. By then the context listener has injected the activity
        // and the cached component manager exists.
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
