/*
 * Base fragment that wraps its context in a component-aware ContextWrapper and injects itself
 * through a generated component. The component manager is created lazily under a lock; both
 * onAttach overloads build the wrapper and call inject, which the injected flag limits to one run.
 * The layout inflater is cloned over a similar wrapper so inflated views see the fragment's
 * component.
 */
package com.evdabex.aliveecg.insightstabhistory;

import app.chart.format.InsightsBinder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class InjectableFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Built once on first attach or getContext call, then reused.
     */
    private ContextWrapper injectedContext;
    private boolean injected;
    private boolean contextReady;
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;

    InjectableFragment(int layout) {
        super(layout);

        this.componentLock = new Object();
        this.injected = false;
    }

    final private void initInjectedContext() {
        if (this.injectedContext == null) {

            this.injectedContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);

            // When true, getContext builds the wrapper even while the fragment is detached.
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // While detached it returns null, unless contextReady was set.
        if (super.getContext() == null && !this.contextReady) {
            return null;
        }

        this.initInjectedContext();
        return this.injectedContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking; the volatile field ensures a thread that skips the lock sees a
        // fully built manager.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.initInjectedContext();
        this.inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    /**
     * Subclasses must be InsightFragment instances, because the fragment is passed on as one.
     */
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((InsightsBinder) this.generatedComponent()).bindViewModel((InsightFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = this.injectedContext;
        // Reattaching to a different activity than the wrapper's fails here with an
        // IllegalStateException.
        Preconditions.checkState(
                wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        this.initInjectedContext();
        this.inject();
    }
}
