/*
 * Public base for RecordBloodPressureActivity that hooks Hilt injection into the lifecycle of
 * BaseActivity. Its constructor registers a context-available listener, so inject() runs as soon
 * as a context exists and casts the lazily created component to
 * RecordBloodPressureActivityInjector. onCreate obtains the saved-state holder from that component
 * manager, and onDestroy clears it. ViewModel lookups use a factory wrapped by
 * DefaultViewModelFactories.
 */
package com.evdabex.aliveecg.presenter.bp;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

@SuppressWarnings("unchecked")
public abstract class RecordBloodPressureBaseActivity extends BaseActivity
    implements GeneratedComponentManager<Object> {
  private SavedStateHandleHolder savedStateHolder;

  RecordBloodPressureBaseActivity() {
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
   * Applies only when the application is a component manager; otherwise savedStateHolder remains
   * null and onDestroy leaves it alone. A holder reported invalid receives the view-model creation
   * extras.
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
   * Volatile so that the double-checked locking in componentManager() exposes a fully constructed
   * manager to any thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * The outer null check avoids taking the lock once the manager exists; the inner check under
   * componentLock ensures only one manager is ever created.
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
    // The injected flag keeps repeated context-available callbacks from injecting again, so
    // injection happens once per activity instance.
    if (!injected) {
        injected = true;
        ((RecordBloodPressureActivityInjector) generatedComponent())
            .injectRecordBloodPressureActivity(UnsafeCasts.<RecordBloodPressureActivity>unsafeCast(this));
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
