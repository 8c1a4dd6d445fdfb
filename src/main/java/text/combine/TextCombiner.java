package text.combine;

import androidx.annotation.NonNull;

/**
 * Strategy for combining two pieces of text
 */
public interface TextCombiner
{
  /**
   * Return the combination of the first two strings.
   *
   * @param s1 first string
   * @param s2 second string
   * @return a combination of both strings
   */
  @NonNull
  CharSequence combine(@NonNull String s1, @NonNull String s2);
}
