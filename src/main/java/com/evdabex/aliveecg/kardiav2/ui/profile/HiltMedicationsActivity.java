/*
 * Sets up Hilt injection for MedicationsActivity. The constructor registers a context-available
 * listener that runs inject once; inject obtains the component from a lazily created
 * ActivityComponentManager and calls injectMedications on this instance. onCreate fetches the
 * SavedStateHandleHolder only when the application is a GeneratedComponentManager, and onDestroy
 * clears it. The default ViewModel factory is wrapped with Hilt's activity factory.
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

public abstract class HiltMedicationsActivity extends BaseActivity
    implements GeneratedComponentManager<Object> {
  /** Track whether we have injected the activity. */
  private boolean injected = false;

  /** The {@link SavedStateHandleHolder} taken from the component manager. */
  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Created at most once by the double-checked locking in componentManager; volatile so a thread
   * that sees it non-null also sees it fully built.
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
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  HiltMedicationsActivity() {
    super();
    _initHiltInternal();
  }

  /**
   * The listener fires when the activity's context becomes available during super.onCreate, so
   * injected fields are set before subclass code after that call runs.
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

  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder gets the default creation extras so a SavedStateHandle can later be
      // built from them.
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
    // The flag makes a repeated context callback harmless. The cast works only when the concrete
    // class is a MedicationsActivity.
    if (!injected) {
      injected = true;
      MedicationsComponent component = ((MedicationsComponent) generatedComponent());
      MedicationsActivity activity = ((MedicationsActivity) UnsafeCasts.unsafeCast(this));
      component.injectMedications(activity);
    }
  }

  /**
   * Protected so a subclass can supply a different manager; componentManager calls it at most
   * once.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }
}
