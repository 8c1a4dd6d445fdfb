package drawables;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonDrawables {
    public static int ic_menu_bar_eye = R.drawable.ic_menu_bar_eye;
}
