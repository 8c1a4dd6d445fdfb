package com.evdabex.aliveecg;

import dagger.hilt.android.flags.FragmentGetContextFix;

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

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltInjectedFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {

  // Holds the ContextWrapper.
  private ContextWrapper componentContext;

  // Tracks if the Context is a Hilt context.
  private boolean usesHiltContext;

  // Holds the component manager used for creating the injected component.
  // The instance held by this variable is always accessed through getComponentManager().
  private volatile FragmentComponentManager componentManager;

  // Used to ensure the creation of the Dagger component happens lazily and only once.
  private final Object lock = new Object();

  // Used to check if the injection already happened. Injection needs to happen
  // only once.
  private boolean injected = false;

  private void ensureContext() {
    if (componentContext == null) {
      componentContext =
              FragmentComponentManager.createContextWrapper(super.getContext(), this);
      usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before the first attach this returns null instead of wrapping a null context. Once a Hilt
    // context has been seen, the existing wrapper is still returned after super.getContext()
    // becomes null.
    if (super.getContext() == null && !usesHiltContext) {
      return null;
    }
    ensureContext();
    return componentContext;
  }



  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
            this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Returns the {@link FragmentComponentManager}, creating it on first use.
   */
  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking. The field is volatile so the unlocked first read sees a fully built
    // manager, and the lock makes sure only one manager is ever created.
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the {@link FragmentComponentManager} for this fragment.
   *
   * <p>Override this method to provide a custom {@link FragmentComponentManager}.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Ensures the wrapper exists before injection can run.
    ensureContext();

    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated by this fragment get a context that wraps the inflater's own context for this
    // fragment.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A first attach (no wrapper yet) or a reattach to the same activity passes. Attaching to a
    // different activity fails the check.
    Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be"
                    + " retained.");
    ensureContext();
    injectIfNeeded();
  }

  /**
   * Injects this fragment through the generated component if it hasn't been injected yet.
   */
  protected void injectIfNeeded() {
    // Both onAttach overloads can run for one attach, and this flag limits injection to one run.
    // It is set before the call, so an injection that throws is not retried.
    if (!injected) {
      injected = true;
     ((TargetListener)  generatedComponent()).onTargetReady((PdfReportDialogFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
