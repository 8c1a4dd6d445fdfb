/*
 * Base activity for the ECG review screen, with the same component, injection and saved-state
 * lifecycle as the details base. Injection goes to the component's onEcgReviewReady instead, and
 * onCreate is public here.
 */
package com.evdabex.aliveecg;

import android.content.Context;

abstract class EcgReviewBaseActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  private final Object lock = new Object();
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManagerCache;
  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
    // The first null check avoids locking once the manager exists. The check inside the lock keeps
    // createComponentManager to a single call when threads race.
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

  EcgReviewBaseActivity() {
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
      // A holder already valid keeps its extras; only an invalid one is refreshed from
      // getDefaultViewModelCreationExtras.
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(this.getDefaultViewModelCreationExtras());
      }
    }
  }

  protected void inject() {
    // Repeat calls do nothing after the first. The component must implement EcgReviewListener, or
    // the cast throws.
    if (!injected) {
      injected = true;
      ((EcgReviewListener) generatedComponent()).onEcgReviewReady(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // By this point the context-available listener has fired inside super.onCreate, so injection
    // has already happened.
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
