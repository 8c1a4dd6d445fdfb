/*
 * Base dialog fragment that hooks Hilt member injection into the fragment lifecycle. On either
 * onAttach overload it wraps the host context in a FragmentComponentManager wrapper and then
 * injects once. The injection casts the generated component to SendToEmrFragmentListener and
 * passes this fragment as a SendToEmrDialogFragment. getContext, the layout inflater and the
 * default ViewModel factory all go through Hilt's wrappers, so views and ViewModels created by the
 * fragment see its component.
 */
package com.evdabex.aliveecg;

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

abstract class HiltInjectableFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {

    private ContextWrapper contextWrapper;

    private boolean contextAvailable;

    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    /**
     * The wrapper is created on the first attach and kept. contextAvailable records whether Hilt's
     * getContext fix flag is disabled for this context.
     */
    private void initContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public Context getContext() {
        // super.getContext() is null before attach and after detach. In that case null is
        // returned, unless the fix flag is disabled, in which case the kept wrapper is returned.
        if (super.getContext() == null && !this.contextAvailable) {
            return null;
        }
        initContextWrapper();
        return this.contextWrapper;
    }

    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Double-checked locking on a volatile field, so each fragment gets exactly one manager even
     * when threads race on the first call.
     */
    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectMembers();
    }

    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    /**
     * The injected flag makes repeated attaches inject only once. Subclasses must be
     * SendToEmrDialogFragment instances, or the cast here fails.
     */
    protected void injectMembers() {
        if (!this.injected) {
            this.injected = true;
            ((SendToEmrFragmentListener) generatedComponent()).onSendDialogReady((SendToEmrDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        boolean sameActivity = true;
        // Re-attaching to a different activity than the wrapper was built for fails the check
        // below with an IllegalStateException.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectMembers();
    }
}
