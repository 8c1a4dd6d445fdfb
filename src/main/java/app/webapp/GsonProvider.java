/*
 * Supplies Gson by resolving a held Lazy handle through ApiModule.provideGson on each get(),
 * rejecting a null result.
 */
package app.webapp;

import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class GsonProvider implements SubProvider<Gson> {
  public static Gson provide(Lazy<Gson> lazyProvider) {
    return Preconditions.checkNotNullFromProvides(ApiModule.provideGson(lazyProvider));
  }

  /**
   * Dagger's Lazy hands back the same instance on each call.
   */
  private final Lazy<Gson> lazyProvider;

  public GsonProvider(Lazy<Gson> lazyProvider) {
    this.lazyProvider = lazyProvider;
  }

  @Override
  public Gson get() {
    return provide(lazyProvider);
  }
}
