package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonLayoutIds {
    public static int standard_modal = R.layout.standard_modal;
}
