/*
 * Sets up Hilt injection for ProfileFragment. On attach, the host context is wrapped once in a
 * component-aware ContextWrapper, and the fragment is injected once through
 * ProfileFragmentCallback. getContext and onGetLayoutInflater return that wrapped context, so
 * lookups and inflated views see the fragment's component, which comes from a
 * FragmentComponentManager created lazily under a lock.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltProfileFragmentBase extends Fragment implements GeneratedComponentManager<Object> {
  /** Track whether we have injected this fragment. */
  private boolean injected = false;

  /** The holder for the base context. */
  private ContextWrapper contextWrapper;

  /** Checks if the context is valid. */
  private boolean contextAvailable;

  /** The lazily created component manager. */
  private volatile FragmentComponentManager componentManagerInstance;

  HiltProfileFragmentBase() {
    super();
  }

  HiltProfileFragmentBase(int contentLayoutId) {
    super(contentLayoutId);
  }

  /**
   * Both onAttach overloads wrap the context and inject. The injected flag keeps injection to a
   * single run when the platform calls both.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A wrapper bound to another activity means onAttach already ran with a different context,
    // in which case the Fragment should not be retained.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    injectFragment();
  }

  @Override
  public Context getContext() {
    // Returns null before attach or after detach, unless contextAvailable was set from
    // FragmentGetContextFix, in which case the cached wrapper is still returned.
    if (super.getContext() == null && !contextAvailable) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  /**
   * The wrapper is built on first use and kept across later attaches, which is why
   * onAttach(Activity) checks that it belongs to the same activity.
   */
  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater onto a wrapped context so views inflated by this fragment resolve
    // through its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Double-checked locking on the volatile field ensures createComponentManager runs at most once,
   * even with concurrent callers.
   */
  public final FragmentComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  private final Object componentManagerLock = new Object();

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /** Inject the Fragment for HiltInjection. */
  protected void injectFragment() {
    // Injection runs once per instance. The cast works only when the concrete class is a
    // ProfileFragment.
    if (!injected) {
      injected = true;
      ProfileFragmentCallback component = ((ProfileFragmentCallback) generatedComponent());
      ProfileFragment fragment = ((ProfileFragment) UnsafeCasts.unsafeCast(this));
      component.onProfileFragment(fragment);
    }
  }
}
