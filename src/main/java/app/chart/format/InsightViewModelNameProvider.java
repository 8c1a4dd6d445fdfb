package app.chart.format;

import inject.provider.b_2;

import inject.provider.d_2;

public final class InsightViewModelNameProvider implements b_2<String> {
  /**
   * Supplies that class name through d_2.e, in the same way ContextFactory supplies its context.
   */
  public static String provideViewModelName() {
    return d_2.e(InsightViewModelNames.getViewModelClassName());
  }
}
