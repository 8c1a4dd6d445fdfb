/*
 * Collects stateless helpers for the recording screens. They show progress dialogs, open settings
 * and browser intents, format durations, heart rates, dates and ages, map rhythm and determination
 * values to resource ids, and do clamped normalisation and interpolation. ArcProgressDrawable
 * draws a pie-shaped progress arc and animates it through a static main-thread Handler. The one
 * instance method, getWarningText, reads a context that EcgUtilsInjector writes after the
 * constructor asks the Dagger component to inject this object.
 */
package com.evdabex.ecg.record;

import com.evdabex.aliveecg.R;
import resources.CommonStrings;
import com.evdabex.aliveecg.Styles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity.DetailsScreen;
import com.evdabex.ai.ClassifierData;
import com.evdabex.ai.RhythmModifier;
import com.google.gson.Gson;

import timber.log.Timber;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;

import format.DateFormatter;
import logging.LogPublisher;

public class EcgUtils {

    /**
     * Written by EcgUtilsInjector.setController; nothing shown here reads it.
     */
    EcgSession recordingController;

    /**
     * Written by EcgUtilsInjector.setContext. getWarningText dereferences it, so it must be set
     * before that call.
     */
    Context context;

    /**
     * Calling the constructor has a side effect: RecordEkgConfig's component injects this new
     * instance, which fills the fields above.
     */
    public EcgUtils() {
        RecordEkgConfig.getInstance().getComponent().injectAdapter(this);
    }

    /**
     * Bound to the main looper, so every ArcProgressDrawable animation step runs on the UI thread.
     * The single handler is shared by all instances.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The dialog is indeterminate and already showing when it returns, so the caller owns it and
     * must dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context, Styles.progress_dialog);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        progress.setIndeterminate(true);
        progress.show();
        return progress;
    }

    /**
     * Always non-cancelable; use the Cancelable variant to choose.
     */
    public static ProgressDialog showProgressDialogResId(Context context, int messageResId) {
        return EcgUtils.showProgressDialog(context, context.getString(messageResId), false);
    }

    public static ProgressDialog showProgressDialogResIdCancelable(Context context, int messageResId, boolean cancelable) {
        return EcgUtils.showProgressDialog(context, context.getString(messageResId), cancelable);
    }

    /**
     * Tries the app's own details page first and falls back to the list of all applications. If
     * the fallback also fails, its ActivityNotFoundException reaches the caller, which is why
     * callers wrap this call.
     */
    public static void openAppSettings(Activity activity) throws ActivityNotFoundException {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(packageUri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Timber.w(exception, "Could not start application details settings.  Trying MANAGE_APPLICATION");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(packageUri);
            activity.startActivity(intent);
        }
    }

    /**
     * Unboxes the value when it is non-null; otherwise returns the default.
     */
    public static int intOrDefault(Integer maybeValue, int defaultValue) {
        return maybeValue != null ? maybeValue : defaultValue;
    }

    /**
     * Counts whole years from the second instant up to the first, both read in UTC. The count
     * drops by one when the first instant's month and day come before the second's. For example,
     * if the first is 30 calendar years later but in an earlier month, the result is 29. A
     * Long.MIN_VALUE second argument, or a negative count, gives -1.
     */
    public static int yearsBetween(long earlierDateTimeUtcMillis, long laterDate) {
        if (laterDate == Long.MIN_VALUE) return -1;
        Calendar cal = utcCalendar();
        cal.setTimeInMillis(earlierDateTimeUtcMillis);
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(laterDate);
        int birthYear = cal.get(Calendar.YEAR);
        int birthMonth = cal.get(Calendar.MONTH);
        int birthDay = cal.get(Calendar.DAY_OF_MONTH);

        int age = curYear - birthYear;
        if (curMonth < birthMonth || (curMonth == birthMonth && curDay < birthDay)) {
            age--;
        }
        return age >= 0 ? age : -1;
    }

    /**
     * Matches on identity before equals, so a null search value finds a null element. A null or
     * empty array gives false.
     */
    public static boolean arrayContains(Object[] array, Object search) {
        if (array == null || array.length == 0) return false;
        for (int i = 0; i < array.length; i++) {
            Object value = array[i];
            if (value == search) return true;
            if (search != null && search.equals(value)) return true;
        }
        return false;
    }

