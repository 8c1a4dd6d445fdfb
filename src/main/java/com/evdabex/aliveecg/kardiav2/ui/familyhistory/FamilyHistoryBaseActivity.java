/*
 * Base activity that sets up Hilt field injection for FamilyHistoryActivity. A listener registered
 * in the constructor calls inject() when the context becomes available. inject() gets the activity
 * component from a lazily built ActivityComponentManager and casts it to
 * FamilyHistoryActivityComponent. The same manager supplies the SavedStateHandleHolder, which
 * onCreate prepares and onDestroy clears. The default ViewModel factory is wrapped so view models
 * can be resolved from the activity component.
 */
package com.evdabex.aliveecg.kardiav2.ui.familyhistory;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class FamilyHistoryBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile so the double-checked creation in componentManager() hands other threads a fully
   * built manager.
   */
  private volatile ActivityComponentManager activityComponentManager;

  // Lock for activityComponentManager.
  private final Object componentManagerLock = new Object();

  /**
   * Makes inject() run at most once, even if the context-available callback fires again.
   */
  private boolean injected = false;

  /**
   * Stays null when the application is not a GeneratedComponentManager, which is why onDestroy
   * checks it before clearing.
   */
  private SavedStateHandleHolder savedStateHandleHolder;

  FamilyHistoryBaseActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // The listener fires inside ComponentActivity's onCreate, so injected fields are already set
    // by the time super.onCreate returns to the subclass.
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  private void initSavedStateHandleHolder() {
    // The holder comes from the component manager only when the application hosts components;
    // otherwise no holder is set up.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder is given the default creation extras so a SavedStateHandle can later be
      // built for view models.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * @return The ComponentManager for this context.
   */
  public final ActivityComponentManager componentManager() {
    if (activityComponentManager == null) {
      synchronized (componentManagerLock) {
        if (activityComponentManager == null) {
          // Checked a second time under the lock so two threads racing past the first null check
          // still create only one manager.
          activityComponentManager = createComponentManager();
        }
      }
    }
    return activityComponentManager;
  }

  /** Creates the ComponentManager to be returned by {@link #componentManager()}. */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the component call, so a re-entrant call during injection does
      // nothing.
      injected = true;
      ((FamilyHistoryActivityComponent) generatedComponent())
          .inject((FamilyHistoryActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
