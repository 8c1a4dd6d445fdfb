package resources;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class DialogResources {
    public static int descriptionStyle = R.id.descriptionStyle;
}
