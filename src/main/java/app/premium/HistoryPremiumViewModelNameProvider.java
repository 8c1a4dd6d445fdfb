package app.premium;

import inject.Providers;
import inject.provider.SubProvider;

public final class HistoryPremiumViewModelNameProvider implements SubProvider<String> {
  /**
   * Wraps HistoryPremiumViewModelName.getName() in Providers.provide on every call.
   */
  public static String provideName() {
    return Providers.provide(HistoryPremiumViewModelName.getName());
  }

  public HistoryPremiumViewModelNameProvider() {
  }
}
