package resources;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class NavIds {
    public static int activityCheckNext = R.id.activityCheckNext;
    public static int nextAfterSymptoms = R.id.nextAfterSymptoms;
}
