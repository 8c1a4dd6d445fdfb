package app.webapp;

import com.google.gson.Gson;

import lazy.Lazy;
import inject.Providers;
import inject.provider.SubProvider;

public final class GsonProvider implements SubProvider<Gson> {
  public static Gson provide(Lazy<Gson> lazyProvider) {
    // Resolves the lazy Gson through ApiModule.provideGson.
    return Providers.provide(ApiModule.provideGson(lazyProvider));
  }

  public GsonProvider() {
  }
}
