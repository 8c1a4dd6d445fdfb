/*
 * Base fragment that injects FamilyHistoryFragment through a lazily created
 * FragmentComponentManager when the fragment attaches. The first attach builds a component-aware
 * ContextWrapper and caches it. getContext and the layout inflater then hand out that wrapper
 * instead of the raw host context. Both onAttach overloads call inject(); the platform may call
 * both during one attach, and the injected flag keeps injection to a single run. Because injection
 * happens in onAttach, injected fields exist before onCreate.
 */
package com.evdabex.aliveecg.kardiav2.ui.familyhistory;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class FamilyHistoryBaseFragment extends Fragment implements GeneratedComponentManager {
  /** Cached {@link ContextWrapper} created by the component manager for this fragment. */
  private ContextWrapper componentContext;

  /**
   * Read together with the wrapper; when true, getContext returns the cached wrapper even while
   * the fragment is detached.
   */
  private boolean disableGetContextFix;

  private volatile FragmentComponentManager fragmentComponentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  FamilyHistoryBaseFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedActivity = componentContext;
    // Rejects attaching to a second, different activity, since the cached wrapper would still
    // point at the first one; a first attach (null wrapper) always passes.
    Preconditions.checkState(
        wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments"
            + " should not be retained.");
    initializeComponentContext();
    inject();
  }

  private void initializeComponentContext() {
    // Built only on the first attach; later attaches reuse it, which is why onAttach(Activity)
    // checks that the activity matches.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** This is the Hilt version of {@link #getContext}. */
  @Override
  public Context getContext() {
    // Returns null while detached, like Fragment.getContext, unless the fix flag read at attach
    // time is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  /**
   * @return The LayoutInflater for this fragment, cloned with the correct Hilt-injected
   * Context.
   */
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater over a wrapper so views inflated by this fragment see the
    // component-aware context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * @return The ComponentManager for this context.
   */
  public final FragmentComponentManager componentManager() {
    if (fragmentComponentManager == null) {
      synchronized (componentManagerLock) {
        if (fragmentComponentManager == null) {
          // Second null check under the lock ensures only one manager is created when threads
          // race.
          fragmentComponentManager = createComponentManager();
        }
      }
    }
    return fragmentComponentManager;
  }

  /** Creates the ComponentManager to be returned by {@link #componentManager()}. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      // Set before injecting so the second onAttach overload skips the component call.
      injected = true;
      ((FamilyHistoryFragmentComponent) generatedComponent())
          .inject((FamilyHistoryFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
