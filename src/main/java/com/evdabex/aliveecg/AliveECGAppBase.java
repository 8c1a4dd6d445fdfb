/*
 * Supplies the application-wide dependency component and injects the application object into it
 * once at startup. ApplicationComponentManager builds the component lazily, from a ContextHolder
 * wrapping this application, the first time generatedComponent is called. onCreate triggers that
 * build through injectOnce before the framework's own onCreate runs.
 */
package com.evdabex.aliveecg;

import context.ContextHolder;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

abstract class AliveECGAppBase extends Application implements dagger.hilt.internal.GeneratedComponentManager<Object> {
  private boolean injected = false;
  private final ApplicationComponentManager componentHolder =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return AliveAppComponents.builder()
              .contextHolder(new ContextHolder(AliveECGAppBase.this))
              .build();
        }
      });

  public final ApplicationComponentManager getComponentHolder() {
    return componentHolder;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentHolder().generatedComponent();
  }

  protected void injectOnce() {
    // The flag turns repeat calls into no-ops. The built component must implement
    // AliveECGAppInjector or the cast throws, and this object must really be an AliveECGApp.
    if (!injected) {
      injected = true;
      ((AliveECGAppInjector) generatedComponent()).inject(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    injectOnce();
    super.onCreate();
  }
}
