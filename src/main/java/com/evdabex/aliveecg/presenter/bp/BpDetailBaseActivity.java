/*
 * Base for BpDetailActivity that connects Hilt injection to the activity lifecycle. The
 * constructor registers a context-available listener, so inject() runs once a context exists and
 * casts the lazily created component to BpDetailActivityInjector. onCreate takes the saved-state
 * holder from the same component manager, and onDestroy clears it. ViewModel lookups use a factory
 * wrapped by DefaultViewModelFactories.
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
abstract class BpDetailBaseActivity extends BaseActivity
    implements GeneratedComponentManager<Object> {
  private SavedStateHandleHolder savedStateHolder;

  BpDetailBaseActivity() {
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
   * Skipped when the application is not a component manager, which leaves savedStateHolder null so
   * onDestroy does nothing. An invalid holder first receives the view-model creation extras.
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
   * Volatile so that the double-checked locking in componentManager() publishes a fully built
   * manager to other threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * The first null check avoids locking once the manager exists; the second, made under
   * componentLock, stops two threads from both creating one.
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
    // The flag turns any repeated context-available callback into a no-op, so fields are injected
    // only once per instance.
    if (!injected) {
        injected = true;
        ((BpDetailActivityInjector) generatedComponent())
            .injectBpDetailActivity(UnsafeCasts.<BpDetailActivity>unsafeCast(this));
    }
  }

  private boolean injected = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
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
