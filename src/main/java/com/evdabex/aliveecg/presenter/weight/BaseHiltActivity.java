/*
 * Hooks the activity into Hilt injection and Hilt's view-model support. The constructor registers
 * a context-available listener that injects the activity once, through the generated component
 * cast to WeightHistoryComponent. The component manager is created lazily with double-checked
 * locking and shared by generatedComponent() and the saved-state setup. onCreate fetches the
 * SavedStateHandleHolder after super.onCreate, and onDestroy clears it. Because inject casts this
 * to WeightHistoryActivity, a subclass of any other type fails with a ClassCastException at
 * injection time.
 */
package com.evdabex.aliveecg.presenter.weight;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class BaseHiltActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
  // Generated component reference managed by this base class.
  private volatile @Nullable ActivityComponentManager componentManager;
  
  // Lock used by componentManager().
  private final Object componentLock = new Object();
  
  /**
   * Stays null when the application is not a GeneratedComponentManager, which is why onDestroy
   * checks for null before clearing it.
   */
  private @Nullable SavedStateHandleHolder savedStateHandleHolder;

  BaseHiltActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // ComponentActivity dispatches this from its onCreate, so injected fields are set before a
    // subclass's code after super.onCreate runs.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Skipped when the application is not a GeneratedComponentManager. View-model creation extras are
   * set only while the holder is invalid.
   */
  private void initSavedStateHandleHolder() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  /**
   * Returns the component that manages the component reference for this activity.
   */
  public final ActivityComponentManager componentManager() {
    // The unlocked first check keeps the common path lock-free, and the second check inside the
    // lock stops two racing threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
  
  /**
   * Subclasses may override this to supply another manager; it is called at most once per
   * instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }
  
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
  
  @NonNull
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the default one, so view models without Hilt bindings still fall back
    // to the standard factory.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
  
    /**
     * Guard that makes inject() do its work at most once per instance, even if a subclass or the
     * listener calls it again.
     */
    private boolean injected = false;

  protected void inject() {
    if (!injected) {
      // The flag is set before the component call, so a re-entrant call during injection returns
      // without injecting twice.
      injected = true;
      ((WeightHistoryComponent) generatedComponent()).inject((WeightHistoryActivity) UnsafeCasts.unsafeCast(this));
    }
  }
  
  @Override
  @CallSuper
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which point the context-available listener has already
    // injected the activity.
    initSavedStateHandleHolder();
  }
  
  @Override
  @CallSuper
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      // Clearing on destroy releases the holder's state.
      savedStateHandleHolder.clear();
    }
  }
}
