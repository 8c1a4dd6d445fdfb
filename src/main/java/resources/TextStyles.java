package resources;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class TextStyles {
    public static int actionDialogStyle = R.style.actionDialogStyle;
    public static int bodyDark = R.style.bodyDark;
    public static int bodyLight = R.style.bodyLight;
    public static int body_medium = R.style.body_medium;
    public static int boldBodyDark = R.style.boldBodyDark;
    public static int boldBodyLight = R.style.boldBodyLight;
    public static int deviceInfoDialogStyle = R.style.deviceInfoDialogStyle;
    public static int dialogStyle = R.style.dialogStyle;
    public static int dialogTheme = R.style.dialogTheme;
    public static int h1Dark = R.style.h1Dark;
    public static int h1Light = R.style.h1Light;
    public static int h2Dark = R.style.h2Dark;
    public static int h2Light = R.style.h2Light;
    public static int h3Dark = R.style.h3Dark;
    public static int h3Light = R.style.h3Light;
    public static int normal = R.style.normal;
    public static int warning = R.style.warning;
}
