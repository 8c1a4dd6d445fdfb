package app.chart.format;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class InsightViewModelNameProvider implements Factory<String> {
  /**
   * Supplies that class name through Preconditions.checkNotNullFromProvides, in the same way ContextFactory supplies its context.
   */
  public static String provideViewModelName() {
    return Preconditions.checkNotNullFromProvides(InsightViewModelNames.getViewModelClassName());
  }

  @Override
  public String get() {
    return provideViewModelName();
  }
}
