/*
 * Base activity that injects EcgHistoryDetailActivity through Hilt on top of BaseActivity. It also
 * supplies Hilt's view-model factory and saved-state holder. Injection runs once, from a listener
 * registered in the constructor. The component manager is created lazily under a lock, with the
 * volatile field checked before and after locking. onCreate fetches the saved-state holder only if
 * the application is a generated component manager, and onDestroy clears it when it was fetched.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltEcgHistoryDetailBase extends BaseActivity implements GeneratedComponentManager<Object> {
  /**
   * Null unless onCreate ran with an application that is a generated component manager.
   */
  private SavedStateHandleHolder savedStateHolder;

  HiltEcgHistoryDetailBase() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject(); // Hilt-injection first before super.onCreate()
      }
    });
  }

  private void initSavedStateHandleHolder() {
    if (!(getApplication() instanceof GeneratedComponentManager)) {
      return;
    }
    savedStateHolder = componentManager().getSavedStateHandleHolder();
    // When the holder is invalid, it receives the default creation extras so saved state can be
    // built.
    if (savedStateHolder.isInvalid()) {
      savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  /**
   * volatile lets the unlocked null check see an instance created by another thread inside the
   * lock.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private final Object componentLock = new Object();

  /** Returns the generated {@link ActivityComponentManager}, creating it lazily. */
  public final ActivityComponentManager componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  /** Creates the {@link ActivityComponentManager}. */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory takes the superclass default as its fallback for view models that Hilt does
    // not provide.
    return DefaultViewModelFactories.getActivityFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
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

  /**
   * Set before the inject call, so a second context-available dispatch skips member injection.
   */
  private boolean injected = false;
  protected void inject() {
    if (!injected) {
      injected = true;
      ((EcgHistoryDetailMembersInjector) generatedComponent()).inject(((EcgHistoryDetailActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
}
