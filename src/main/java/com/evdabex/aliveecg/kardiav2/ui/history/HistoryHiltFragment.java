/*
 * Gives a fragment dependency injection through its own component. On attach it wraps the host
 * context, creates a FragmentComponentManager on first use and injects the HistoryHostFragment
 * subclass once through HistoryFragmentComponent. getContext and onGetLayoutInflater hand out that
 * wrapper, so lookups and inflated views reach this fragment's component. The default ViewModel
 * factory is also routed through DefaultViewModelFactories. The wrapper and the injected flag are
 * set on the first attach and are never reset.
 */
package com.evdabex.aliveecg.kardiav2.ui.history;

import dagger.hilt.android.flags.FragmentGetContextFix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HistoryHiltFragment extends Fragment implements GeneratedComponentManager<Object> {

    // ContextWrapper for the component manager.
    private ContextWrapper baseContext;
    // Manager that provides the generated component of this fragment.
    private volatile FragmentComponentManager componentManager;
    /**
     * Lock for the lazy creation in getComponentManager. It is a separate final object because the
     * guarded field is still null when locking is needed.
     */
    private final Object componentLock = new Object();
    /**
     * Both onAttach overloads can run for one attach, since Fragment.onAttach(Context) also calls
     * onAttach(Activity). This flag makes the second call a no-op.
     */
    private boolean injected = false;
    /**
     * Records FragmentGetContextFix.isFragmentGetContextFixDisabled for the first attached context. When true, getContext
     * keeps returning the wrapper after super.getContext() becomes null.
     */
    private boolean hasAppContext;

    /**
     * The constructors are package-private, so only classes in this package can extend the
     * fragment. The layout variant hands the id to Fragment, whose default onCreateView inflates
     * it.
     */
    HistoryHiltFragment() {
    }

    HistoryHiltFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Builds the wrapper only once, on the first call after a host context exists. Later attaches
     * keep that first wrapper, which is why onAttach(Activity) checks that the activity matches.
     * It reads super.getContext rather than the override, so it does not recurse.
     */
    private void initializeContext() {
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasAppContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Whichever caller asks first triggers creation of the manager, and with it the component.
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before the first attach, super.getContext is null and hasAppContext is false, so this
        // returns null like a plain Fragment. After a detach it also returns null, unless the flag
        // recorded at attach was true, in which case the old wrapper is returned.
        if (super.getContext() == null && !hasAppContext) {
            // This is the case where the getter was called before onAttach
            return null;
        }
        initializeContext();
        return baseContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the stock factory to DefaultViewModelFactories, and its result becomes the
        // factory for ViewModels requested without an explicit one.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Returns the component manager of this fragment, creating it once under
     * {@code componentLock}.
     */
    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking. Because the field is volatile, the unlocked read sees a fully
        // built manager, and the second check under the lock keeps two threads from each creating
        // one.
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
     * Creates the component manager. Subclasses can override the method to provide a custom
     * manager.
     */
    protected FragmentComponentManager createComponentManager() {
        // Runs once per instance, from inside the lock in getComponentManager.
        return new FragmentComponentManager(this);
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs first so that super.getContext is non-null when the wrapper is
        // built. Injection then completes before later lifecycle callbacks use injected fields.
        super.onAttach(context);
        initializeContext();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a wrapper around its own context, so views inflated for this
        // fragment get a context tied to this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * The cast assumes this instance is a HistoryHostFragment and the component a
     * HistoryFragmentComponent; otherwise it throws ClassCastException. The flag is set before the
     * inject call.
     */
    protected void injectFragment() {
        if (!injected) {
            injected = true;
            ((HistoryFragmentComponent) generatedComponent())
                    .inject(
                            (HistoryHostFragment) UnsafeCasts
                                    .unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the wrapper before initializeContext can create one, so null here means this is
        // the first attach.
        ContextWrapper wrapper = baseContext;
        // If a wrapper already exists, its activity must be the one passed in; otherwise
        // checkState throws IllegalStateException with this message.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeContext();
        injectFragment();
    }
}
