/*
 * Sets up Hilt injection for ProfileHealthDetailActivity. A listener registered in the constructor
 * calls inject when the context becomes available, and inject passes this instance to
 * onProfileHealthDetail on the component held by a lazily built ActivityComponentManager. The
 * SavedStateHandleHolder is taken in onCreate and released in onDestroy, and ViewModels come from
 * Hilt's wrapper around the default factory.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class HiltProfileHealthDetailActivity extends BaseActivity
    implements GeneratedComponentManager<Object> {
  /** Track whether we have injected the activity. */
  private boolean injected = false;

  /** The {@link SavedStateHandleHolder} taken from the component manager. */
  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Written once under componentManagerLock; volatile so the unlocked first check in
   * componentManager sees a complete object.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null unless the application is a GeneratedComponentManager when onCreate runs.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  HiltProfileHealthDetailActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * The callback fires during super.onCreate, so injected members are ready for the subclass's own
   * onCreate code.
   */
  private void _initHiltInternal() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Without a GeneratedComponentManager application, the holder stays null and nothing is cleared
   * in onDestroy.
   */
  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder receives the default ViewModel creation extras so a SavedStateHandle can
      // be created later.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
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

  private final Object componentManagerLock = new Object();

  /** Inject the Activity for HiltInjection. */
  protected void inject() {
    // The guard keeps injection to a single run even if the context callback repeats. The cast
    // requires the runtime class to be a ProfileHealthDetailActivity.
    if (!injected) {
      injected = true;
      ProfileHealthDetailCallback component = ((ProfileHealthDetailCallback) generatedComponent());
      ProfileHealthDetailActivity activity = ((ProfileHealthDetailActivity) UnsafeCasts.unsafeCast(this));
      component.onProfileHealthDetail(activity);
    }
  }

  /**
   * Called at most once, from componentManager; a subclass may override it to supply another
   * manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }
}
