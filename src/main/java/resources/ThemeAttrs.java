package resources;

import com.evdabex.aliveecg.R;

/** Theme attribute ids read by ThemeOverlayHelper. */
public final class ThemeAttrs {
    public static int theme = R.attr.theme;
    public static int themeOverlay = R.attr.materialThemeOverlay;
}
