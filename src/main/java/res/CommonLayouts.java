package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonLayouts {
    public static int fragment_determination_info = R.layout.fragment_determination_info;
}
