/*
 * Sets up Hilt injection for SurgicalHistoryActivity. The constructor registers a
 * context-available listener, and that listener's one effective call to inject hands this instance
 * to onSurgicalHistory on the component from a lazily created ActivityComponentManager. onCreate
 * takes the SavedStateHandleHolder, which onDestroy clears, and the default ViewModel factory is
 * wrapped by Hilt's activity factory.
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

public abstract class HiltSurgicalHistoryActivity extends BaseActivity
    implements GeneratedComponentManager<Object> {
  /** Track whether we have injected the activity. */
  private boolean injected = false;

  /** The {@link SavedStateHandleHolder} taken from the component manager. */
  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Set at most once through double-checked locking; volatile publication lets the unlocked null
   * check skip the lock safely.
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
    // Null unless the application was a GeneratedComponentManager in onCreate.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  HiltSurgicalHistoryActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * The context-available callback fires inside super.onCreate, so fields are injected before the
   * subclass continues its own onCreate.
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
   * The holder is fetched only from a GeneratedComponentManager application. When invalid, it is
   * given the default creation extras so a SavedStateHandle can be built.
   */
  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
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
    // The flag turns later context callbacks into no-ops. The cast requires the runtime class to
    // be a SurgicalHistoryActivity.
    if (!injected) {
      injected = true;
      SurgicalHistoryCallback component = ((SurgicalHistoryCallback) generatedComponent());
      SurgicalHistoryActivity activity = ((SurgicalHistoryActivity) UnsafeCasts.unsafeCast(this));
      component.onSurgicalHistory(activity);
    }
  }

  /**
   * componentManager invokes this once; override it to provide a different manager.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }
}
