/*
 * Base for BpHistoryActivity that adds Hilt injection on top of AppCompatActivity. The constructor
 * registers a context-available listener, so inject() runs once a context exists and casts the
 * lazily built component to BpHistoryActivityInjector. onCreate fetches the saved-state holder
 * from the same component manager, and onDestroy clears it. ViewModel lookups go through a factory
 * wrapped by DefaultViewModelFactories.
 */
package com.evdabex.aliveecg.presenter.bp;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

@SuppressWarnings("unchecked")
abstract class BpHistoryBaseActivity extends AppCompatActivity
    implements GeneratedComponentManager<Object> {
  private SavedStateHandleHolder savedStateHolder;

  BpHistoryBaseActivity() {
    super();
    _initHiltInternal();
  }

  // Initializes the generated component and injects, if needed.
  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Does nothing unless the application is itself a component manager; in that case
   * savedStateHolder stays null and onDestroy skips clearing it. An invalid holder is given the
   * view-model creation extras.
   */
  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }


  /**
   * Volatile so that the double-checked locking in componentManager() never hands out a partly
   * built manager to another thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * The unsynchronized check skips the lock after creation, and the re-check under componentLock
   * keeps a second thread from creating another manager.
   */
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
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
    ViewModelProvider.Factory baseFactory = super.getDefaultViewModelProviderFactory();
    return DefaultViewModelFactories.getActivityFactory(this, baseFactory);
  }

  protected void inject() {
    // Guards against repeated context-available callbacks, so the injector runs at most once for
    // each activity instance.
    if (!injected) {
        injected = true;
        ((BpHistoryActivityInjector) generatedComponent())
            .injectBpHistoryActivity(UnsafeCasts.<BpHistoryActivity>unsafeCast(this));
    }
  }

  private boolean injected = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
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
