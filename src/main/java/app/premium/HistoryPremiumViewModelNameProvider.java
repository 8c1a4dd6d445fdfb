/*
 * Exposes the fixed name from HistoryPremiumViewModelName as a SubProvider, so every get() yields
 * that same string.
 */
package app.premium;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class HistoryPremiumViewModelNameProvider implements SubProvider<String> {
  /**
   * Wraps HistoryPremiumViewModelName.getName() in Preconditions.checkNotNullFromProvides on every call.
   */
  public static String provideName() {
    return Preconditions.checkNotNullFromProvides(HistoryPremiumViewModelName.getName());
  }

  public HistoryPremiumViewModelNameProvider() {
  }

  @Override
  public String get() {
    return provideName();
  }
}
