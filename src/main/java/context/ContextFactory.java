package context;

import android.content.Context;

import inject.provider.b_2;

import inject.provider.d_2;

public final class ContextFactory implements b_2<Context> {
  /**
   * Returns the held context after passing it through d_2.e.
   */
  public static Context provideContext(ContextHolder contextHolder) {
    return d_2.e(contextHolder.getContext());
  }
}
