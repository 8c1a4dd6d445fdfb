/*
 * Base activity that injects its subclass through a per-activity component and manages the
 * SavedStateHandle holder over the activity's life. The constructor registers a context-available
 * listener, so inject runs while super.onCreate executes. After that, onCreate prepares the
 * saved-state holder, and onDestroy clears it.
 */
package com.evdabex.aliveecg;

import android.content.Context;

public abstract class EcgDetailsBaseActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  private final Object lock = new Object();
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManagerCache;
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile read lets later calls skip the lock, and the second
    // check under the lock stops two threads each creating a manager.
    if (componentManagerCache == null) {
      synchronized (lock) {
        if (componentManagerCache == null) {
          componentManagerCache = createComponentManager();
        }
      }
    }
    return componentManagerCache;
  }

  private dagger.hilt.android.internal.managers.SavedStateHandleHolder savedStateHolder;

  private boolean injected = false;

  EcgDetailsBaseActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Runs only when the application implements dagger.hilt.internal.GeneratedComponentManager. Otherwise savedStateHolder stays null.
   */
  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
      savedStateHolder = componentManager().getSavedStateHandleHolder();
      // Only an invalid holder receives the activity's default creation extras; a valid one is
      // left as it is.
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(this.getDefaultViewModelCreationExtras());
      }
    }
  }

  protected void inject() {
    // Ensures the injector runs once even if a context becomes available again. The component must
    // implement EcgDetailsCallback, and this instance must be the subclass that handleDetails
    // expects.
    if (!injected) {
      injected = true;
      ((EcgDetailsCallback) generatedComponent()).handleDetails(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when the application does not implement dagger.hilt.internal.GeneratedComponentManager.
    if (savedStateHolder != null) {
      savedStateHolder.clear();
    }
  }
}
