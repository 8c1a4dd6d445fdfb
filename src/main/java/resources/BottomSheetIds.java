package resources;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class BottomSheetIds {
    public static int bottom_sheet = R.id.bottom_sheet;
}
