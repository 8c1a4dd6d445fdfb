package com.evdabex.aliveecg.trends;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Base for the weight chart fragment. It builds a wrapped context and a component manager from
 * FragmentComponentManager, and injects on attach.
 */
abstract class InjectableWeightFragment extends TrendFragment implements GeneratedComponentManager<Object> {

    // The ContextWrapper for this Hilt Fragment.
    private ContextWrapper componentContext;
    private boolean contextReady;

    // The lazily-created component manager.
    private volatile FragmentComponentManager componentManager;

    // Lock used to guard the componentManager.
    private final Object componentLock = new Object();

    // Boolean flag used to ensure that #inject() is only called once.
    private boolean injected = false;

    /**
     * Lazily initializes the view context.
     */
    private void initContext() {
        // The wrapper is built only once. Later calls keep the first wrapper even if the base
        // context has changed.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Fragment.getContext is @Nullable when the Fragment is not attached, so we override
        // it here and return it as @Nullable as well. This can be safely cast to a non-Nullable
        // context if the Fragment is guaranteed to be attached.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        initContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned onto a component wrapper, so views inflated here see that wrapper
        // rather than the bare base context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * Returns the component manager, lazily creating it with createComponentManager() if needed.
     * @return The component manager.
     */
    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking. The volatile field lets the unlocked read see a fully built
        // manager. The second check under the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the component manager.
     * @return The component manager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects the Fragment.
     */
    protected void inject() {
        // Both onAttach overloads call inject(), and this flag keeps the later call from injecting
        // a second time.
        if (!injected) {
            injected = true;
            ((WeightChartFragmentInjector) generatedComponent()).injectWeightChartFragment((WeightChartFragment)UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrapper left from an earlier attach has its activity compared with the new one before
        // anything is reinitialised.
        ContextWrapper wrapper = componentContext;
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }
}