    /**
     * Creates a Map of the given key-values.
     */
    public static <K, V> Map<K, V> mapOf(Object... keyValues) {
        // Reads the arguments as alternating key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its last value. The
        // casts are unchecked, so a wrongly typed value fails only where it is later used.
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            @SuppressWarnings("unchecked")
            K key = (K) keyValues[i];
            @SuppressWarnings("unchecked")
            V value = (V) keyValues[i + 1];
            map.put(key, value);
        }
        return map;
    }

    public static float dpToPx(float dp, Context context) {
        return dpToPxByMetrics(dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Multiplies by the display density; for example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPxByMetrics(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds and joins the non-zero parts with
     * single spaces. For example, 3,725,400 ms gives 1 hour, then 125,400 ms left gives 2 minutes,
     * then 5,400 ms left gives 5 seconds. Zero, or anything under one second, gives an empty
     * string.
     */
    public static String formatDuration(Resources res, long totalMillis) {
        long consumedMillis = totalMillis;
        StringBuilder description = new StringBuilder();
        int hours = (int) (consumedMillis / (60 * 60 * 1000));
        consumedMillis -= (hours * 60 * 60 * 1000);
        int minutes = (int) consumedMillis / (60 * 1000);
        consumedMillis -= minutes * 60 * 1000;
        int seconds = (int) (consumedMillis / 1000 + .5);
        if (hours > 0) {
            description.append(hours).append(res.getString(CommonStrings.duration_hours));
        }
        if (minutes > 0) {
            if (description.length() > 0) {
                description.append(" ");
            }
            description.append(minutes).append(res.getString(CommonStrings.duration_minutes));
        }
        if (seconds > 0) {
            if (description.length() > 0) {
                description.append(" ");
            }
            description.append(seconds).append(res.getString(CommonStrings.duration_seconds));
        }
        return description.toString();
    }

    /**
     * NaN, infinities, zero and negatives all show as "---". Otherwise the value is rounded to a
     * whole number in the US locale, so 72.6 becomes "73".
     */
    public static String formatBpm(float bpm) {
        if (Float.isNaN(bpm) || bpm == Float.NEGATIVE_INFINITY || bpm == Float.POSITIVE_INFINITY || bpm <= 0) return "---";
        return String.format(Locale.US, "%.0f", bpm);
    }

    /**
     * Maps API rhythm strings to label resources, and unknown strings fall to no_analysis. A null
     * string throws NullPointerException from the switch.
     */
    public static int rhythmLabelRes(String apiRhythm) {
        switch (apiRhythm) {
            case "sinusRhythm":
                return CommonStrings.rhythm_sinus;
            case "atrialFibrillation":
                return CommonStrings.rhythm_afib;
            case "inconclusiveLowHeartRate":
                return CommonStrings.rhythm_inconclusive_low_hr;
            case "inconclusiveHighHeartRate":
                return CommonStrings.rhythm_inconclusive_high_hr;
            case "inconclusivePoorReading":
            case "inconclusiveOther":
                return CommonStrings.rhythm_inconclusive;
            case "unrecognized":
                return CommonStrings.rhythm_unrecognized;
            case "notSet":
            default:
                return CommonStrings.no_analysis;
        }
    }

    /**
     * Formats as MM/dd/yyyy on the UTC calendar, so the day does not shift with the device's time
     * zone. Long.MIN_VALUE is treated as no date and gives null.
     */
    public static String formatDate(long dateTimeMillis) {
        if (dateTimeMillis == Long.MIN_VALUE) return null;
        DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        fmt.setCalendar(utcCalendar());
        return fmt.format(new Date(dateTimeMillis));
    }

    /**
     * Groups each determination into one of four category colours, with category_unknown for any
     * other value. A null determination throws NullPointerException from the switch.
     */
    public static int determinationCategoryRes(AlgorithmDetermination determination) {
        switch (determination) {
            case NORMAL:
            case SINUS_RHYTHM:
                return R.color.category_normal;
            case BRADYCARDIA:
            case TACHYCARDIA:
            case UNCLASSIFIED:
            case SINUS_RHYTHM_PVCS:
            case SINUS_RHYTHM_PACS:
                return R.color.category_other;
            case AFIB:
            case SINUS_RHYTHM_WIDE_QRS:
                return R.color.category_alert;
            case NO_ANALYSIS:
            case UNREADABLE:
            case SHORT:
            case LONG:
                return R.color.category_no_analysis;
            default:
                return R.color.category_unknown;
        }
    }

    /**
     * The details screen that explains a determination, as its ordinal. AFib has its own screen
     * for the "KAIv2" algorithm; anything without a screen of its own gets UNCLASSIFIED.
     */
    public static int getDetailsIndex(AlgorithmDetermination determination, String algorithm) {
        DetailsScreen screen;
        if (determination == null) {
            screen = DetailsScreen.UNCLASSIFIED;
        } else {
            switch (determination) {
                case NORMAL:
                    screen = DetailsScreen.NORMAL;
                    break;
                case SINUS_RHYTHM:
                    screen = DetailsScreen.NORMAL_SINUS_RHYTHM;
                    break;
                case AFIB:
                    screen = "KAIv2".equalsIgnoreCase(algorithm)
                            ? DetailsScreen.ATRIAL_FIBRILLATION
                            : DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION;
                    break;
                case BRADYCARDIA:
                    screen = DetailsScreen.BRADYCARDIA;
                    break;
                case TACHYCARDIA:
                    screen = DetailsScreen.TACHYCARDIA;
                    break;
                case SINUS_RHYTHM_PACS:
                    screen = DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY;
                    break;
                case SINUS_RHYTHM_PVCS:
                    screen = DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS;
                    break;
                case SINUS_RHYTHM_WIDE_QRS:
                    screen = DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS;
                    break;
                case UNREADABLE:
                    screen = DetailsScreen.UNREADABLE;
                    break;
                default:
                    screen = DetailsScreen.UNCLASSIFIED;
            }
        }
        // The index is the enum ordinal, so reordering DetailsScreen changes which screen every
        // caller opens.
        return screen.ordinal();
    }

    /**
     * For AFIB, the afib_v2 text is chosen only when modelVersion equals "KAIv2", ignoring case. A
     * null determination throws NullPointerException.
     */
    public static int determinationLabelRes(AlgorithmDetermination determination, String modelVersion) {
        switch (determination) {
            case NORMAL:
            case SINUS_RHYTHM:
                return CommonStrings.determination_normal;
            case AFIB:
                if (!TextUtils.isEmpty(modelVersion) && "KAIv2".equalsIgnoreCase(modelVersion)) {
                    return CommonStrings.determination_afib_v2;
                }
                return CommonStrings.determination_afib;
            case BRADYCARDIA:
                return CommonStrings.determination_bradycardia;
            case TACHYCARDIA:
                return CommonStrings.determination_tachycardia;
            case UNCLASSIFIED:
                return CommonStrings.determination_unclassified;
            case SINUS_RHYTHM_PVCS:
                return CommonStrings.determination_pvcs;
            case SINUS_RHYTHM_PACS:
                return CommonStrings.determination_pacs;
            case SINUS_RHYTHM_WIDE_QRS:
                return CommonStrings.determination_wide_qrs;
            case NO_ANALYSIS:
                return CommonStrings.no_analysis;
            case UNREADABLE:
                return CommonStrings.determination_unreadable;
            case SHORT:
                return CommonStrings.determination_short;
            case LONG:
                return CommonStrings.determination_long;
            default:
                return CommonStrings.determination_unknown;
        }
    }

    /**
     * A null DateTime gives an empty string rather than null, unlike formatDate.
     */
    public static String formatDateTime(DateTime dateTime) {
        if (dateTime == null) return "";
        return DateFormatter.ofPattern(
                "MM/dd/yyyy h:mm a", Locale.getDefault()).format(dateTime);
    }

    /**
     * Builds a new calendar on each call, so callers can change it freely. It uses the US locale
     * and the UTC zone.
     */
    public static Calendar utcCalendar() {
        Calendar calendar = new GregorianCalendar(Locale.US);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * A device without an NFC adapter reports false.
     */
    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isNetworkLocationEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Takes its arguments in the reverse order of arrayContains.
     */
    public static boolean isInVarargs(Object needle, Object... haystack) {
        return arrayContains(haystack, needle);
    }

    /**
     * Catches any failure, such as no app to handle the URL, a null URL or a detached context. It
     * logs the failure to Timber and to LogPublisher with code -1 and returns normally.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            String msg = "openInBrowser(): Exception ";
            Timber.e(e, msg);
            LogPublisher.INSTANCE.log(LogPublisher.LogLevel.ERROR, -1, msg + e.getMessage());
        }
    }

    /**
     * Ages outside 0 to 149 give null instead of text. The age is passed both as the plural count
     * and as the format argument.
     */
    public static String yearsAgoText(Resources resources, long startedAtUtcMillis, long dobUtcMillis) {
        int age = yearsBetween(startedAtUtcMillis, dobUtcMillis);
        return age >= 0 && age < 150 ?
                resources.getQuantityString(R.plurals.years_old, age, age)
                : null;
    }

    /**
     * Maps the value to 0..1 and clamps it at the ends. When min exceeds max, the direction is
     * reversed. For example, min 10, max 20 and value 15 give 0.5; min 20, max 10 and value 12
     * give (20-12)/10 = 0.8.
     */
    public static float normalizeClamped(double value, double min, double max) {
        if (min > max) {
            if (value > min) return 0;
            if (value < max) return 1;
            return (float) ((min - value) / (min - max));
        }
        if (value < min) return 0;
        if (value > max) return 1;
        return (float) ((value - min) / (max - min));
    }

    /**
     * Clamps the fraction to 0..1 before interpolating. For example, 0.25 between 0 and 100 gives
     * 25.
     */
    public static double lerp(float fraction, double start, double end) {
        if (fraction < 0) return start;
        if (fraction > 1) return end;
        return start + fraction * (end - start);
    }

    /**
     * Drawable for drawing a pie-like arc based on a fractional progress
     */
    public static class ArcProgressDrawable extends Drawable {
        /**
         * progress/max is the filled fraction. It must stay non-zero in max, or the sweep and
         * getFraction divide by zero.
         */
        private final Paint paint;
        private float progress;
        private float max;

        public ArcProgressDrawable(@ColorInt int color, float initialMax) {
            paint = new Paint();
            max = initialMax;
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Stores the values and redraws without touching animationRunnable, so a running animation
         * can call it each step.
         */
        private void applyProgress(float progress, float max) {
            this.progress = progress;
            this.max = max;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            RectF rect = new RectF(bounds);

            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; useCenter makes it a pie
            // wedge. For example, progress 0.25 with max 1 sweeps 90 degrees.
            canvas.drawArc(rect, -90, progress * 360 / max, true, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Proceeds from the current fractional value to set a new fractional value with animation
         */
        public ArcProgressDrawable animateTo(float target, long durationMillis) {
            // The runnable records its start time and the starting fraction when it is created.
            // Each run reposts itself to the main handler straight away, with no frame delay,
            // until the duration has passed. It then snaps to the target. Max is forced to 1
            // throughout, so target is a fraction.
            animationRunnable = new Runnable() {
                final long startTimeMillis = System.currentTimeMillis();
                final float startValue = getFraction();

                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long elapsed = now - startTimeMillis;
                    // Another animateTo or setProgressAndMax replaces or clears the field, which
                    // makes this older runnable stop on its next run.
                    if (animationRunnable != this) return; // cancelled
                    if (elapsed < durationMillis) {
                        float normalizedTime = normalizeClamped(now, startTimeMillis, startTimeMillis + durationMillis);
                        float newProgress = (float) lerp(normalizedTime, startValue, target);
                        applyProgress(newProgress, 1);
                        mainHandler.post(animationRunnable);
                    } else {
                        animationRunnable = null;
                        setProgressAndMax(target, 1);
                    }
                }
            };
            mainHandler.post(animationRunnable);
            return this;
        }

        private Runnable animationRunnable;

        public float getFraction() {
            return progress / max;
        }

        public ArcProgressDrawable setProgress(float progress) {
            return this.setProgressAndMax(progress, max);
        }

        /**
         * Clearing animationRunnable cancels any running animation, so a direct set always wins.
         */
        public ArcProgressDrawable setProgressAndMax(float progress, float max) {
            applyProgress(progress, max);
            animationRunnable = null;
            return this;
        }

        public ArcProgressDrawable setColor(@ColorInt int color) {
            paint.setColor(color);
            invalidateSelf();
            return this;
        }
    }

    private static final ThreadLocal<Gson> gsonHolder = new ThreadLocal<>();

    /**
     * Rounds half up through BigDecimal; for example, 1.25f with 1 digit gives 1.3.
     */
    public static float roundFloat(float input, int digits) {
        return BigDecimal.valueOf(input).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static void setStatusBarColorCompat(Window window, int color) {
        try {
            // The method is found by reflection. Any exception, including the method being absent,
            // is swallowed and leaves the window unchanged.
            final Method setStatusBarColor = window.getClass().getMethod("setStatusBarColor", Integer.TYPE);
            if (setStatusBarColor != null) {
                setStatusBarColor.invoke(window, color);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns null when there is no modifier, or when the modifier has no warning text. It needs
     * the injected context.
     */
    public CharSequence getWarningText(ClassifierData classifierData) {
        RhythmModifier rhythmModifier = classifierData.getResult().getRhythmModifier();
        if (rhythmModifier == null)
            return null;

        switch(rhythmModifier) {
            case WIDE_QRS:
                return context.getString(CommonStrings.warning_wide_qrs);

            case MULTIPLE_PACs:
                return context.getString(CommonStrings.warning_multiple_pacs);

            case MULTIPLE_PVCs:
                return context.getString(CommonStrings.warning_multiple_pvcs);

            default:
                return null;
        }
    };

}
