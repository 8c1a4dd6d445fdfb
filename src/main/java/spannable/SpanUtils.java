/*
 * Checks whether a span starts or ends at an index; text that is not Spanned always yields false.
 */
package spannable;

import android.text.Spanned;

public abstract class SpanUtils {
  public static boolean isSpanEndAt(int index, CharSequence s, Object span) {
    return s instanceof Spanned && ((Spanned) s).getSpanEnd(span) == index;
  }

  public static boolean isSpanStartAt(int index, CharSequence s, Object span) {
    return s instanceof Spanned && ((Spanned) s).getSpanStart(span) == index;
  }
}
