package analytics;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.UserProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small shared helpers: plan and care-plan switches, and the date format and encoding of report
 * query parameters.
 */
public final class AnalyticsUtils {

    /** ISO-8601 timestamps with offset, as the report endpoints take them. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

    private AnalyticsUtils() {
    }

    /** True for a basic user, whose inner-circle actions lead to the upsell. */
    public static boolean isAnalyticsEnabled() {
        return UserProfile.load().isBasic();
    }

    /** The same switch as CarePlanViewModel: the care plan learn-more state. */
    public static boolean isCarePlanEnabled() {
        return AppPreferencesActivity.isCarePlanLearnMore(AliveECGApp.getAppContext());
    }

    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
