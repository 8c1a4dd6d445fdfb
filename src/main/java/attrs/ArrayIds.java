package attrs;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class ArrayIds {
    public static int medical_condition_titles = R.array.medical_condition_titles;
    public static int region_codes = R.array.region_codes;
    public static int region_names = R.array.region_names;
}
