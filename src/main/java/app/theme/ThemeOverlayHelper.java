/*
 * Wraps a view's context in a ContextThemeWrapper when the view's attributes or default style name
 * a theme overlay. A theme given in the attributes is then applied on top of that overlay. An
 * unchanged context is returned when there is no overlay or it is already applied.
 */
package app.theme;

import resources.ThemeAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {
  /**
   * Order matters: index 0 is the platform theme attribute and index 1 the app's, as read below.
   */
  private static final int[] themeAttrs =
      new int[] {
        android.R.attr.theme,
        ThemeAttrs.theme
      };
  private static final int[] styleAttrs = new int[] {ThemeAttrs.themeOverlay};

  private static int getThemeResId(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
    int themeId = ta.getResourceId(0 /*index*/, 0);
    int appThemeId = ta.getResourceId(1 /*index*/, 0);
    ta.recycle();
    // The platform attribute wins. For example, themeId 0 and appThemeId 5 return 5, while themeId
    // 3 returns 3.
    return themeId == 0 ? appThemeId : themeId;
  }

  private static int getStyleResId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
    int themeId = ta.getResourceId(0 /*index*/, 0);
    ta.recycle();
    return themeId;
  }

  public static Context wrapContext(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    int styleId = getStyleResId(context, attrs, defStyleAttr, defStyleRes);
    boolean wrapped =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == styleId;
    if (styleId != 0 && !wrapped) {
      Context themedContext = new ContextThemeWrapper(context, styleId);
      // theme attributes are resolved against the original context
      int themeId = getThemeResId(context, attrs);
      if(themeId != 0) {
        // Forcing the style makes the view's own theme override matching values from the overlay.
        themedContext.getTheme().applyStyle(themeId, true);
      }
      return themedContext;
    }
    return context;
  }
}
