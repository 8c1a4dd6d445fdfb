/*
 * A Hilt base for a trend fragment that wraps the fragment's context and layout inflater with a
 * FragmentComponentManager and injects the fragment on attach. The component manager is created
 * lazily under a lock, and generatedComponent hands out its component for injection. Both onAttach
 * overloads call ensureContextWrapper and then injectOnce; the injected flag keeps injection to a
 * single run. The Activity overload also fails if the fragment is attached again to a different
 * activity.
 */
package com.evdabex.aliveecg.trends;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltEkgDataFragmentBase extends TrendFragment implements GeneratedComponentManager<Object> {
    /**
     * Built once from the first non-null base context and then returned from getContext while the
     * fragment is attached.
     */
    private ContextWrapper contextWrapper;
    /**
     * Holds the FragmentGetContextFix flag, which lets getContext return the wrapper even when the
     * base context is null.
     */
    private boolean contextReady;
    /**
     * volatile makes the null check outside the lock in getComponentManager see a fully built
     * manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Set before injection starts, so a second onAttach call does not inject again.
     */
    private boolean injected = false;

    /**
     * Only the first call creates the wrapper; later calls keep it even if super.getContext()
     * changes.
     */
    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    /**
     * Returns null while detached unless the fix flag is set; otherwise it returns the wrapper,
     * building it if needed.
     */
    public Context getContext() {
        if (super.getContext() == null && !this.contextReady) {
            return null;
        } else {
            this.ensureContextWrapper();
            return this.contextWrapper;
        }
    }

    /**
     * Wraps the default factory, so view models obtained through this fragment can receive
     * injected dependencies.
     */
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Context is wrapped before injection, because the component may depend on the wrapped
     * context.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectOnce();
    }

    /**
     * Clones the inflater onto a component wrapper, so views inflated by this fragment see the
     * fragment component's context.
     */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the manager exists, and the
     * locked check stops two threads from each creating one.
     */
    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized(this.componentLock) {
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

    /**
     * Injection goes through the component from generatedComponent, cast to
     * EkgDataFragmentInjector, and the target is this fragment cast to EkgDataFragment.
     */
    protected void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            EkgDataFragmentInjector injector = (EkgDataFragmentInjector) this.generatedComponent();
            injector.inject(((EkgDataFragment)UnsafeCasts.unsafeCast(this)));
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // A fragment that already has a wrapper may only reattach to the same activity; otherwise
        // checkState throws with the message shown.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectOnce();
    }
}
