package text.combine;

import androidx.annotation.NonNull;

/**
 * Simple strategy that simply chooses the second value.
 */
public class LastValueCombiner implements TextCombiner
{
  /**
   * s1 is ignored entirely; the result is always s2, unchanged.
   */
  @NonNull
  @Override
  public CharSequence combine(@NonNull String s1, @NonNull String s2)
  {
    return s2;
  }
}
