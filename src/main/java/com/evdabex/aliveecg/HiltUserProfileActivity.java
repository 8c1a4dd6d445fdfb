/*
 * Gives UserProfileActivity its Hilt wiring. When the context becomes available, the generated
 * component, cast to UserProfileListener, receives this activity through onUserProfileReady
 * exactly once. The component manager is created lazily on first use and shared by
 * generatedComponent and the saved-state holder setup. onCreate prepares the
 * SavedStateHandleHolder and onDestroy clears it, and ViewModel creation goes through Hilt's
 * activity factory.
 */
package com.evdabex.aliveecg;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Hilt base class of {@link UserProfileActivity}; injects it once a context is available.
 */
abstract class HiltUserProfileActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * Read without the lock on the fast path; volatile makes a manager published inside the
   * synchronized block visible to other threads.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the component call, so a second context-available event skips onUserProfileReady.
   */
  private boolean injected = false;

  HiltUserProfileActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
  // The listener is added during construction so it is in place before onCreate dispatches context
  // availability.
  addOnContextAvailableListener(new OnContextAvailableListener() {
    @Override
    public void onContextAvailable(Context context) {
      inject();
    }
  });
  }

  protected void inject() {
    if (!injected) {
      injected = true;

      ((UserProfileListener) generatedComponent()).onUserProfileReady((UserProfileActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  private void initSavedStateHandleHolder() {
    // The holder is only created when the application implements dagger.hilt.internal.GeneratedComponentManager<Object>, so savedStateHolder can
    // stay null and onDestroy checks for that.
    if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
      savedStateHolder = componentManager().getSavedStateHandleHolder();
      // Only an invalid holder is given the default ViewModel creation extras; a valid one keeps
      // its own.
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the inherited factory so Hilt-annotated ViewModels are built by Hilt and others fall
    // back to the default.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private SavedStateHandleHolder savedStateHolder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Calling super first lets injection complete before the holder is fetched from the component
    // manager.
    super.onCreate(savedInstanceState);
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
