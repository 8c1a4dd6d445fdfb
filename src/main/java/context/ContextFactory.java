/*
 * Dagger Factory that returns the Context held by a ContextHolder and checks it for null on every
 * get.
 */
package context;

import android.content.Context;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final ContextHolder contextHolder;

  /**
   * A null holder makes get throw NullPointerException when it calls getContext.
   */
  public ContextFactory(ContextHolder contextHolder) {
    this.contextHolder = contextHolder;
  }

  @Override
  public Context get() {
    // Uses the static provideContext, so the same check also works without an instance.
    return provideContext(contextHolder);
  }

  /**
   * Returns the held context after passing it through Preconditions.checkNotNullFromProvides.
   */
  public static Context provideContext(ContextHolder contextHolder) {
    return Preconditions.checkNotNullFromProvides(contextHolder.getContext());
  }
}
