package resources;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class NavigationIds {
    public static int locationDeniedDestination = R.id.locationDeniedDestination;
    public static int locationGrantedDestination = R.id.locationGrantedDestination;
}
