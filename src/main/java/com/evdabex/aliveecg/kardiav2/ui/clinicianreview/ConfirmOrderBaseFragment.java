/*
 * Gives ConfirmOrderFragment Hilt injection and a component-aware context. On attach, initContext
 * wraps the host context once, and injectIfNeeded casts the lazily built component to
 * ConfirmOrderFragmentInjector and injects a single time. getContext returns that wrapper, and the
 * cloned layout inflater uses one too. Code asking this fragment for a context, or inflating its
 * views, therefore reaches the fragment component.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class ConfirmOrderBaseFragment extends Fragment implements GeneratedComponentManager<Object> {

    private ContextWrapper componentContext;

    /**
     * Volatile so a manager built inside the synchronized block is fully visible to threads that
     * skip the lock.
     */
    private volatile FragmentComponentManager cachedComponentManager;

    private final Object componentLock = new Object();

    /**
     * True when Hilt's FragmentGetContextFix is disabled for the host context; it lets getContext
     * return the wrapper even when the fragment's own context is null.
     */
    private boolean hasBaseContext;

    private boolean injected = false;

    ConfirmOrderBaseFragment() {
        super();
    }

    ConfirmOrderBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    private void initContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Computed only alongside the first wrapper, so the flag reflects the context of the
            // first attach.
            hasBaseContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the common path reads the volatile field without locking, and only
     * the first callers contend for componentLock.
     */
    public final FragmentComponentManager componentManager() {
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
     * Creates the FragmentComponentManager.
     *
     * <p>Subclasses can override this method to provide custom implementations.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment reattached to a new activity would still hold a wrapper pointing at the old
        // one, so this check throws in that case.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    protected void injectIfNeeded() {
        if (!injected) {
            // Flipped before injecting, so the second onAttach overload, or any later attach,
            // skips injection.
            injected = true;
            ((ConfirmOrderFragmentInjector) generatedComponent()).injectFragment((ConfirmOrderFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
