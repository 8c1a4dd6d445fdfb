/*
 * A Dagger factory that provides the fixed view-model class name from RecordingBpViewModelName.
 * The name passes through Preconditions.checkNotNullFromProvides, so a null value fails at
 * provision time.
 */
package com.evdabex.aliveecg.presenter.bp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingBpViewModelNameResolver
    implements Factory<String>
{

  /**
   * Returns the fixed class name after passing it through Preconditions.checkNotNullFromProvides.
   */
  public static String getViewModelClassNameResolved()
  {
    return Preconditions.checkNotNullFromProvides(
      RecordingBpViewModelName.getViewModelClassName());
  }

  @Override
  public String get()
  {
    // Each get call resolves the same constant again.
    return getViewModelClassNameResolved();
  }
}
