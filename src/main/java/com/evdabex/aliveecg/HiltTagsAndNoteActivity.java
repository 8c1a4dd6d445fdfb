/*
 * Sets up Hilt dependency injection for TagsAndNoteActivity. It builds an ActivityComponentManager
 * lazily and makes one injection call once the activity's context becomes available, casting the
 * generated component to TagsAndNoteCallback and handing it this activity. A
 * SavedStateHandleHolder is created in onCreate and cleared in onDestroy, and the default
 * ViewModel factory is routed through Hilt.
 */
package com.evdabex.aliveecg;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Hilt base class of {@link TagsAndNoteActivity}; injects it once a context is available.
 */
abstract class HiltTagsAndNoteActivity extends BaseActivity
    implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  /**
   * Volatile, together with the lock below, so the double-checked creation in componentManager
   * builds exactly one manager even when called from several threads.
   */
  private volatile ActivityComponentManager componentManagerInstance;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject so the component's accept runs at most once per instance, even if the
   * context-available callback fires again.
   */
  private boolean injected = false;

  HiltTagsAndNoteActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
  // Registered in the constructor, so injection happens while the activity's onCreate dispatches
  // context availability, before subclass code uses injected fields.
  addOnContextAvailableListener(new OnContextAvailableListener() {
    @Override
    public void onContextAvailable(Context context) {
      inject();
    }
  });
  }

  /**
   * Also reachable directly because it is protected; the flag makes any repeat call a no-op.
   */
  protected void inject() {
    if (!injected) {
      injected = true;

      ((TagsAndNoteCallback) generatedComponent()).accept((TagsAndNoteActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  private void initSavedStateHandleHolder() {
    // A holder exists only when the application implements dagger.hilt.internal.GeneratedComponentManager; otherwise savedStateHolder
    // stays null and onDestroy skips it.
    if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
      savedStateHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder receives the default creation extras before any ViewModel reads its
      // SavedStateHandle.
      if (savedStateHolder.isInvalid()) {
        savedStateHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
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

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private SavedStateHandleHolder savedStateHolder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first, which also fires injection through the context listener; the
    // holder is set up after that.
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
