package com.evdabex.pro;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is a factory for the {@link Gson} instance provided by {@link ProModule}
 */
public final class GsonProvider implements Factory<Gson> {
  /**
   * The holder class is initialised on the first getInstance call, and the JVM runs that
   * initialisation only once across threads.
   */
  private static final class InstanceHolder {
    private static final GsonProvider INSTANCE = new GsonProvider();
  }

  @Override
  public Gson get() {
    // Each get() calls ProModule.provideGson again; the provider itself holds no Gson.
    return provideGson();
  }

  public static GsonProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(ProModule.provideGson());
  }
}
