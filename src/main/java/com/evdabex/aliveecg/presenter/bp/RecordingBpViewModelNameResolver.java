package com.evdabex.aliveecg.presenter.bp;

import inject.provider.b_2;
import inject.provider.d_2;

public final class RecordingBpViewModelNameResolver
    implements b_2<String>
{

  /**
   * Returns the fixed class name after passing it through d_2.e.
   */
  public static String getViewModelClassNameResolved()
  {
    return d_2.e(
      RecordingBpViewModelName.getViewModelClassName());
  }
}
