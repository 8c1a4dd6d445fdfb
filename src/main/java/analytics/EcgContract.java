/*
 * Shared constants: content-provider URIs for ECG records, records with orders and their filter,
 * patients and events, plus public numeric values and an overread flag string.
 */
package analytics;

import android.net.Uri;

public class EcgContract {
    public static final Uri ecgRecordUri = Uri.parse("content://com.evdabex.aliveecg.ecgcontentprovider/ecgrecord");
    public static final Uri ecgRecordWithOrdersUri = Uri.parse("content://com.evdabex.aliveecg.ecgcontentprovider/ecgrecord/with_orders");
    public static final Uri ecgRecordWithOrdersFilterUri = Uri.parse("content://com.evdabex.aliveecg.ecgcontentprovider/ecgrecord/with_orders/filter");

    /**
     * These int fields are public and non-final, so any code can change them at run time.
     */
    public static int minRetryCount = 2;
    public static int maxBatchSize = 8;
    public static int timeoutSeconds = 60;
    /**
     * Holds zero until some code assigns it.
     */
    public static int pendingCount;
    public static int rotationDegrees = 270;
    /** The height, in centimetres, that the height picker starts from when none is entered. */
    public static int DEFAULT_HEIGHT = 170;

    public static final Uri patientsUri = Uri.parse("content://com.evdabex.aliveecg.ecgcontentprovider/patients");

    public static int halfDayHours = 12;
    public static int hoursPerWeek = 168;
    /**
     * Computed once when the class initialises, giving 167; later changes to hoursPerWeek do not
     * update it.
     */
    public static int hoursPerWeekCutoff = hoursPerWeek - 1;

    public static final class OverreadFlags {
        public static final CharSequence notAutoOverreadEligible = "NOT-AUTO-OVERREAD-ELIGIBLE";
    }

    public static final class EventContract {
        public static final Uri eventUri = Uri.parse("content://com.evdabex.aliveecg.ecgcontentprovider/event");
    }
}
