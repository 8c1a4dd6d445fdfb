/*
 * Static helpers shared by the app's screens: null and blank text checks, view, dialog and
 * snackbar setup, cursor reads and direct database access to local ECG and event rows, date
 * parsing and formatting, appointment status rules for the consultation flow, phone text
 * formatting, country lists and HTTP request helpers. The class holds no instance state, but it
 * exposes public static mutable flags such as isActive, isPendingSync and isCompactMode that any
 * caller can set and read. Many public methods are aliases of one another, so the behaviour sits
 * in a few core methods such as isNullOrEmpty, showView, propertiesOf, toMillis, parseIsoDateTime
 * and buildSnackbar, and changing one of those changes every alias. Database helpers reach the
 * writable database through a Hilt entry point on each call, and the appointment rules combine
 * status ids from TelekardiaEnums with timestamps parsed by the date helpers here.
 */
package com.evdabex.telekardia.utils;

import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.sync.ServerUrls;
import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.evdabex.telecommunication.model.TeleCommChannelInfo;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.models.network.intake.SymptomListUpdateInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import com.evdabex.telekardia.ui.fragments.CancelConsultationDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import logging.Logger2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import androidx.core.location.LocationManagerCompat;
import androidx.core.text.HtmlCompat;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.ai.SignalUtils;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.R;

import io.reactivex.disposables.Disposable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class AppUtils {

    public static boolean isActive = false;

    public static boolean isPendingSync;

    public static boolean isTracking;

    public static String emptyText = "";

    public static int defaultSpan = 9;

    public static int minimumCount = 1;

    /** Set by screens shown in the smaller, embedded layout. */
    public static boolean isCompactMode;

    /** Set while the booking flow was opened from inside the running app. */
    public static boolean activeAppOpen;

    // ==================== Text ====================

    public static boolean isNullOrEmpty(CharSequence text) {
        // Takes any CharSequence, so the Editable from an EditText can be checked without
        // toString; a null counts as empty, and a string of spaces does not.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isNullOrEmpty(text);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        // String.trim removes every character up to U+0020, so tabs, newlines and control
        // characters count as blank too, while a non-breaking space (U+00A0) is kept and makes the
        // text non-blank.
        return text == null || text.toString().trim().isEmpty();
    }

    /** Null and empty count as the same value, so an untouched empty field matches a missing one. */
    public static boolean isSameString(String first, String second) {
        // Example: (null, "") and ("", null) compare equal, but (null, " ") does not, because no
        // trimming takes place; both sides are mapped before equals, so neither can throw.
        return (first == null ? "" : first).equals(second == null ? "" : second);
    }

    public static boolean stringsEqual(String first, String second) {
        // Alias of isSameString, with the same rule that null and empty match.
        return isSameString(first, second);
    }

    /**
     * Calls equals on each candidate rather than on value, so a null value simply matches nothing,
     * but every candidate must be non-null or the scan throws NullPointerException when it reaches
     * it.
     */
    public static boolean isOneOf(String value, String... candidates) {
        for (String candidate : candidates) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isOneOf for any type, using each candidate's own equals; the annotation is
     * allowed because the method is static and only reads the varargs array.
     */
    @SafeVarargs
    public static <T> boolean isAnyOf(T value, T... candidates) {
        for (T candidate : candidates) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The text, or null when it is null or empty. */
    public static String nonEmptyOrNull(String text) {
        // Only null and zero length become null; a blank value such as " " is returned unchanged.
        return isNullOrEmpty(text) ? null : text;
    }

    public static boolean isValidEmail(CharSequence email) {
        // isBlank runs first so a null never reaches the matcher; the platform pattern must match
        // the whole text, so leading or trailing spaces make an otherwise valid address fail.
        return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** "1.2.3" gives {"1", "2", "3"}. */
    public static String[] splitVersion(String version) {
        // split takes a regular expression, hence the escaped dot; trailing empty parts are
        // dropped, so "1.2." gives {"1", "2"}, and a null version throws NullPointerException.
        return version.split("\\.");
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines; other helpers
        // below route their HTML through here so every screen parses markup the same way.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The samples narrowed to the floats that the native models take. */
    public static float[] toModelInput(double[] values) {
        // Each double is narrowed to the nearest float, so values keep about seven significant
        // digits and magnitudes beyond the float range become infinity.
        float[] input = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            input[i] = (float) values[i];
        }
        return input;
    }

    /** Sets the string resource as HTML, so its markup is rendered. */
    public static void setText(TextView textView, int stringRes) {
        // The raw string is read first and then parsed as HTML, so a literal < or & in the
        // resource must be written as an entity or it is taken for markup.
        textView.setText(fromHtml(textView.getContext().getString(stringRes)));
    }

    /** The constant of that serialized name (as the server writes it) or name, or null for a null or unknown name. */
    public static <E extends Enum<E>> E enumValueOrNull(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        // Server spellings are tried first, so when a serialized name and a constant name could
        // both match, the serialized mapping wins; a null from it falls through to the Java
        // constant name.
        E serialized = SignalUtils.enumForSerializedName(type, name);
        if (serialized != null) {
            return serialized;
        }
        try {
            // valueOf is case sensitive, so "abc" does not find a constant named ABC; the
            // IllegalArgumentException for an unknown name is turned into null.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A one-entry property map for an analytics event. */
    public static Map<String, Object> propertiesOf(String key, Object value) {
        // A fresh mutable HashMap on each call, so callers may add further properties; the key and
        // value are stored as given, nulls included.
        Map<String, Object> properties = new HashMap<>();
        properties.put(key, value);
        return properties;
    }

    /**
     * Same single-entry map as propertiesOf.
     */
    public static Map<String, Object> eventProperties(String key, Object value) {
        return propertiesOf(key, value);
    }

    public static Map<String, Object> buildProps(String key, Object value) {
        return propertiesOf(key, value);
    }

    public static Map<String, Object> mapOf(String key, Object value) {
        return propertiesOf(key, value);
    }

    // ==================== Resources and views ====================

    public static float toPixels(float dp, DisplayMetrics metrics) {
        // COMPLEX_UNIT_DIP multiplies by metrics.density: at density 2.75, 16 dp gives 44 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float dpToPixels(float dp, Context context) {
        // Uses the context's own resources, so a configuration override applied to that context
        // changes the result.
        return toPixels(dp, context.getResources().getDisplayMetrics());
    }

    public static float convertPixelsToDp(float px, Context context) {
        // Inverse of dpToPixels: 44 px at density 2.75 gives 16 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The screen width in dp. */
    public static float getScreenWidthDp() {
        // System resources need no Context and ignore any configuration the app applies to its own
        // resources.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Example: 1080 px at density 2.625 gives about 411 dp.
        return metrics.widthPixels / metrics.density;
    }

    public static float screenWidthDp() {
        return getScreenWidthDp();
    }

    public static float getScreenSizeDp() {
        return getScreenWidthDp();
    }

    /** VISIBLE when visible is true, otherwise GONE. */
    public static void showView(View view, boolean visible) {
        // GONE also removes the view from layout, unlike INVISIBLE, so the neighbouring views move
        // into its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, boolean visible) {
        showView(view, visible);
    }

    /** GONE when done is true (the load has ended), otherwise VISIBLE. */
    public static void showLoading(View progressView, boolean done) {
        // The flag is inverted: done=false shows the progress view, done=true hides it.
        hideView(progressView, done);
    }

    public static void setLoading(View progressView, boolean done) {
        hideView(progressView, done);
    }

    /** GONE when hidden is true, otherwise VISIBLE. */
    public static void hideView(View view, boolean hidden) {
        // Negates and delegates, so hidden=true reaches showView as visible=false.
        showView(view, !hidden);
    }

    public static boolean isViewVisible(View view) {
        // Checks only this view's own flag; a VISIBLE view inside a GONE parent still returns
        // true.
        return view.getVisibility() == View.VISIBLE;
    }

    /** The screen height in dp. */
    public static float screenHeightDp() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Same system metrics as getScreenWidthDp, read along the other axis.
        return metrics.heightPixels / metrics.density;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // Pixels, unlike the dp methods above, and read from the context's resources rather than
        // the system's.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showToast(Context context, String message) {
        // Short duration; a toast needs a thread with a Looper, normally the main thread.
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void applyBackground(View view, int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }

    public static void hideKeyboard(View view) {
        // The window token tells the input method whose keyboard to close; a view not attached to
        // a window has no token, and then nothing is hidden.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showKeyboard(View view) {
        // Focus is requested first because the input method only shows for the view that holds
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a soft request that the system may ignore, for example when a
            // hardware keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** An indeterminate progress dialog, shown at once; cancelable unless told otherwise. */
    public static ProgressDialog showProgressDialog(Context context) {
        // Message resource 0 stands for no message; the three-argument form skips setMessage for
        // it.
        return showProgressDialog(context, 0, true);
    }

    public static ProgressDialog showProgressDialog(Context context, int messageRes) {
        return showProgressDialog(context, messageRes, true);
    }

    public static ProgressDialog showProgressDialog(Context context, int messageRes, boolean cancelable) {
        ProgressDialog dialog = createProgressDialog(context);
        // 0 is never a valid resource id, so it serves as the mark for no message.
        if (messageRes != 0) {
            dialog.setMessage(context.getString(messageRes));
        }
        // A cancelable dialog closes on back or an outside tap; the caller keeps the returned
        // dialog to dismiss it when the work ends.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** An indeterminate progress dialog, not yet shown. */
    public static ProgressDialog createProgressDialog(Context context) {
        // Indeterminate mode shows a spinner with no percentage, which suits work of unknown
        // length.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        return dialog;
    }

    /** An indeterminate progress dialog with the message, not yet shown. */
    public static ProgressDialog createProgressDialog(Context context, int messageRes) {
        ProgressDialog dialog = createProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        return dialog;
    }

    /** Labels the screen's back button and makes it run the listener. */
    public static void setBackButton(View root, int textRes, View.OnClickListener listener) {
        // The layout under root must contain a TextView with id backButton; otherwise findViewById
        // returns null and setText throws NullPointerException.
        TextView backButton = root.findViewById(R.id.backButton);
        backButton.setText(textRes);
        backButton.setOnClickListener(listener);
    }

    /** A dialog showing only the view, with the app's fonts. */
    public static android.app.Dialog createDialogForView(View view) {
        // The title feature has to be requested before setContentView, since window features
        // cannot change once content is set; styleDialog then hooks the fonts.
        android.app.Dialog dialog = new android.app.Dialog(view.getContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        styleDialog(dialog);
        return dialog;
    }

    /** Gives the dialog's texts the app's fonts, buttons semibold, once it is shown. */
    public static void styleDialog(android.app.Dialog dialog) {
        // Fonts are applied from the show listener because the dialog's view tree is only complete
        // once it is shown; setting this listener replaces any show listener set before.
        dialog.setOnShowListener(shown -> applyFonts(dialog.getWindow().getDecorView()));
    }

    private static void applyFonts(View view) {
        // Walks the view tree depth first; containers are tested first so their children are
        // reached before any leaf is styled.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFonts(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            // Button extends TextView, so buttons land in this branch and are told apart here:
            // they get the semibold face, all other texts the regular one.
            Typeface font = view instanceof android.widget.Button
                    ? AliveECGApp.getSemiboldTypeface() : AliveECGApp.getRegularTypeface();
            // A null typeface from the app leaves the view's current font in place.
            if (font != null) {
                ((TextView) view).setTypeface(font);
            }
        }
    }

    /** Whether the stored profile's account is locked. */
    public static boolean isLocked() {
        return com.evdabex.aliveecg.UserProfile.getStoredLockStatus() == 0;
    }

    /** Recordings kept on the phone only, while the account was basic. */
    public static int countLocalRecordings() {
        // try-with-resources closes the cursor once it is counted, even when getCount throws.
        try (Cursor cursor = new app.data.EcgCursorFactory().getBasicLocalRecordings()) {
            return cursor.getCount();
        }
    }

    /** Recordings changed since the last sync. */
    public static int countDirtyRecordings() {
        // Same count-and-close pattern as countLocalRecordings, over the query of rows waiting for
        // sync.
        try (Cursor cursor = app.data.EcgCursorFactory.queryPendingRecords()) {
            return cursor.getCount();
        }
    }

    // ==================== System ====================

    /** Opens the url in the app the system picks for it, such as a browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without an Activity there is no task to start in, so an application or service context
        // needs NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throws ActivityNotFoundException when no installed app can open the url.
        context.startActivity(intent);
    }

    /** Opens the help page for blood-pressure readings. */
    public static void showHelp(Context context) {
        openUrl(context, analytics.WebLinks.buildUrl("app-redirect/i-need-help-blood-pressure"));
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        // The package uri names this app, so the settings screen opens directly on its details
        // page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openSettings(Activity activity) {
        openAppSettings(activity);
    }

    /** Opens the system's location settings. */
    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; on
            // Android 11 and later a package hidden by package visibility rules is reported the
            // same way.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLocationEnabled(LocationManager locationManager) {
        // A null manager counts as disabled; the compat call also works on versions that predate
        // the platform's own isLocationEnabled.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isBluetoothEnabled(Context context) {
        // Either the service or its adapter can be null on hardware without Bluetooth; both cases
        // count as disabled.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The installed app's version name, or "" when it cannot be read. */
    public static String versionName() {
        Context context = AliveECGApp.getAppContext();
        try {
            // The application context is used so no caller context is needed; versionName may be
            // absent from the manifest, hence the empty-string fallback.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The installed app's version code, or -1 when it cannot be read. */
    public static long getVersionCode(Context context) {
        try {
            // getLongVersionCode needs API 28; its value carries versionCodeMajor in the top 32
            // bits and versionCode in the lower ones, and -1 can never be a real code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static void dispose(Disposable disposable) {
        // Checking isDisposed first avoids a second dispose; null is accepted so a subscription
        // field that was never set can be passed as is.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Any Exception is swallowed, runtime ones included, so a failing close never interrupts
        // the caller.
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Nothing is left to do with a resource that failed to close.
        }
    }

    public static void closeCursor(Cursor cursor) {
        // Cursor implements Closeable, so it gets the same quiet close.
        closeQuietly(cursor);
    }

    /** Deletes the file, or the directory with everything under it. */
    public static boolean deleteRecursively(File file) {
        // A null or missing file returns false at once, before anything is deleted.
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // The result is only that of the top file: a child that could not be deleted leaves its
        // directory non-empty, and this delete then fails.
        return file.delete();
    }

    /** Empties the app's cache folder of what earlier launches left there; the folder stays. */
    public static void refreshCaches() {
        // The cache directory's entries are deleted one by one rather than the directory itself,
        // so later writes into getCacheDir still find it.
        File[] cached = AliveECGApp.getAppContext().getCacheDir().listFiles();
        if (cached != null) {
            for (File file : cached) {
                deleteRecursively(file);
            }
        }
    }

    /** Copies the whole stream and closes both ends. */
    public static void copyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        // Both streams are bound as resources, so they close in reverse order, output first, even
        // when the copy throws.
        try (java.io.InputStream input = in; java.io.OutputStream output = out) {
            // read may return fewer bytes than the 8 KiB buffer holds, so only the count actually
            // read is written; -1 marks the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    public static void copyFile(File source, File target) throws java.io.IOException {
        // The outer try closes the input if opening the target fails before copyStream runs;
        // copyStream closes both streams itself, and a second close of a file stream has no
        // effect.
        try (java.io.InputStream in = new java.io.FileInputStream(source)) {
            copyStream(in, new java.io.FileOutputStream(target));
        }
    }

    public static boolean deleteFile(File file) {
        // Returns false for null, for a missing file and for a non-empty directory.
        return file != null && file.delete();
    }

    // ==================== Cursors ====================

    /** Maps one cursor row. */
    public interface RowMapper<T> {
        /**
         * May throw any checked exception; cursorToList catches it per row.
         */
        T map(Cursor cursor) throws Exception;
    }

    /**
     * Maps every row from the first into a new collection. A row the mapper fails on is logged
     * and left out.
     */
    public static <T, C extends Collection<T>> C cursorToList(Cursor cursor, Supplier<C> factory, RowMapper<T> mapper) {
        // The factory chooses the collection type, for example ArrayList::new or HashSet::new, so
        // a set drops duplicate rows.
        C result = factory.get();
        // moveToFirst is false on an empty cursor, which leaves the result empty; the cursor is
        // neither closed nor rewound here, so the caller keeps ownership.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    result.add(mapper.map(cursor));
                } catch (Exception e) {
                    // A failing row is logged with its position and left out while the loop
                    // carries on with the next row.
                    logging.Logger2.e(e, "cursorToList: row %d skipped", cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        // Example: three rows where the mapper throws on the second give a collection of two
        // items.
        return result;
    }

    /** The column's value, or the default when the column is missing or null. */
    public static String getString(Cursor cursor, String column, String defaultValue) {
        // getColumnIndex returns -1 for an unknown column, so a missing column and an SQL NULL
        // both yield the default.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getString(index);
    }

    public static String getString(Cursor cursor, String column) {
        return getString(cursor, column, null);
    }

    /** A column holding 0 or 1 (any non-zero value is true). */
    public static boolean getBoolean(Cursor cursor, String column, boolean defaultValue) {
        int index = cursor.getColumnIndex(column);
        // Example: a stored 2 reads as true, 0 as false, NULL as defaultValue.
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index) != 0;
    }

    public static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        // Same missing-or-NULL rule as getString.
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        // For values such as millisecond timestamps that do not fit an int.
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    // ==================== Dialogs and screens ====================

    public static ProgressDialog showProgress(Context context, int messageRes) {
        return showProgressDialog(context, messageRes);
    }

    /** A simple message dialog with an OK button; the listener, when given, hears the click. */
    public static AlertDialog showAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // The builder's show both creates and displays the dialog; with a null listener the OK
        // button still dismisses it.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static AlertDialog showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return showAlert(activity, message, listener);
    }

    /** The fragment added last to the activity's fragment manager, or null when there is none. */
    public static androidx.fragment.app.Fragment getTopFragment(androidx.fragment.app.FragmentActivity activity) {
        // Only the activity's own manager is read, not child fragment managers; the last entry of
        // its list is returned.
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public static void setTrailingIcon(android.widget.ImageView icon, int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public static void setFormattedText(TextView textView, int formatRes, Object... args) {
        // getString with arguments applies String.format rules in the context's locale, so the
        // resource's placeholders must match args in count and type.
        textView.setText(textView.getContext().getString(formatRes, args));
    }

    public static Spanned formatText(String html) {
        return fromHtml(html);
    }

    /** Text whose <b> tags show as bold. */
    public static Spanned formatBoldHtml(String html) {
        // Same legacy HTML parse as fromHtml, in which <b> is one of the supported tags.
        return fromHtml(html);
    }

    /** Hides the keyboard of the focused view and moves the focus to the target. */
    public static void hideKeyboardAndFocus(View focused, View target) {
        // focused may be null when no view holds focus; the target is focused in either case.
        if (focused != null) {
            hideKeyboard(focused);
        }
        target.requestFocus();
    }

    /** Whether exact alarms may be set (always before Android 12). */
    public static boolean canScheduleExactAlarms(Context context) {
        // Before API 31 there is no exact alarm permission, so scheduling is always allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing AlarmManager counts as not allowed.
        return alarmManager != null && alarmManager.canScheduleExactAlarms();
    }

    public static boolean canScheduleExactAlarms() {
        return canScheduleExactAlarms(AliveECGApp.getAppContext());
    }

    /** A file-name-safe local time stamp, such as 20240131-142502. */
    public static String formatFileDate(long millis) {
        // Locale.US keeps the digits ASCII in every locale, so the names sort and compare the same
        // everywhere; the time is in the device's zone.
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(millis));
    }

    /** Hides the error shown for the field being edited. */
    public static void hideErrorContainer(EditText field, View errorContainer) {
        // Only the container changes; GONE also releases the layout space the error took.
        errorContainer.setVisibility(View.GONE);
    }

    /** Lets only letters and digits into a code field. */
    public static class CodeCharFilter implements android.text.InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                   int dstart, int dend) {
            // Only the inserted range start..end is examined; the text already in the field is
            // not.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // isLetterOrDigit also accepts non-Latin letters and digits, so the filter is not
                // limited to A-Z and 0-9.
                if (Character.isLetterOrDigit(c)) {
                    kept.append(c);
                }
            }
            // null keeps the source unchanged
            return kept.length() == end - start ? null : kept;
        }
    }

    /** Lets only letters, digits, spaces and hyphens into a postal code field. */
    public static class PostalCodeFilter implements android.text.InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest,
                                   int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Example: typing "AB1 2-C#" inserts "AB1 2-C".
                if (Character.isLetterOrDigit(c) || c == ' ' || c == '-') {
                    kept.append(c);
                }
            }
            // Returning null when nothing was dropped accepts the source with its spans; otherwise
            // the plain builder replaces the inserted range.
            return kept.length() == end - start ? null : kept;
        }
    }

    /**
     * One code typed across several fields of segmentLength characters each. A full field moves
     * the focus to the next one; every change reports onCodeChanged, a full last field
     * onInputDone, and a complete code onCodeComplete.
     */
    public abstract static class MultiCodeEditGroup implements android.text.TextWatcher {
        /**
         * The order of this array is the order in which focus moves from field to field.
         */
        private final EditText[] fields;
        private final int segmentLength;
        /**
         * Tracks the focused field through focus listeners, because afterTextChanged does not say
         * which field changed.
         */
        private EditText currentEditText;

        public MultiCodeEditGroup(EditText[] fields, int segmentLength) {
            this.fields = fields;
            this.segmentLength = segmentLength;
            // fields must be non-empty; the first field counts as current until another gains
            // focus.
            this.currentEditText = fields[0];
            for (EditText field : fields) {
                // One watcher serves every field, and setOnFocusChangeListener replaces any focus
                // listener the field had.
                field.addTextChangedListener(this);
                field.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        currentEditText = (EditText) v;
                    }
                });
            }
        }

        public EditText getCurrentEditText() {
            return currentEditText;
        }

        /** The text of all fields, in order. */
        public String getCode() {
            StringBuilder code = new StringBuilder();
            for (EditText field : fields) {
                code.append(field.getText());
            }
            return code.toString();
        }

        public String getText() {
            return getCode();
        }

        /** Spreads the code over the fields, segmentLength characters each. */
        public void setCode(String code) {
            for (int i = 0; i < fields.length; i++) {
                // Example: segmentLength 3 and code "ABCDEFG" over three fields give "ABC", "DEF"
                // and "G"; characters past fields.length times segmentLength are dropped and short
                // codes leave later fields empty.
                int from = Math.min(i * segmentLength, code.length());
                int to = Math.min(from + segmentLength, code.length());
                // Each setText fires afterTextChanged, so the callbacks run once per field during
                // this loop.
                fields[i].setText(code.substring(from, to));
            }
        }

        public void setErrorBackground(int drawableRes) {
            for (EditText field : fields) {
                field.setBackgroundResource(drawableRes);
            }
        }

        /** Shows the icon at the end of the last field. */
        public void setIcon(int drawableRes) {
            // The relative end slot puts the icon on the right in left-to-right layouts and on the
            // left in right-to-left ones; 0 leaves the other slots empty.
            fields[fields.length - 1].setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // onCodeChanged runs on every edit, before focus moves or completion is checked.
            onCodeChanged(this);
            // indexOf uses equals, which for views is identity; it is -1 only when currentEditText
            // is none of the fields, and then no focus moves.
            int index = java.util.Arrays.asList(fields).indexOf(currentEditText);
            // At least rather than exactly segmentLength, since a paste can put more characters
            // into one field.
            if (index >= 0 && currentEditText.getText().length() >= segmentLength) {
                if (index < fields.length - 1) {
                    // Moving focus fires the focus listener, which makes the next field current
                    // for the edits that follow.
                    fields[index + 1].requestFocus();
                } else {
                    onInputDone(currentEditText, this);
                }
            }
            // Example: two fields of three need exactly six characters; an overlong field making
            // seven does not count as complete.
            if (getCode().length() == fields.length * segmentLength) {
                onCodeComplete(this);
            }
        }

        /**
         * The hooks are empty so subclasses override only those they need.
         */
        protected void onCodeChanged(MultiCodeEditGroup group) {
        }

        protected void onInputDone(EditText currentEditText, MultiCodeEditGroup group) {
        }

        protected void onCodeComplete(MultiCodeEditGroup group) {
        }
    }

    /** Renders the view's own text as HTML, drawing its <img> tags through the getter. */
    public static void setHtmlWithImages(TextView textView, android.text.Html.ImageGetter imageGetter) {
        // The view's current text is turned into a plain string before parsing, so it must still
        // hold the raw markup; the null tag handler means unknown tags are skipped.
        textView.setText(HtmlCompat.fromHtml(textView.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY,
                imageGetter, null));
    }

    /** The context as the listener type it must implement. */
    public static <T> T getListener(Context context, Class<T> type) {
        // Fails fast with IllegalStateException naming the context and the type when the context
        // does not implement it.
        if (!type.isInstance(context)) {
            throw new IllegalStateException(context + " must implement " + type.getSimpleName());
        }
        return type.cast(context);
    }

    /**
     * Adds up the child's offsets through its parents until mainParent, so the point ends at the
     * child's position inside mainParent (for scrolling to it).
     */
    public static void getDeepChildOffset(android.view.ViewGroup mainParent, android.view.ViewParent parent,
                                          View child, android.graphics.Point accumulatedOffset) {
        // Every parent up to mainParent must be a ViewGroup, and mainParent must be an ancestor of
        // child, or the climb reaches the view root and the cast throws.
        android.view.ViewGroup parentGroup = (android.view.ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // Example: a child at top 40 inside a layout at top 300 of mainParent ends with y = 340.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        // Recursion climbs one level, with the current parent becoming the child whose offsets are
        // added next.
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /** The text followed by the drawable as an inline icon. */
    public static CharSequence buildSpannableWithIcon(Context context, String text, int drawableRes) {
        // Two spaces are appended: the first separates text and icon, the second is covered by the
        // image span.
        android.text.SpannableString spannable = new android.text.SpannableString(text + "  ");
        Drawable icon = ContextCompat.getDrawable(context, drawableRes);
        if (icon != null) {
            // A drawable needs bounds before an ImageSpan can draw it; the intrinsic size keeps
            // its own dimensions.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            // The span covers only the last character; when the drawable cannot be loaded the text
            // keeps its two trailing spaces with no icon.
            spannable.setSpan(new android.text.style.ImageSpan(icon, android.text.style.ImageSpan.ALIGN_BOTTOM),
                    spannable.length() - 1, spannable.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** The theme's value for the attribute, references followed. */
    public static TypedValue resolveAttribute(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // true follows references, so an attribute pointing at a colour or dimension resource
        // yields that resource's data instead of the reference.
        theme.resolveAttribute(attr, value, true);
        return value;
    }

    public static void setTextFromResource(TextView textView, int stringRes) {
        textView.setText(stringRes);
    }

    /** Tints the icon with the colour resource. */
    public static void tintIcon(android.widget.ImageView icon, int colorRes) {
        // The colour is resolved once through the icon's context into a single-colour state list,
        // so every state uses the same tint.
        androidx.core.widget.ImageViewCompat.setImageTintList(icon,
                android.content.res.ColorStateList.valueOf(ContextCompat.getColor(icon.getContext(), colorRes)));
    }

    /** The app's name as the launcher shows it. */
    public static String getAppName() {
        Context context = AliveECGApp.getAppContext();
        // loadLabel returns the label in the current locale, or the package name when the manifest
        // sets no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Whether this is a debuggable (development) build. */
    public static boolean isDebugBuild() {
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable setting.
        return (AliveECGApp.getAppContext().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Medications are care-plan tasks, so the medication diary follows the care plan switch. */
    /** Medication logging is a member's feature: a basic user's add-entry sheet offers the upsell instead. */
    public static boolean isMedicationsEnabled() {
        // Loads the stored profile through isBasicUser on each call, so a plan change shows up on
        // the next call.
        return !isBasicUser();
    }

    /** Android's health store is Google Fit: health-store recordings count as stored once it is linked. */
    public static boolean isHealthKitSupported() {
        // Uses the application context, so no caller context is needed.
        return app.util2.GoogleFitRepository.INSTANCE.hasFitPermissions(AliveECGApp.getAppContext());
    }

    /** Business days a clinician takes to answer an overread order. */
    public static final int OVERREAD_TURNAROUND_DAYS = 2;

    public static int getOverreadTurnaroundDays() {
        return OVERREAD_TURNAROUND_DAYS;
    }

    /** Shows or hides the account screen's notice banner. */
    public static void setBannerVisible(boolean visible, View banner) {
        // Same effect as showView(banner, visible).
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the banner asking for a new payment method before the grace period ends on the date. */
    public static void showGracePeriodBanner(com.evdabex.data.models.PlanStatus planStatus, String date,
            Context context, View banner) {
        setBannerVisible(true, banner);
        TextView text = banner.findViewById(R.id.banner_text);
        // The date is wrapped in <b> before formatting and the whole formatted string is then
        // parsed as HTML, so a < or & in the date would be read as markup.
        text.setText(fromHtml(context.getString(R.string.grace_period_banner, "<b>" + date + "</b>")));
    }

    /** Shows the banner telling that the membership ends on the date, in bold when asked. */
    public static void showRenewalBanner(com.evdabex.data.models.PlanStatus planStatus, String date,
            View banner, boolean boldDate) {
        setBannerVisible(true, banner);
        TextView text = banner.findViewById(R.id.banner_text);
        // boldDate only decides whether the <b> wrapper is added; the result is parsed as HTML
        // either way.
        text.setText(fromHtml(banner.getContext().getString(R.string.renewal_banner,
                boldDate ? "<b>" + date + "</b>" : date)));
    }

    /** The mailing address takes US states only, so it is offered to US accounts alone. */
    public static boolean isAddressEnabled() {
        // equalsIgnoreCase is called on the constant, so a null country gives false rather than
        // throwing.
        return "US".equalsIgnoreCase(com.evdabex.aliveecg.UserProfile.load().country);
    }

    /**
     * Fills the spinner with the race choices (row 0 is the prompt), selects the stored choice
     * when it is one of them, then attaches the listener.
     */
    public static void setupSpinner(Context context, android.widget.Spinner spinner, String selected,
            android.widget.AdapterView.OnItemSelectedListener listener) {
        android.widget.ArrayAdapter<CharSequence> adapter = android.widget.ArrayAdapter.createFromResource(
                context, R.array.races, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // getPosition uses equals, so the stored value must match the array text exactly in the
        // current language; a null or unknown value gives -1 and row 0, the prompt, stays
        // selected.
        int position = adapter.getPosition(selected);
        if (position >= 0) {
            spinner.setSelection(position);
        }
        // The listener is attached after setSelection, though a spinner may still report its first
        // selection once layout runs.
        spinner.setOnItemSelectedListener(listener);
    }

    /** Whether a what's-new variant may be forced from the debug options (debug builds only). */
    public static boolean isWhatsNewEnabled() {
        return isDebugBuild();
    }

    /** Whether the upsell may be forced to a nag card type from the debug options (debug builds only). */
    public static boolean isNagSelectionEnabled() {
        return isDebugBuild();
    }

    /** Promotion users get the promotion title while the free KardiaCard promotion runs. */
    public static boolean isTitleOverrideEnabled() {
        return com.evdabex.aliveecg.UserProfile.load().freeKardiaCardPromotion;
    }

    private static com.evdabex.data.models.PlanPrice getKardiaCarePrice() {
        com.evdabex.data.models.PlanStatus planStatus = com.evdabex.aliveecg.UserProfile.load().getPlanStatus();
        // Null when the profile has no plan status yet; the getters below then return empty text.
        return planStatus == null ? null : planStatus.getPriceKardiaCare();
    }

    /** The KardiaCare plan price that the upsell quotes, e.g. "$99.00"; empty while unknown. */
    public static String getPlanPrice() {
        com.evdabex.data.models.PlanPrice price = getKardiaCarePrice();
        // Amount and currency must both be present; example: amount 99 in US dollars under a US
        // locale gives "$99.00".
        return price == null || price.getAmount() == null || price.getCurrency() == null ? ""
                : formatPrice(price.getAmount().floatValue(), price.getCurrency());
    }

    /** The billing period of that plan, as its plan title (e.g. "Annual"); empty while unknown. */
    public static String getPlanDuration() {
        com.evdabex.data.models.PlanPrice price = getKardiaCarePrice();
        // The product id is looked up in the purchase pricing table; an id not found there, or a
        // missing price, gives empty text.
        com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase.PaymentType type = price == null ? null
                : com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase.pricing.findPaymentType(price.getProductId());
        return type == null ? "" : AliveECGApp.getAppContext().getString(
                com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase.pricing.getPaymentTitleRes(type));
    }

    /** The date until which a cancelled membership stays active, e.g. "Mar 3, 2025"; empty while unknown. */
    public static String getCancelMessageArgument() {
        com.evdabex.data.models.PlanStatus planStatus = com.evdabex.aliveecg.UserProfile.load().getPlanStatus();
        if (planStatus == null || planStatus.getSubscriptionEndsAt() == null) {
            return "";
        }
        // Formatted with the medium date style of the default locale.
        return formatDate(planStatus.getSubscriptionEndsAt().toDate());
    }

    /** Users under the clinician review compliance feature get the compliance ("compat") copy. */
    public static boolean useUpdatedCopy() {
        return com.evdabex.aliveecg.UserProfile.load().clinicianReviewCompliance;
    }

    /** Review credit options are hidden from users whose plan is not eligible for review credits. */
    public static boolean hideReviewCreditOptions() {
        return !com.evdabex.aliveecg.UserProfile.load().clinicianReviewCreditsEligible;
    }

    public static String clinicianReviewBodyText() {
        // Chooses between two string resources by the profile flag that useUpdatedCopy reads.
        return AliveECGApp.getAppContext().getString(useUpdatedCopy()
                ? R.string.clinician_review_body_text_compat : R.string.clinician_review_body_text);
    }

    /** The recording lengths, in seconds as the recording_duration preference stores them. */
    public static final String[] durationValues = {"30", "60", "120", "180", "300"};

    /**
     * Parallel to durationValues: durationLabels[i] names durationValues[i], so both arrays must
     * keep the same order and length.
     */
    public static final String[] durationLabels = {"30s", "1m", "2m", "3m", "5m"};

    /** The label of the length a recording has unless the user picks another. */
    public static final String defaultDurationKey = "30s";

    /** Each label with the value at the same position. */
    public static HashMap<String, String> buildDurationMap(String[] values, String[] labels) {
        HashMap<String, String> map = new HashMap<>();
        // Runs over labels, so values needs at least as many entries; example: the two arrays
        // above map "1m" to "60" and "5m" to "300".
        for (int i = 0; i < labels.length; i++) {
            map.put(labels[i], values[i]);
        }
        return map;
    }

    /** Start options that fade the next screen in over this one. */
    public static Bundle getTransitionOptions(Activity activity) {
        // The fade resources belong to the platform; the bundle takes effect only when passed to
        // startActivity.
        return android.app.ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out)
                .toBundle();
    }

    /** The address a summary deeplink (kardia://summary?url=...&loadingMessage=...) loads, or null. */
    public static String extractDeeplinkUrl(String deeplink) {
        // getQueryParameter decodes percent escapes, so an encoded address comes back usable; a
        // missing parameter gives null.
        return deeplink == null ? null : Uri.parse(deeplink).getQueryParameter("url");
    }

    /** The text a summary deeplink shows while its summary loads, or null. */
    public static String extractDeeplinkLabel(String deeplink) {
        return deeplink == null ? null : Uri.parse(deeplink).getQueryParameter("loadingMessage");
    }

    /** Whether the connection JSON is missing or gives no status. */
    public static boolean isEmptyStatus(String connectionJson) {
        // A missing string returns before any parsing; a status key that is absent or holds empty
        // text also counts as empty.
        return isNullOrEmpty(connectionJson)
                || isNullOrEmpty(json.JsonNavigator.parse(connectionJson).getStringValue("status"));
    }

    /** Every day of the week, 1 to 7: the days a medication plan keeps until others are chosen. */
    public static final List<Integer> defaultDays =
            java.util.Collections.unmodifiableList(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7));

    /**
     * The irregular-heartbeat message for a blood pressure reading, as MessageDialog's flag: with
     * no EKG linked to the reading, 2 asks for one to be recorded; otherwise 1 only informs.
     */
    public static int ihbDialogContent(boolean missingEcg) {
        return missingEcg ? 2 : 1;
    }

    /**
     * Sets up a screen's own toolbar: its navigation icon runs onBack, its title is shown, and a
     * tap on one of its menu items runs onAction.
     */
    public static void setupToolbar(View toolbarView, Runnable onBack, int navigationIcon, int title, Runnable onAction) {
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) toolbarView;
        // The view must be an AndroidX Toolbar or the cast throws ClassCastException.
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(v -> onBack.run());
        toolbar.setTitle(title);
        // Every menu item runs the same onAction, and returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener(item -> {
            onAction.run();
            return true;
        });
    }

    /** Shows the string underlined, as a link. */
    public static void setLinkText(TextView textView, int stringRes) {
        // Resolved through the view's context so the current language applies; one UnderlineSpan
        // covers the whole string.
        android.text.SpannableString text = new android.text.SpannableString(textView.getContext().getString(stringRes));
        text.setSpan(new android.text.style.UnderlineSpan(), 0, text.length(), 0);
        textView.setText(text);
    }

    /** A GET request for the url that the HTTP client signs with the user's auth token. */
    public static okhttp3.Request toSecureUrl(String url) {
        return new okhttp3.Request.Builder().url(url).addHeader("Authorization", "RestController.autoAuthtoken").build();
    }

    /**
     * The card form's type for a card brand name as the payment service gives it ("Visa",
     * "MasterCard", "American Express" ...); UNKNOWN when none matches.
     */
    public static com.braintreepayments.cardform.utils.CardType getCardType(String brandName) {
        // Upper-cases and keeps letters only: "Diners Club" becomes DINERSCLUB, and null becomes
        // empty text that matches nothing.
        String key = brandName == null ? "" : brandName.toUpperCase(Locale.US).replaceAll("[^A-Z]", "");
        // Special-cased because the constant is named AMEX rather than the full brand name.
        if (key.equals("AMERICANEXPRESS")) {
            return com.braintreepayments.cardform.utils.CardType.AMEX;
        }
        // Constant names are compared with their underscores removed, so DINERS_CLUB matches
        // DINERSCLUB.
        for (com.braintreepayments.cardform.utils.CardType type : com.braintreepayments.cardform.utils.CardType.values()) {
            if (type.name().replace("_", "").equals(key)) {
                return type;
            }
        }
        // A null, empty or unmatched brand falls through to UNKNOWN.
        return com.braintreepayments.cardform.utils.CardType.UNKNOWN;
    }

    /** The support line that the what's-new texts give. */
    public static String getSupportPhone() {
        return AliveECGApp.getAppContext().getString(R.string.supportPhone);
    }

    /** The teleconsultation price that the booking page quotes, e.g. "$25". */
    public static String getBookingFormatArg() {
        String cost = AppointmentManager.getInstance().getTeleConsultationPrice();
        // A blank price gives the cost-unavailable text; otherwise a dollar sign is prefixed to
        // the raw value, so the value must not carry its own currency symbol.
        return isBlank(cost) ? AliveECGApp.getAppContext().getString(R.string.costUnavailable) : "$" + cost;
    }

    /** The local file name, in the reports folder, of an order's EKG analysis report. */
    public static String getEKGReportFileName(String orderPublicId) {
        // The public id is used as given, so it must not contain path separators.
        return "ekg-report-" + orderPublicId + ".pdf";
    }

    /** The local file name, in the reports folder, of an order's stethoscope report. */
    public static String getStethoscopeReportFileName(String orderPublicId) {
        return "steth-report-" + orderPublicId + ".pdf";
    }

    /** Whether the device has a network connection that reaches the internet. */
    public static boolean isConnected() {
        // A missing connectivity service counts as offline.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                AliveECGApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetwork is null with no network, and getNetworkCapabilities then returns null,
        // which also reads as offline.
        android.net.NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // NET_CAPABILITY_INTERNET means the network claims internet access, not that the access
        // was validated, so a network behind a captive portal still counts as connected.
        return capabilities != null
                && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // ==================== Collections ====================

    /** Maps every element into the array the factory makes (sized for them). */
    public static <T, R> R[] mapToStrings(T[] source, java.util.concurrent.Callable<R[]> arrayFactory,
                                         java.util.function.Function<T, R> mapper) {
        // The factory must return an array at least as long as source, for example () -> new
        // String[3] for three elements, or the loop throws ArrayIndexOutOfBoundsException.
        R[] result;
        try {
            result = arrayFactory.call();
        } catch (Exception e) {
            throw new IllegalStateException("mapToStrings: no array", e);
        }
        // Elements keep their positions: result[i] is mapper applied to source[i].
        for (int i = 0; i < source.length; i++) {
            result[i] = mapper.apply(source[i]);
        }
        return result;
    }

    /** The elements that pass the filter, in a new collection from the factory; an exception of the filter is rethrown unchecked. */
    public static <T, C extends Collection<T>> C filterTo(Collection<? extends T> source, Supplier<C> factory,
                                                          io.reactivex.functions.Predicate<? super T> filter) {
        // Items are added in the source's iteration order to whatever collection the factory
        // makes.
        C result = factory.get();
        try {
            for (T item : source) {
                if (filter.test(item)) {
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // Runtime exceptions and errors are rethrown as they are, and a checked exception from
            // the filter is wrapped in a RuntimeException.
            throw io.reactivex.exceptions.Exceptions.propagate(e);
        }
        return result;
    }

    // ==================== Profile and records ====================

    /** The two-letter codes of the US states and DC, sorted (the address form searches them). */
    public static final String[] states = {
            "AK", "AL", "AR", "AZ", "CA", "CO", "CT", "DC", "DE", "FL", "GA", "HI", "IA", "ID", "IL",
            "IN", "KS", "KY", "LA", "MA", "MD", "ME", "MI", "MN", "MO", "MS", "MT", "NC", "ND", "NE",
            "NH", "NJ", "NM", "NV", "NY", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
            "VA", "VT", "WA", "WI", "WV", "WY"
    };

    /** The EEA countries, the United Kingdom and Switzerland, whose data protection rules apply. */
    private static final String[] GDPR_COUNTRIES = {
            "AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR",
            "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE",
            "SI", "SK"
    };

    /** The countries that measure in feet, pounds and inches. */
    private static final String[] IMPERIAL_COUNTRIES = {"LR", "MM", "US"};

    /** The countries whose standard paper size is Letter rather than A4. */
    private static final String[] LETTER_PAPER_COUNTRIES = {
            "BZ", "CA", "CL", "CO", "CR", "DO", "GT", "MX", "NI", "PA", "PH", "PR", "SV", "US", "VE"
    };

    /** The member states of the European Union. */
    private static final String[] EU_COUNTRIES = {
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE",
            "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
    };

    private static boolean isCountryIn(String country, String[] countries) {
        // Codes are upper-cased with Locale.ROOT, so "gb" matches GB under any device language,
        // including those with special casing rules; a null country matches nothing.
        return country != null && java.util.Arrays.asList(countries).contains(country.toUpperCase(Locale.ROOT));
    }

    public static boolean isImperialCountry(String country) {
        return isCountryIn(country, IMPERIAL_COUNTRIES);
    }

    public static boolean isMetricCountry(String country) {
        // Anything outside the imperial list counts as metric, including null and unknown codes.
        return !isImperialCountry(country);
    }

    public static boolean isEuCountry(String country) {
        return isCountryIn(country, EU_COUNTRIES);
    }

    /** Whether the device's region measures in metric units. */
    public static boolean isMetricLocale() {
        // A locale with no region gives an empty country code, which is not imperial, so it counts
        // as metric.
        return isMetricCountry(Locale.getDefault().getCountry());
    }

    public static boolean isLetterPaperLocale() {
        // Example: a device region of CA matches the Letter list.
        return isCountryIn(Locale.getDefault().getCountry(), LETTER_PAPER_COUNTRIES);
    }

    /** Whether the two-letter country code is one where the data protection rules apply. */
    public static boolean isGdprCountry(String country) {
        // Same upper-case check as isCountryIn, against the data protection list, which holds the
        // EU members plus CH, GB, IS, LI and NO.
        return country != null && java.util.Arrays.asList(GDPR_COUNTRIES).contains(country.toUpperCase(Locale.ROOT));
    }

    /** Where the user may turn off keeping EKGs on the servers: the data protection countries. */
    public static boolean isStorageRestrictedCountry(String country) {
        return isGdprCountry(country);
    }

    /** Where analytics may not be sent: the data protection countries. */
    public static boolean isRestrictedCountry(String country) {
        return isGdprCountry(country);
    }

    /** Whether the signed-in user is on the basic (free) plan. */
    public static boolean isBasicUser() {
        return com.evdabex.aliveecg.UserProfile.load().isBasic();
    }

    /** Whether this device type's recordings are checked for inverted leads: the six-lead device. */
    public static boolean isInversionDetectionEnabled(device.DeviceType type) {
        return type == device.DeviceType.TRIANGLE;
    }

    /** Every known device type records EKGs; UNSPECIFIED does not name a device. */
    public static boolean isEcgDevice(device.DeviceType type) {
        // null is not a device either.
        return type != null && type != device.DeviceType.UNSPECIFIED;
    }

    /** The heart rate in whole beats per minute, or "--" when there is none. */
    public static String formatHeartRate(float heartRate) {
        // Math.round of a float returns an int rounding halves up, so 72.5 shows as "73"; zero,
        // negatives and NaN show "--".
        return heartRate > 0 ? String.valueOf(Math.round(heartRate)) : "--";
    }

    /**
     * A height in centimetres, in the user's units: "170 cm", or feet and inches such as 5' 7"
     * (the height fields parse these two forms back).
     */
    public static String formatHeight(Context context, int heightCm) {
        if (com.evdabex.aliveecg.AppPreferencesActivity.isMetricUnits()) {
            return heightCm + " cm";
        }
        // Inches are rounded before being split, so the inch part always stays below 12.
        int totalInches = Math.round(heightCm / 2.54f);
        // Example: 170 cm is 66.93 inches, rounded to 67, shown as 5' 7".
        return (totalInches / 12) + "' " + (totalInches % 12) + "\"";
    }

    /** Body mass index from height in centimetres and weight in kilograms; 0 without a height. */
    public static float calculateBmi(float heightCm, float weightKg) {
        // Zero or a negative height returns 0 instead of dividing by zero.
        if (heightCm <= 0) {
            return 0;
        }
        float meters = heightCm / 100f;
        // Example: 175 cm and 70 kg give 70 / (1.75 × 1.75), about 22.9.
        return weightKg / (meters * meters);
    }

    /** HbA1c stored as a percent, in mmol/mol for metric units. */
    public static float convertHbA1c(float percent) {
        return conversion.Hba1cConversionKt.percentToMmol(percent);
    }

    /** Whole years from the date of birth to now. */
    public static int ageInYears(long nowMillis, long dobMillis) {
        // yearsBetween counts completed years only, so the day before a birthday gives one year
        // less; both instants are read in the default time zone.
        return org.joda.time.Years.yearsBetween(new DateTime(dobMillis), new DateTime(nowMillis)).getYears();
    }

    /** Younger than the given age; an unknown date of birth (Long.MIN_VALUE) is not. */
    public static boolean isUnderAge(int age, long dobMillis) {
        // Long.MIN_VALUE marks an unknown birth date and never counts as under age, so
        // isAgeAtLeast is true for it.
        return dobMillis != Long.MIN_VALUE && ageInYears(System.currentTimeMillis(), dobMillis) < age;
    }

    public static boolean isAgeAtLeast(int age, long dobMillis) {
        return !isUnderAge(age, dobMillis);
    }

    /** The age in whole years, as text. */
    public static String formatAge(long nowMillis, long dobMillis) {
        return String.valueOf(ageInYears(nowMillis, dobMillis));
    }

    public static String relativeAge(long nowMillis, long dobMillis) {
        return formatAge(nowMillis, dobMillis);
    }

    public static String formatDob(long dobMillis) {
        // Shares formatDate's Long.MIN_VALUE rule, so an unknown birth date gives null.
        return formatDate(dobMillis);
    }

    /** The clinician review price of the default cardiologist type; empty while no type is stored. */
    public static String displayPrice() {
        com.evdabex.data.models.OverreadType type = new app.repository.OverreadRepository().findCardiologistType();
        // A repository instance is made per call; without a stored cardiologist type the price
        // text is empty.
        return type == null ? "" : formatPrice(type.getPrice(), type.getCurrency());
    }

    /** The price in the currency's own format, such as "$9.99". */
    public static String formatPrice(float price, String currency) {
        // The number layout follows the device locale while the symbol follows the currency: 9.99
        // in euros under a German locale gives "9,99 €".
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(java.util.Currency.getInstance(currency));
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency code.
        return format.format(price);
    }

    // ==================== Dates ====================

    /** Full ISO date and time, for log lines. */
    public static final org.joda.time.format.DateTimeFormatter LOG_FORMATTER = org.joda.time.format.ISODateTimeFormat.dateTime();
    /**
     * Alias of LOG_FORMATTER; Joda formatters are immutable and thread-safe, so one instance can
     * be shared.
     */
    public static final org.joda.time.format.DateTimeFormatter dateTimeFormatter = LOG_FORMATTER;
    public static final org.joda.time.format.DateTimeFormatter logDateFormatter = LOG_FORMATTER;

    /** A date picker's title: weekday, date and year, abbreviated. */
    public static String formatDateTitle(Context context, int year, int month, int dayOfMonth) {
        // The abbreviated flags give a short weekday and month name; wording and order follow the
        // device locale.
        return DateUtils.formatDateTime(context, toMillis(year, month, dayOfMonth),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
    }

    /** Midnight, local time, of the date a date picker gives (month counted from 0). */
    public static long toMillis(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond fields, so the result is local
        // midnight; without it the current time of day would remain.
        calendar.clear();
        // The month counts from 0, as date pickers give it: 0 is January and 11 is December; a
        // lenient calendar rolls values out of range into the next or previous month.
        calendar.set(year, month, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    /** The date of a picker's fields, leniently: a day of 0 is the last day of the month before. */
    public static Date createDate(int year, int month, int dayOfMonth) {
        return new Date(toMillis(year, month, dayOfMonth));
    }

    public static long dateToMillis(int year, int month, int dayOfMonth) {
        return toMillis(year, month, dayOfMonth);
    }

    /** The date in the medium format of the default locale; null for Long.MIN_VALUE, the records' mark of no date. */
    public static String formatDate(long millis) {
        if (millis == Long.MIN_VALUE) {
            return null;
        }
        // A new DateFormat is made on each call because DateFormat instances are not thread-safe.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** An ISO date or timestamp, as a medium date. */
    public static String formatDate(String isoDate) {
        // The parser stops after the yyyy-MM-dd part, so any time text after the date is ignored.
        return formatDate(parseIsoDate(isoDate));
    }

    /** A date picker's date (month counted from 0), in the user's date format. */
    public static String formatDate(Context context, int year, int month, int dayOfMonth) {
        // getMediumDateFormat follows the user's date settings, unlike the locale-only formats of
        // the other formatDate overloads.
        return android.text.format.DateFormat.getMediumDateFormat(context)
                .format(new Date(toMillis(year, month, dayOfMonth)));
    }


    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The ECG with this uuid paired with its over-read orders, read from the database on
     * subscription; a missing ECG ends in an error.
     */
    public static io.reactivex.Single<android.util.Pair<com.evdabex.aliveecg.EcgRecord, List>> loadEcgWithEvents(String ecgUuid) {
        // fromCallable defers the database work until subscription, so callers choose its thread
        // with subscribeOn; an exception thrown inside becomes onError.
        return io.reactivex.Single.fromCallable(() -> {
            try (Cursor cursor = new app.data.EcgCursorFactory().getEcgByUuid(ecgUuid)) {
                // An empty cursor means no ECG with that uuid, which fails the Single with
                // IllegalStateException.
                if (!cursor.moveToFirst()) {
                    throw new IllegalStateException("No ECG with uuid " + ecgUuid);
                }
                com.evdabex.aliveecg.EcgRecord ecg = com.evdabex.aliveecg.EcgRecord.fromCursor(cursor);
                // The record is read from the cursor before the cursor closes; the orders list is
                // raw-typed to fit the pair's List type.
                return new android.util.Pair<>(ecg, (List) new app.repository.OverreadRepository().getOrdersForEcg(ecg.serverId));
            }
        });
    }

    /** Today's date in the locale's medium form. */
    public static String getFormattedDate() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
    }

    /** Shows the height info tooltip under the anchor, dismissed with the owner's lifecycle. */
    public static void showTooltip(Context context, View anchor, androidx.lifecycle.LifecycleOwner owner) {
        // Binding the balloon to the lifecycle owner lets it dismiss when that owner is destroyed.
        new com.skydoves.balloon.Balloon.Builder(context)
                .setText(context.getString(R.string.height_info_tooltip))
                .setPadding(8)
                .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
                .setLifecycleOwner(owner)
                .build()
                .showAlignBottom(anchor);
    }

    public static boolean isYesterday(Date date) {
        // Moving the date forward by one day and asking whether that lands today is the same as
        // asking whether the date falls in yesterday.
        return DateUtils.isToday(date.getTime() + TimeUnit.DAYS.toMillis(1));
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getCalendar() {
        return newCalendar();
    }

    /** The instant halfway between the two. */
    public static DateTime midpoint(DateTime start, DateTime end) {
        // Halving the difference before adding avoids overflowing start plus end; example: 10:00
        // and 14:00 give 12:00, in the start's zone.
        return new DateTime(start.getMillis() + (end.getMillis() - start.getMillis()) / 2, start.getZone());
    }

    /** Whole days from start to end; negative when end comes first. */
    public static int daysBetween(DateTime start, DateTime end) {
        // Counts whole days only, so 47 hours between the two instants give 1.
        return Days.daysBetween(start, end).getDays();
    }

    /** Whole days from start to end, in milliseconds (a day counting 24 hours). */
    public static long millisBetween(LocalDate end, LocalDate start) {
        // The end comes first in the parameters; the day count is multiplied by 86,400,000, so
        // days with a clock change also count as 24 hours.
        return Days.daysBetween(start, end).getDays() * TimeUnit.DAYS.toMillis(1);
    }

    public static String addCountryPrefix(String input, TelekardiaEnums.CountryCode countryCode) {
        // Plain concatenation with no check for a prefix the input already has.
        return countryCode.getCountryCode() + input;
    }

    public static boolean isRetryEnabled = false;

    public static boolean isReloadRequired;

    public static boolean isDialogVisible;

    /**
     * Each constant pairs the numeric id used by the communicationTypeId checks below with its
     * label string and icon.
     */
    public static enum CommunicationType {
        PHONE(1, R.string.communication_phone, R.drawable.ic_communication_phone),
        AUDIO(2, R.string.communication_audio, R.drawable.ic_communication_audio),
        VIDEO(3, R.string.communication_video, R.drawable.ic_communication_video),
        CHAT(4, R.string.communication_chat, R.drawable.ic_communication_chat);
        private final int id;
        private final int drawableResource;
        /**
         * Holds a string resource id, returned by getNameRes.
         */
        private final int name;
        private CommunicationType(int id, int name, int drawableResource) {
            this.id = id;
            this.name = name;
            this.drawableResource = drawableResource;
        }

        public int getId() {
            return id;
        }

        public int getDrawableRes() {
            return drawableResource;
        }

        public int getNameRes() {
            return name;
        }

        /**
         * Linear scan over the constants, comparing ids.
         */
        public static CommunicationType fromId(int communicationTypeId) {
            for (CommunicationType communicationType : values()) {
                if (communicationType.getId() == communicationTypeId) {
                    return communicationType;
                }
            }
            // An unknown id gives null, so callers must check the result.
            return null;
        }
    }

    public static TeleCommChannelInfo.CommunicationMode getCommunicationMode(CommunicationType communicationType) {
        // A null argument throws NullPointerException, since switching on an enum calls ordinal().
        switch (communicationType) {
            case AUDIO: return TeleCommChannelInfo.CommunicationMode.VoiceCall;
            case VIDEO: return TeleCommChannelInfo.CommunicationMode.VideoCall;
            case CHAT: return TeleCommChannelInfo.CommunicationMode.TextChat;
        }
        // PHONE has no channel mode and reaches this null, as would any constant not listed above.
        return null;
    }

    public static boolean isPhone(int communicationTypeId) {
        return communicationTypeId == CommunicationType.PHONE.getId();
    }

    public static boolean isNotPhone(int communicationTypeId) {
        return !isPhone(communicationTypeId);
    }

    /** Chat consultations are answered later rather than held live. */
    public static boolean isAsyncChannel(int communicationTypeId) {
        return communicationTypeId == CommunicationType.CHAT.getId();
    }

    /**
     * Splits the duration by taking whole days, hours and minutes off in turn; units equal to zero
     * are left out, while seconds always appear. Example: 90,061,000 ms is one day, one hour, one
     * minute and one second and gives "1 d 1 h 1 minute 1 seconds".
     */
    public static String formatDuration(long ms) {

        long days = TimeUnit.MILLISECONDS.toDays(ms);
        ms -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        ms -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        ms -= TimeUnit.MINUTES.toMillis(minutes);
        // toSeconds truncates, so leftover milliseconds under a second are dropped.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        StringBuilder sb = new StringBuilder();
        // Zero units are skipped, so 61,000 ms gives "1 minute 1 seconds" with no day or hour
        // part.
        if(days > 0) {
            sb.append(days);
            sb.append(" d ");
        }
        if(hours > 0) {
            sb.append(hours);
            sb.append(" h ");
        }
        if(minutes > 0) {
            sb.append(minutes);
            if(minutes > 1) {
                sb.append(" minutes ");
            } else {
                sb.append(" minute ");
            }
        }
        // Seconds are always written, so any duration under one second gives "0 seconds".
        sb.append(seconds);
        sb.append(" seconds");

        return sb.toString();
    }


    public static boolean isAtLeastMinutes(int minutesThreshold, long ms) {
        // toMinutes truncates, so 4 minutes 59 seconds count as 4 and fail a threshold of 5.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        return minutes >= minutesThreshold;
    }

    public static boolean isAtLeastHours(int hoursThreshold, long ms) {
        // toHours truncates the same way: 1 hour 59 minutes count as 1.
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        return hours >= hoursThreshold;
    }

    public static boolean isTomorrow(Date date){
        // True when the date plus one day falls today, that is when the date lies in yesterday.
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS );
    }

    public static boolean isToday(Date date){
        return DateUtils.isToday(date.getTime());
    }

    /**
     * A date later than now is never past; an earlier one is past only when neither isToday nor
     * isTomorrow accepts it.
     */
    public static boolean isPast(Date date){
        Date today = new Date(); // Now
        if(date.getTime() < today.getTime()) {
            // Example: 08:00 today, checked at 10:00, lies before now but isToday accepts it, so
            // the result is false.
            if(isToday(date) || isTomorrow(date)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean isSameDay(Date first, Date second) {
        // Compares year, month and day in the default time zone and ignores the time of day, so
        // 23:59 and 00:01 of the next day differ.
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(first);
        Calendar secondCal = Calendar.getInstance();
        secondCal.setTime(second);
        // Both calendars use the same default zone, so the comparison is consistent on one device.
        return firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR)
                && firstCal.get(Calendar.MONTH) == secondCal.get(Calendar.MONTH)
                && firstCal.get(Calendar.DAY_OF_MONTH) == secondCal.get(Calendar.DAY_OF_MONTH);
    }

    public static Date parseCardExpiry(String month, String year) {
        String pattern = "MM/yy";
        // A four-digit year picks the yyyy pattern; with yy, SimpleDateFormat reads two digits as
        // a year within 80 years before and 20 after now.
        if (year.length() == 4) {
            pattern = "MM/yyyy";
        }

        // Default locale and a lenient parser, so a month such as 13 rolls into the following year
        // instead of failing.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(month + "/" + year);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.MONTH, 1); // the card stays valid through the whole expiry month
            date = c.getTime();
        } catch (ParseException e) {
            // On a parse failure the trace is printed and the method returns null.
            e.printStackTrace();
        }
        return date;
    }

    public static Long parseTimestampMillis(String isoTimestamp) {
        // The parsed Date's millis, boxed; when parseIsoDateTime returns null for unparsable text,
        // this getTime call throws NullPointerException.
        return parseIsoDateTime(isoTimestamp).getTime();
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    public static String nowDateTimeString() {
        // Default locale and time zone; the pattern has no zone, so the text is local wall-clock
        // time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static String nowIsoTimestamp() {
        Calendar cal = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits ASCII; the pattern matches parseIsoDateTime, so the text
        // can be parsed back, as local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    public static Date parseIsoDate(String isoDate) {
        String pattern = "yyyy-MM-dd";
        // Parsed in the default zone, so the result is local midnight of that date.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Long timestamp = null;
        try {
            timestamp = dateFormat.parse(isoDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails, timestamp stays null and unboxing it here throws
        // NullPointerException.
        return new Date(timestamp);
    }

    public static Date parseIsoDateTime(String isoTimestamp) {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        // The milliseconds part is required: "T10:15:30" without ".SSS" fails, and the trace is
        // printed and null returned; a trailing zone such as Z is ignored and the value is read as
        // local time.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatIsoTime12h(String isoTimestamp) {
        Date date = null;
        // Seconds precision; a fractional part or zone after the seconds is ignored. After a
        // failed parse date stays null and formatTime12h receives it.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", getSystemLocale());
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Output in the 12-hour clock with the system language's AM/PM marker.
        return formatTime12h(date);
    }

    public static String formatDateAndLocalTime(Context context, Date date) {
        String timeString = formatTimeLocalized(context, date);
        // The date uses the SHORT style of the system locale; the time, read through the context,
        // follows the user's 12 or 24-hour setting.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getSystemLocale());
        String dateString = dateFormat.format(date);
        return dateString + ", " + timeString;
    }

    public static String formatDateAndTime(Context context, Date date) {
        return formatDateAndLocalTime(context, date);
    }

    public static String formatDateAndTimeIso(Context context, String isoTimestamp) {
        // The relative day label and the time are each parsed from the same string with different
        // patterns, then joined with a space.
        return getRelativeDayLabel(isoTimestamp) + " " + formatIsoTimeLocalized(context, isoTimestamp);
    }

    public static String formatDateMedium(Date date) {
        // Uses the LONG style, so the month is spelled out in the system language.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, getSystemLocale());
        return dateFormat.format(date);
    }

    public static String formatDateIso(long timeMillis) {
        Date date = new Date(timeMillis);
        String pattern = "yyyy-MM-dd";
        // Default zone and default locale.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    public static String formatIsoDate(String isoTimestamp) {
        Date date = null;
        // Reads only the date part of the timestamp; any time text after it is ignored by the
        // parser.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", getSystemLocale());
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDateMedium(date);
    }

    public static String formatIsoDateShort(String isoTimestamp) {
        Date date = null;
        // The English parse locale only affects digits here, since the pattern has no words.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDateMedium(date);
    }

    public static String formatIsoDateLongMonth(String isoTimestamp) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", getSystemLocale());
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The month name is in the system language and the day is zero-padded.
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy", getSystemLocale());
        return df.format(date);
    }

    public static Locale getSystemLocale(){
        // Reads the device's language rather than a language applied to the app's own resources;
        // the first entry of the system locale list is returned.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String formatIsoDateMediumLocale(String isoTimestamp) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDateMedium(date);
    }

    public static String formatIsoDateMediumEnglish(String isoTimestamp) {
        Date date = null;
        // Seconds-precision pattern in the default locale, then printed with the LONG style
        // through formatDateMedium.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDateMedium(date);
    }

    public static String formatIsoTimeLocalized(Context context, String isoTimestamp) {
        Date date = null;
        // Same seconds-precision parse as formatIsoDateMediumEnglish, then printed with the user's
        // time format.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = dateFormat.parse(isoTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTimeLocalized(context, date);
    }

    public static String formatTime12h(Date date) {
        // hh is the zero-padded 12-hour clock and a the AM/PM marker.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", getSystemLocale());
        return dateFormat.format(date);
    }

    public static String formatDateWithWeekday(Date date) {
        // EEEE gives the full weekday name in the system language.
        DateFormat df = new SimpleDateFormat("EEEE MMM dd, yyyy", getSystemLocale());
        return df.format(date);
    }

    public static String formatDateLongMonth(Date date) {
        DateFormat df = new SimpleDateFormat("MMMM dd, yyyy", getSystemLocale());
        return df.format(date);
    }

    public static String formatDateTimeUs(Date date) {
        // Month before day whatever the locale; only the AM/PM marker follows the system language.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy, hh:mm a", getSystemLocale());
        return df.format(date);
    }

    public static String formatTimeRangeStart(Context context, String timeRange) {
        // The start is the text before the first hyphen: "09:00 AM-09:30 AM" gives "09:00 AM"; a
        // range with no hyphen makes indexOf -1 and substring throws.
        String timeStart = timeRange.substring(0, timeRange.indexOf("-"));
        SimpleDateFormat localDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = null;
        try {
            date = localDateFormat.parse(timeStart);
        } catch (ParseException e) {
            e.printStackTrace();
            // When the start does not parse as hh:mm a, the raw start text is shown as it is.
            return timeStart;
        }
        return formatTimeLocalized(context, date);
    }

    public static String formatTimeLocalized(Context context, Date date) {
        // getTimeFormat follows the device's 12 or 24-hour setting.
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        return dateFormat.format(date);
    }

    // Minutes west of UTC, including daylight saving time
    public static Integer getTimeZoneOffsetMinutes() {
        Calendar cal = Calendar.getInstance();
        int mDSTOffset = (cal.get(Calendar.DST_OFFSET));
        int mZoneOffset = (cal.get(Calendar.ZONE_OFFSET));
        // Negated so zones east of UTC give negative minutes: a zone of UTC+1 during its daylight
        // saving hour gives -(3,600,000 + 3,600,000) / 60,000 = -120.
        Integer timeZoneOffsetMinutes = -(mDSTOffset + mZoneOffset) / (1000 * 60);
        return timeZoneOffsetMinutes;
    }

    public static String getTimeZoneId() {
        // A zone id such as America/New_York, not an offset.
        return Calendar.getInstance().getTimeZone().getID();
    }

    /**
     * The server used when none is stored: the staging host for beta builds, production otherwise.
     */
    public static String getDefaultServerUrl() {
        String server = getDefaultServer();
        return server.startsWith("http") ? server : "https://" + server;
    }

    public static ScheduledAppointmentInfo findFollowUpAppointment(List<ScheduledAppointmentInfo> appointments) {
        ScheduledAppointmentInfo appt = null;
        // A null list gives null; otherwise the first appointment in list order that
        // canDisplayFollowUp accepts is returned.
        if(appointments!=null) {
            for (ScheduledAppointmentInfo apt : appointments) {
                if (apt.canDisplayFollowUp()) {
                    appt = apt;
                    break;
                }
            }
        }
        return appt;
    }

    public static ScheduledAppointmentInfo findEligibleAppointment(List<ScheduledAppointmentInfo> appointments, boolean isTimeEnforcementActive) {
        ScheduledAppointmentInfo eligibleAppointment = null;
        // This finder needs a non-null list; the first appointment eligible for rescheduling whose
        // payment has not failed wins.
        for (ScheduledAppointmentInfo appt : appointments) {
            if (AppUtils.isRescheduleEligible(appt, isTimeEnforcementActive)) {
                // An eligible appointment with a failed payment is passed over and the scan goes
                // on to later ones.
                if (!appt.isPaymentFailed()) {
                    eligibleAppointment = appt;
                    break;
                }
            }
        }
        return eligibleAppointment;
    }

    /**
     * A null list gives null; otherwise the first appointment in list order with a failed payment.
     */
    public static ScheduledAppointmentInfo findPaymentFailedAppointment(List<ScheduledAppointmentInfo> appointments) {
        ScheduledAppointmentInfo paymentFailedAppointment = null;
        if(appointments!=null) {

            for (ScheduledAppointmentInfo appt : appointments) {
                if (appt.isPaymentFailed()) {
                    paymentFailedAppointment = appt;
                    break;
                }
            }
        }
        return paymentFailedAppointment;
    }

    public static boolean isBeforeCutoff(ScheduledAppointmentInfo scheduledAppointmentInfo, boolean isTimeEnforcementActive) {
        if (isTimeEnforcementActive) {
            // The start time must carry milliseconds, as parseIsoDateTime requires.
            Long currentApptStartTime = parseTimestampMillis(scheduledAppointmentInfo.getScheduledStartTime());
            Calendar currDate = Calendar.getInstance();
            currDate.setTimeInMillis(currentApptStartTime);

            // The window stays open for 24 hours after the scheduled start: a start at 10:00
            // allows rescheduling until 10:00 the next day.
            currDate.add(Calendar.HOUR, 24);

            Calendar todayDate = Calendar.getInstance();

            return todayDate.before(currDate);
        }
        // With enforcement off the cutoff never applies.
        return true;
    }

    public static boolean isRescheduleEligible(ScheduledAppointmentInfo scheduledAppointmentInfo, boolean isTimeEnforcementActive) {
        boolean showReschedule = false;
        // Only appointments matching one of these three status checks can be offered rescheduling,
        // and then only before the cutoff.
        if(AppUtils.isCanceledByPhysician(scheduledAppointmentInfo) || AppUtils.isClosedByPatient(scheduledAppointmentInfo) ||  AppUtils.isCanceledByPatient(scheduledAppointmentInfo)) {
            showReschedule = isBeforeCutoff(scheduledAppointmentInfo, isTimeEnforcementActive);
        }
        return showReschedule;
    }

    public static boolean isCanceledByPhysician(ScheduledAppointmentInfo scheduledAppointmentInfo) {
        // getCancellationType is boxed, so its null check comes first, and comparing it with an
        // int id unboxes it.
        return scheduledAppointmentInfo.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.Canceled.getId() && scheduledAppointmentInfo.getCancellationType() != null && scheduledAppointmentInfo.getCancellationType() == TelekardiaEnums.BookedBy.Physician.getId();
    }

    public static boolean isCanceledByPatient(ScheduledAppointmentInfo scheduledAppointmentInfo) {
        // True for a Canceled status whose cancellation type is set and differs from the
        // BookedBy.Patient id.
        return scheduledAppointmentInfo.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.Canceled.getId() && scheduledAppointmentInfo.getCancellationType() != null && scheduledAppointmentInfo.getCancellationType() != TelekardiaEnums.BookedBy.Patient.getId();
    }

    public static boolean isCanceledByAuto(ScheduledAppointmentInfo scheduledAppointmentInfo) {
        // True for a Canceled status whose cancellation type equals the BookedBy.Auto id.
        return scheduledAppointmentInfo.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.Canceled.getId() && scheduledAppointmentInfo.getCancellationType() != null && scheduledAppointmentInfo.getCancellationType() == TelekardiaEnums.BookedBy.Auto.getId();
    }

    public static boolean isClosedByPatient(ScheduledAppointmentInfo scheduledAppointmentInfo) {
        // Uses the closed reason type rather than the cancellation type, compared with the
        // BookedBy.Patient id.
        return scheduledAppointmentInfo.getAppointmentStatusId() == TelekardiaEnums.AppointmentStatus.Closed.getId() && scheduledAppointmentInfo.getClosedReasonType() != null && scheduledAppointmentInfo.getClosedReasonType() == TelekardiaEnums.BookedBy.Patient.getId();
    }

    public static boolean hasPaymentFailedAppointment(List<ScheduledAppointmentInfo> appointments) {
        // Same null-list rule as findPaymentFailedAppointment.
        return findPaymentFailedAppointment(appointments) != null;
    }

    public static boolean hasFollowUpAppointment(List<ScheduledAppointmentInfo> appointments) {
        return findFollowUpAppointment(appointments) != null;
    }

    public static boolean hasEligibleAppointment(List<ScheduledAppointmentInfo> appointments, boolean isTimeEnforcementActive) {
        return findEligibleAppointment(appointments, isTimeEnforcementActive) != null;
    }

    public static void showSnackbar(Context context, View mainView, View addAnchor, String msg, int type) {
        // No action and no drawable, so buildSnackbar shows a long-duration snackbar.
        showSnackbarWithListener(context, mainView, addAnchor, msg, type, null, null);
    }

    public static void showSnackbarWithDrawable(Context context, View mainView, View addAnchor, String msg, int type, Drawable drawable) {
        showSnackbarFull(context, mainView, addAnchor, msg, type, null, drawable, null);
    }

    public static void showSnackbarWithListener(Context context, View mainView, View addAnchor, String msg, int type, String actionName, View.OnClickListener onClickListener) {
        showSnackbarFull(context, mainView, addAnchor, msg, type, actionName, null, onClickListener);
    }

    public static void showSnackbarFull(Context context, View mainView, View addAnchor, String msg, int type, String actionName, Drawable drawable, View.OnClickListener onClickListener) {
        buildSnackbar(context, mainView, addAnchor, msg, type, actionName, drawable, onClickListener);
    }

    private static void buildSnackbar(Context context, View mainView, View addAnchor, String msg, int type, String actionName, Drawable drawable, View.OnClickListener onClickListener) {
        Snackbar snackbar = null;
        // With no action the snackbar shows for the long duration.
        if (actionName == null) {
            snackbar = Snackbar.make(mainView, msg, Snackbar.LENGTH_LONG);
        } else {
            // An action with no listener keeps the snackbar up until the user taps the action,
            // which only dismisses it.
            snackbar = Snackbar.make(mainView, msg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.WHITE);
            if (onClickListener == null) {
                snackbar.setAction(actionName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // With a listener the duration goes back to LENGTH_LONG, so the snackbar also
                // hides by itself.
                snackbar.setDuration(Snackbar.LENGTH_LONG);
                snackbar.setAction(actionName, onClickListener);
            }
        }
        // Consuming the system window insets keeps the snackbar from padding itself for the system
        // bars.
        snackbar.getView().setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        return (insets.consumeSystemWindowInsets());
                    }
                }
        );
        // The anchor makes the snackbar appear above that view instead of at the bottom edge.
        if (addAnchor != null) {
            snackbar.setAnchorView(addAnchor);
        }
        // Styling follows show, so the background and text changes apply to the view already on
        // screen.
        snackbar.show();
        View snackbarView = snackbar.getView();
        // Type 0, 1 and 2 pick the background; any other value keeps the library's default.
        switch (type) {
            case 0:
                snackbarView.setBackground(ContextCompat.getDrawable(context, R.drawable.snackbar_background_primary));
                break;
            case 1:
                snackbarView.setBackground(ContextCompat.getDrawable(context, R.drawable.snackbar_background_secondary));
                break;
            case 2:
                snackbarView.setBackground(ContextCompat.getDrawable(context, R.drawable.snackbar_background_tertiary));
                break;
            default:
                break;
        }
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // setCompoundDrawables does not set bounds, so the drawable must already have them or it
        // does not appear.
        if(drawable!=null) {
            textView.setCompoundDrawables(drawable, null, null, null);
            // 32 is in pixels, not dp, so the gap shrinks on denser screens.
            textView.setCompoundDrawablePadding(32);
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Opens the event editor on the recording and the event it belongs to.
     */
    public static Intent createEditEventIntent(Context context, long eventRowId, com.evdabex.aliveecg.EcgRecord ecgRecord) {
        Intent intent = new Intent(context, com.evdabex.aliveecg.TagsAndNoteActivity.class);
        // Both ids travel as long extras; ecgRecord must not be null.
        intent.putExtra("event_row_id", eventRowId);
        intent.putExtra("ecg_row_id", ecgRecord.rowId);
        return intent;
    }

    /**
     * Whether the determination is one of the abnormal results, the ones the record screen offers
     * clinician review for first.
     */
    public static boolean isAbnormal(AlgorithmDetermination determination) {
        // A null determination throws NullPointerException, since switching on an enum calls
        // ordinal().
        switch (determination) {
            case BRADYCARDIA:
            case TACHYCARDIA:
            case UNCLASSIFIED:
            case SINUS_RHYTHM_PACS:
            case SINUS_RHYTHM_WIDE_QRS:
            case SINUS_RHYTHM_PVCS:
            case AFIB:
                return true;
            // Every determination not listed above counts as not abnormal.
            default:
                return false;
        }
    }

    public static double[] toDoubleArray(short[] samples) {
        double[] result = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            // Each 16-bit sample widens exactly to a double, with no scaling.
            result[i] = samples[i];
        }
        return result;
    }

    /**
     * The signal flipped upside down: each sample negated.
     */
    public static double[] invert(double[] samples) {
        double[] result = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            // A new array is returned and the input stays unchanged.
            result[i] = -samples[i];
        }
        return result;
    }

    /**
     * Writes the given columns into the local ecg row with that id.
     */
    public static void updateEcgRecord(long rowId, android.content.ContentValues values) {
        // The row id is bound as an argument; CONFLICT_ROLLBACK rolls the transaction back if the
        // update breaks a constraint.
        ecgDatabase().update("ecg", android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK, values, "_id = ?", new Object[]{rowId});
    }

    public static void showCloseBookingDialog(FragmentManager fragmentManager) {
        showCloseBookingDialogWithReschedule(fragmentManager, false);
    }

    public static void showCloseBookingDialogWithReschedule(FragmentManager fragmentManager, boolean showRescheduleOption) {
        String source;
        // The reschedule flag only changes the source string passed to the dialog.
        if(showRescheduleOption) {
            source = "close_booking_reschedule";
        } else {
            source = "close_booking";
        }

        CancelConsultationDialogFragment closeDialogFragment = new CancelConsultationDialogFragment();
        Bundle bundle = new Bundle();
        // The source travels in the fragment's arguments, which are restored when the fragment is
        // recreated; the tag lets the manager find the fragment later.
        bundle.putString("source", source);
        closeDialogFragment.setArguments(bundle);
        closeDialogFragment.show(fragmentManager, "CLOSE_BOOKING_FRAGMENT");
    }

    public static void showCloseHealthDetailsDialog(FragmentManager fragmentManager) {
        CancelConsultationDialogFragment closeDialogFragment = new CancelConsultationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", "close_health_details");
        closeDialogFragment.setArguments(bundle);
        closeDialogFragment.show(fragmentManager, "CLOSE_HEALTH_DETAILS");
    }

    public static void showPaymentFailedDialog(FragmentManager fragmentManager, ScheduledAppointmentInfo scheduledAppointmentInfo, WelnoNiaNavigationInfo welnoNiaNavigationInfo, CancelConsultationDialogFragment.DialogCallback dialogCallback) {
        CancelConsultationDialogFragment closeDialogFragment = new CancelConsultationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_payment_failed");
        // Arguments are serialized when the fragment's state is saved, so the callback and both
        // models must implement Serializable.
        bundle.putSerializable("arg_dialog_fragment_callback", dialogCallback);
        bundle.putSerializable("arg_scheduled_appointment", scheduledAppointmentInfo);
        bundle.putSerializable("arg_navigation_parameters", welnoNiaNavigationInfo);
        closeDialogFragment.setArguments(bundle);
        closeDialogFragment.show(fragmentManager, "source_payment_failed");
    }

    public static AlertDialog createLoadingDialog(Activity activity, String textMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.loading_dialog, null);
        builder.setView(view);
        // Not cancelable, so back does not close it; the caller has to dismiss the returned
        // dialog.
        builder.setCancelable(false);
        final TextView textViewMessage = view.findViewById(R.id.loading_message);
        textViewMessage.setText(textMessage);
        return builder.create();
    }

    /**
     * Copies the selection fields of each symptom into an update object, keeping list order; a
     * null list throws.
     */
    public static List<SymptomListUpdateInfo> toSymptomUpdates(List<WelnoNiaSymptomInfo> symptomList) {
        List<SymptomListUpdateInfo> symptomUpdates = new ArrayList<SymptomListUpdateInfo>();
        for(WelnoNiaSymptomInfo welnoNiaSymptomInfo : symptomList) {
            SymptomListUpdateInfo symptomUpdate = new SymptomListUpdateInfo();
            symptomUpdate.setId(welnoNiaSymptomInfo.getId());
            symptomUpdate.setSelected(welnoNiaSymptomInfo.getSelected());
            symptomUpdate.setSelectedSeverity(welnoNiaSymptomInfo.getSelectedSeverity());
            symptomUpdate.setSelectedDuration(welnoNiaSymptomInfo.getSelectedDuration());
            symptomUpdate.setOtherValue(welnoNiaSymptomInfo.getOtherValue());
            symptomUpdates.add(symptomUpdate);
        }
        return symptomUpdates;
    }

    public static String addUsPrefix(String input) {
        return TelekardiaEnums.CountryCode.US.getCountryCode() + input;
    }

    public static String getRelativeDayLabel(String isoTimestamp) {
        String dayLabel = null;
        Date day = AppUtils.parseIsoDateTime(isoTimestamp);
        if(day!=null) {
            dayLabel = getRelativeDayName(day);
            // Comparing with the literal "Earlier" ties this method to the fixed English labels of
            // getRelativeDayName; any other day gets a LONG-style date instead.
            if(dayLabel.equalsIgnoreCase("Earlier")) {
                dayLabel = AppUtils.formatIsoDateMediumEnglish(isoTimestamp);
            }
        }
        return dayLabel;
    }

    public static String getRelativeDayName(Date date) {
        String label = "Earlier";
        // Moving the date one day forward lands today only when the date is in yesterday, and one
        // day back lands today only when it is in tomorrow.
        if(DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS )) {
            label = "Yesterday";
        } else {
            // Checked only when the date is not in yesterday; an exact today check comes last.
            if(DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS )) {
                label = "Tomorrow";
            } else {
                if(DateUtils.isToday(date.getTime())) {
                    label = "Today";
                }
            }
        }
        return label;
    }

    public static String formatMinutesDuration(long durationMillis) {
        // toMinutes truncates, so 90 seconds count as one minute.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
        Context context = AppointmentManager.getInstance().getContext();
        // The plural form is chosen from the int count, so 1 gives the singular text and 2 the
        // plural.
        return context.getResources().getQuantityString(R.plurals.minutes, (int) minutes, minutes);
    }

    public static boolean isAppointmentFinished(Integer appointmentStatusId, Integer appointmentSubStatusId) {
        boolean isFinished;
        if(appointmentStatusId == TelekardiaEnums.AppointmentStatus.Completed.getId()) {
            // appointmentStatusId must be non-null, since comparing it with an int unboxes it;
            // Completed counts as finished unless its sub-status is 1 or 4, and a null sub-status
            // counts as finished.
            isFinished = appointmentSubStatusId == null ||
                    !(appointmentSubStatusId == 1 ||
                            appointmentSubStatusId == 4);
        } else {
            // Otherwise only ReportBeingGenerated, or Closed with sub-status 2 or 3, counts;
            // Closed with a null sub-status is not finished.
            isFinished = appointmentStatusId == TelekardiaEnums.AppointmentStatus.ReportBeingGenerated.getId() ||
                    (appointmentStatusId == TelekardiaEnums.AppointmentStatus.Closed.getId() && appointmentSubStatusId != null && appointmentSubStatusId == 2)||
                    (appointmentStatusId == TelekardiaEnums.AppointmentStatus.Closed.getId() && appointmentSubStatusId != null && appointmentSubStatusId == 3);
        }
        return isFinished;
    }

    public static void applyAppointmentStatusColors(Context context, TextView textView, Integer appointmentStatusId, Integer appointmentSubStatusId, Integer cancelledByType) {
        // Switches on raw status numbers; 1 hides the label and numbers not listed leave the view
        // as it was.
        switch (appointmentStatusId) {
            case 1:
                textView.setVisibility(View.GONE);
                break;
            case 2:
            case 5:
            case 8:
            case 9:
            case 10:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_secondary_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            case 3:
            case 7:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_reportperiod_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            case 4:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_canceled_background));
                textView.setTextColor(context.getColor(R.color.status_canceled_text));
                break;
            default:
                break;
        }
    }

    public static void applyAppointmentStatusStyle(Context context, TextView textView, Integer appointmentStatusId, Integer appointmentSubStatusId, Integer cancelledByType) {
        // Unlike applyAppointmentStatusColors, status 5 can get the payment-failed background,
        // status 10 depends on the sub-status, and status 4 uses the completed text colour.
        switch (appointmentStatusId) {
            case 1:
                textView.setVisibility(View.GONE);
                break;
            case 2:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_completed_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            case 5:
                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                // The null check comes before the comparison, which unboxes cancelledByType.
                if(cancelledByType == null || cancelledByType != 3) {
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_closed_background));
                } else {
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_payment_fail_background));
                }
                break;
            case 8:
            case 9:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_closed_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            case 10:
                // Status 10 with sub-status 4 gets the closed background; any other sub-status
                // falls through to the payment-failed one.
                if(appointmentSubStatusId!=null && appointmentSubStatusId.intValue() == 4) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_closed_background));
                    textView.setTextColor(context.getColor(R.color.status_completed_text));
                    break;
                }
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_payment_fail_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            // default sits between cases, which does not change how the values match.
            default:
                break;
            case 3:
            case 7:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_reportperiod_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
            case 4:
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.status_canceled_background));
                textView.setTextColor(context.getColor(R.color.status_completed_text));
                break;
        }
    }

    public static List<ScheduledAppointmentInfo> filterUpcoming(List<ScheduledAppointmentInfo> scheduledAppointments, boolean isUpcoming) {
        return filterAppointments(scheduledAppointments, isUpcoming, false);
    }

    /**
     * isUpcoming keeps appointments in an upcoming status, otherwise all the rest; isTerminal
     * further limits the upcoming ones.
     */
    public static List<ScheduledAppointmentInfo> filterAppointments(List<ScheduledAppointmentInfo> scheduledAppointments, boolean isUpcoming, boolean isTerminal) {
        List<ScheduledAppointmentInfo> upcomingAppointments = new ArrayList<>();
        for (ScheduledAppointmentInfo scheduledAppointment : scheduledAppointments) {
            if (isUpcoming) {
                if (isUpcomingStatus(scheduledAppointment.getAppointmentStatusId())) {
                    if (isTerminal) {
                        // A start already past gives a negative remainder, so it also passes the
                        // 24-hour test below.
                        Long timeRemaining = AppUtils.parseTimestampMillis(scheduledAppointment.getScheduledStartTime()) - System.currentTimeMillis();
                        if (timeRemaining <= 86400000) { // Next 24 hours = 1 days * 24 hours * 60 minutes * 60 seconds * 1000 milliseconds
                            upcomingAppointments.add(scheduledAppointment);
                        }
                    } else {
                        upcomingAppointments.add(scheduledAppointment);
                    }
                }
            } else {
                if (!isUpcomingStatus(scheduledAppointment.getAppointmentStatusId())) {
                    upcomingAppointments.add(scheduledAppointment);
                }
            }
        }
        return upcomingAppointments;
    }

    public static boolean isActiveStatus(int appointmentStatusId) {
        return (appointmentStatusId == TelekardiaEnums.AppointmentStatus.Scheduled.getId() ||
                appointmentStatusId == TelekardiaEnums.AppointmentStatus.DoctorReviewStarted.getId() ||
                appointmentStatusId == TelekardiaEnums.AppointmentStatus.InProgress.getId());
    }

    /**
     * Same three statuses as isActiveStatus.
     */
    public static boolean isUpcomingStatus(int appointmentStatusId) {
        return (appointmentStatusId == TelekardiaEnums.AppointmentStatus.Scheduled.getId() ||
                appointmentStatusId == TelekardiaEnums.AppointmentStatus.DoctorReviewStarted.getId() ||
                appointmentStatusId == TelekardiaEnums.AppointmentStatus.InProgress.getId());
    }

    /**
     * Formats a US-style number as it is typed, with positions tested on the original input.
     * Example: "5551234" becomes "555123-4", then "555) 123-4", then "(555) 123-4"; an empty input
     * stays empty.
     */
    public static String formatPhonePartial(String input) {
        String formattedString = input;
        int strLen = input.length();
        String openDelim = "(";
        String closeDelim = ")";
        String separator = "-";
        String endSpan = " ";

        if (strLen >= 6) {
            // (AAA) BBB-CC
            if (strLen > 6 && input.charAt(6) != '-') {
                // The hyphen goes in first, at index 6 of the raw input, before the earlier
                // insertions shift the positions.
                formattedString = input.substring(0, 6) + separator + input.substring(6);
            }
            // This insertion works on the string already changed above, at index 3, which the
            // hyphen insertion did not move.
            if (input.charAt(3) != ')') {
                formattedString = formattedString.substring(0, 3) + closeDelim + endSpan + formattedString.substring(3);
            }
            // The opening parenthesis goes last, so it does not move the indexes used above.
            if (!input.startsWith("(")) {
                formattedString = openDelim + formattedString;
            }
        } else {
            if (strLen >= 3) {
                // (AAA) BBB
                if (strLen > 3 && input.charAt(3) != ')') {
                    formattedString = input.substring(0, 3) + closeDelim + endSpan + input.substring(3);
                }
                if (!input.startsWith("(")) {
                    formattedString = openDelim + formattedString;
                }
            } else {
                if (strLen >= 1) {
                    // (AA
                    if (!input.startsWith("(")) {
                        formattedString = openDelim + input;
                    }
                } else {
                    formattedString = "";
                }
            }
        }

        return formattedString;
    }

    /**
     * Example: "5551234" becomes "555123-4" and then "555-123-4".
     */
    public static String formatPhoneDashes(String input) {
        String formattedString = input;
        int strLen = input.length();
        String separator = "-";

        // From six characters on, hyphens go at index 6 and then index 3 of the input.
        if (strLen >= 6) {
            // AAA-BBB-CC
            if (strLen > 6 && input.charAt(6) != '-') {
                formattedString = input.substring(0, 6) + separator + input.substring(6);
            }
            // Inserted after the later hyphen so the earlier index is still correct.
            if (input.charAt(3) != '-') {
                formattedString = formattedString.substring(0, 3) + separator + formattedString.substring(3);
            }
        } else {
            if (strLen >= 3) {
                // AAA-BBB
                if (strLen > 3 && input.charAt(3) != '-') {
                    formattedString = input.substring(0, 3) + separator + input.substring(3);
                }
            } else {
                // Fewer than three characters give empty text.
                formattedString = "";
            }
        }

        return formattedString;
    }

    public static String formatDaysFromNowIso(int addDays) {
        Calendar cal = Calendar.getInstance();
        // Adds calendar days to now, so the time of day stays the same; the pattern matches the
        // one parseIsoDateTime reads.
        cal.add(Calendar.DATE, addDays);
        Date daysAheadDate = cal.getTime();
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return dateFormat.format(daysAheadDate);
    }

    public static String stripCountryPrefix(String shortPhone) {
        if(shortPhone!=null) {
            // contains matches the code anywhere in the text, not only at its start, and then
            // drops the first 2 characters.
            if (shortPhone.contains(TelekardiaEnums.CountryCode.US.getCountryCode())) {
                shortPhone = shortPhone.substring(2);
            } else {
                if (shortPhone.contains(TelekardiaEnums.CountryCode.SA.getCountryCode())) {
                    shortPhone = shortPhone.substring(4);
                } else {
                    // With no known code, anything longer than 10 characters keeps only its last
                    // 10.
                    if (shortPhone.length() > 10) {
                        shortPhone = shortPhone.substring(shortPhone.length() - 10);
                    }
                }
            }
        }
        return shortPhone;
    }

    public static boolean isValidPhoneLength10(String phone) {
        boolean isValid = false;
        // Pattern.matches needs the whole string to match, so only text made entirely of letters
        // is turned away before the length check.
        if(!Pattern.matches("[a-zA-Z]+", phone)) {
            if(phone.length() == 10) {
                isValid = true;
            }
        }
        return isValid;
    }

    public static boolean isValidPhone(String phone, TelekardiaEnums.CountryCode countryCodeForPhone) {
        boolean isValid = false;
        if(!Pattern.matches("[a-zA-Z]+", phone)) {
            // SA numbers need exactly 9 characters, all others 10; countryCodeForPhone must not be
            // null.
            if(countryCodeForPhone.equals(TelekardiaEnums.CountryCode.SA)){
                if(phone.length() == 9) {
                    isValid = true;
                }
            } else {
                if(phone.length() == 10) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    public static String toJson(Object object) {
        // A new Gson per call; its default settings leave null fields out of the JSON.
        Gson GSON = new Gson();
        return GSON.toJson(object);
    }

    public static String joinWithSeparator(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> it = list.iterator();
        // The separator goes only between elements: [a, b, c] with ", " gives "a, b, c", and an
        // empty list gives empty text.
        while (it.hasNext()) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static void disableTextSelection(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the copy and paste action mode from starting at all.
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) { }
        });
        // Turning off long clicks and selectability closes the remaining ways to start a
        // selection.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
    }

    public static float dpToPx(float valueInDp, DisplayMetrics metrics) {
        return toPixels(valueInDp, metrics);
    }

    public static float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the density scale: at 420 dpi it is 2.625, so 16 dp gives 42 px.
        return valueInDp * (metrics.densityDpi / 160f);
    }

    public static void requestExactAlarmPermission(Context context) {
        // Only on API 31 and later, and only when exact alarms are not yet allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms(context)) {
            try {
                // Started from the application context, which has no task, hence
                // FLAG_ACTIVITY_NEW_TASK.
                context.getApplicationContext().startActivity(
                        new Intent().setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                        .addCategory("android.intent.category.DEFAULT")
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                // A device without that settings screen makes startActivity throw; the exception
                // is only logged.
                Logger2.error(e);
            }
        }
    }

    // Resolves the string in the system language, then restores the app configuration
    public static String getEnglishString(int resourceId) {
        Resources resources = AppointmentManager.getInstance().getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale savedLocale = configuration.locale;
        // conf is the same Configuration object as configuration, so setting its locale changes
        // the app's resources too, which is why the saved locale is put back below.
        Configuration conf = AppointmentManager.getInstance().getContext().getResources().getConfiguration();
        // Only the language of the system locale is kept, so strings come from the base language's
        // resources rather than a regional variant.
        Locale locale = new Locale(Resources.getSystem().getConfiguration().locale.getLanguage());
        conf.locale = locale;
        DisplayMetrics metrics = new DisplayMetrics();
        // A separate Resources over the same assets resolves the string under conf; the empty
        // DisplayMetrics matters only for dimension values, not strings.
        Resources englishResources = new Resources(AppointmentManager.getInstance().getContext().getAssets(), metrics, conf);
        String resourceText = englishResources.getString(resourceId);
        // The saved locale is restored and pushed back through updateConfiguration so later
        // lookups use the app's language again.
        configuration.locale = savedLocale;
        resources.updateConfiguration(configuration, null);
        return resourceText;
    }

    public static String generateId32() {
        StringBuilder builder = new StringBuilder();
        // A random UUID without hyphens has exactly 32 hex characters, so the loop normally runs
        // once.
        while (builder.length() < 32) {
            builder.append(randomUuid());
            builder = new StringBuilder(builder.toString().replace("-", ""));
        }
        // Version 4 UUIDs carry fixed version and variant digits, so not all 32 characters are
        // random.
        return builder.length() == 32 ? builder.toString() : builder.substring(0, 32);
    }

    private static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static boolean canScheduleExactAlarms2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Same answer as canScheduleExactAlarms(Context) when the service exists, but this one
            // calls it without a null check.
            return getAlarmManager(context).canScheduleExactAlarms();
        } else {
            return true;
        }
    }

    /**
     * Each group bundles the permissions to request with the title, explanation and
     * denied-explanation strings shown for it.
     */
    public enum PermissionGroup {

        CALENDER(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, R.string.calendar_permission_title, R.string.calendar_permission_description, R.string.calendar_permission_denied_description),
        /**
         * The download permission depends on the API level and is fixed when the enum class
         * initialises.
         */
        DOWNLOAD(getDownloadPermissions(), R.string.download_permission_title, R.string.download_permission_description, R.string.download_permission_denied_description);

        private final String[] requestedAppPermissions;
        int permission_request_title;
        int permission_request_description;
        int permission_request_denied_description;

        PermissionGroup(String[] requestedAppPermissions, int permission_request_title, int permission_request_description, int permission_request_denied_description) {
            this.requestedAppPermissions = requestedAppPermissions;
            this.permission_request_title = permission_request_title;
            this.permission_request_description = permission_request_description;
            this.permission_request_denied_description = permission_request_denied_description;
        }

        private static String[] getDownloadPermissions() {
            // From API 33 the media read permission is requested instead of storage write access.
            String downloadPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            return new String[]{downloadPermission};
        }

        public String[] getRequestedPermissions() {
            // Returns the stored array itself, so callers share it.
            return requestedAppPermissions;
        }

        public int getDeniedDescriptionRes() {
            return permission_request_denied_description;
        }
    }

    /**
     * The device_type stored with a recording: the 6L device tells its six-lead and single-lead
     * recordings apart.
     */
    public static String resolveDeviceType(device.DeviceType deviceType, device.LeadsConfig leadsConfig) {
        switch (deviceType) {
            case TRIANGLE:
                // The six-lead device is split by its lead configuration; any configuration other
                // than SIX is stored as single-lead.
                return leadsConfig == device.LeadsConfig.SIX ? "triangle_six" : "triangle_single";
            case CARD:
                return "kardia_card";
            case KDM:
                return "kardia_mobile";
            default:
                return deviceType.getTypeName();
        }
    }

    /**
     * A recording's date in its own time zone, for notifications; empty when the date is unknown.
     */
    public static String logDateInfo(long dateRecorded, long timezoneOffset) {
        if (dateRecorded == Long.MIN_VALUE) {
            return "";
        }
        // The offset is cast to int before use, so it must fit in an int; the medium date-time
        // style follows the default locale.
        return app.util2.DateTimeUtil.dateTimeWithOffset(dateRecorded, (int) timezoneOffset)
                .toString(org.joda.time.format.DateTimeFormat.mediumDateTime());
    }

    /** The AAC bit rate of uploaded voice notes, in bits per second. */
    public static int getEncodeBitrate() {
        return 64000;
    }

    /** Hands the app's writable database to these helpers. */
    public interface AppUtilsProvider {
        /**
         * Looked up through EntryPointAccessors, so this static class can reach the database
         * without injection.
         */
        androidx.sqlite.db.SupportSQLiteDatabase getWritableDatabase();
    }

    private static androidx.sqlite.db.SupportSQLiteDatabase ecgDatabase() {
        // Resolved from the application's Hilt component on each call; every database helper below
        // goes through it.
        return dagger.hilt.android.EntryPointAccessors.fromApplication(
                AliveECGApp.getAppContext().getApplicationContext(), AppUtilsProvider.class).getWritableDatabase();
    }

    /** The ECG recording that belongs to the event row, or null. */
    public static com.evdabex.aliveecg.EcgRecord getRecordByEventId(long eventRowId) {
        // The id is bound as an argument rather than spliced into the SQL; only the first matching
        // row is read.
        try (Cursor c = ecgDatabase().query("SELECT * FROM ecg WHERE event_row_id = ?", new Object[]{eventRowId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            com.evdabex.aliveecg.EcgRecord record = new com.evdabex.aliveecg.EcgRecord();
            // Reads the row into a fresh record, unlike the fromCursor factory used by the lookups
            // below.
            record.readFromCursor(c);
            return record;
        }
    }

    /** The ECG recording with this uuid, or null. */
    public static com.evdabex.aliveecg.EcgRecord findEcgRecord(String uuid) {
        try (Cursor c = ecgDatabase().query("SELECT * FROM ecg WHERE uuid = ?", new Object[]{uuid})) {
            // Only the first row is read; the cursor closes when the method returns.
            return c.moveToFirst() ? com.evdabex.aliveecg.EcgRecord.fromCursor(c) : null;
        }
    }

    /** The ECG recording with this row id, or null. */
    public static com.evdabex.aliveecg.EcgRecord getEcgRecord(long rowId) {
        try (Cursor c = ecgDatabase().query("SELECT * FROM ecg WHERE _id = ?", new Object[]{rowId})) {
            return c.moveToFirst() ? com.evdabex.aliveecg.EcgRecord.fromCursor(c) : null;
        }
    }

    /** Stores whether the recording is shown inverted, and marks it changed for the next sync. */
    public static void saveInversion(long rowId, boolean inverted, Context context) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("inverted", inverted ? 1 : 0);
        // ecg_dirty and last_mod_time mark the row for the next sync; CONFLICT_NONE adds no
        // conflict clause.
        values.put("ecg_dirty", 1);
        values.put("last_mod_time", System.currentTimeMillis());
        ecgDatabase().update("ecg", android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values, "_id = ?",
                new Object[]{rowId});
    }

    /** The event with this row id, or null. */
    public static com.evdabex.data.models.Event getEvent(long rowId) {
        try (Cursor c = ecgDatabase().query("SELECT * FROM events WHERE _id = ?", new Object[]{rowId})) {
            return c.moveToFirst() ? app.data.CursorParser.parseEvent(c) : null;
        }
    }

    /** Deletes the event with this public id and the recordings that belong to it. */
    public static void deleteEventByPublicId(String publicId) {
        androidx.sqlite.db.SupportSQLiteDatabase db = ecgDatabase();
        // Recordings go first because the subquery finds their event by public id, which would
        // match nothing once the event row is deleted.
        db.delete("ecg", "event_row_id IN (SELECT _id FROM events WHERE ev_public_id = ?)", new Object[]{publicId});
        db.delete("events", "ev_public_id = ?", new Object[]{publicId});
    }

    public static void deleteRecordingByPublicId(String publicId) {
        // server_id holds the recording's public id.
        ecgDatabase().delete("ecg", "server_id = ?", new Object[]{publicId});
    }

    /** Marks the event and its recording deleted and changed, for the next sync to send; whether any row was marked. */
    public static boolean deleteEventRecord(long eventRowId, long recordRowId) {
        app.database.wrapper.AliveDaoFacade dao = app.audio2.AudioFileUtils.repository();
        long now = System.currentTimeMillis();
        // Both updates run, since + evaluates both sides; the result is true when either changed a
        // row.
        return dao.updateEcgSync(1, 1, 0, now, recordRowId) + dao.updateEventSync(1, 1, 0, now, eventRowId) > 0;
    }

    /** Whether any row was deleted. */
    public static boolean deleteEventAndRecord(long eventRowId, long recordRowId) {
        androidx.sqlite.db.SupportSQLiteDatabase db = ecgDatabase();
        // Both deletes run whatever the first returns; true when either removed a row.
        return db.delete("ecg", "_id = ?", new Object[]{recordRowId})
                + db.delete("events", "_id = ?", new Object[]{eventRowId}) > 0;
    }

    /** A plain request for the URL; the web app's client adds the session's headers. */
    public static okhttp3.Request createRequest(String url) {
        return new okhttp3.Request.Builder().url(url).build();
    }

    /** Hex MD5 of the file's bytes. */
    public static String md5(java.io.File file) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KiB chunks until read returns -1 at the end of the file.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte prints as two lower-case hex digits, giving 32 characters for the
                // 16-byte digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only fits the checked exception into
            // the IOException signature.
            throw new java.io.IOException(e);
        }
    }

    /**
     * The interceptors every web client of the app runs first: they name the app, its platform
     * and the device to the server in the User-Agent header.
     */
    public static List<okhttp3.Interceptor> getNetworkInterceptors(Context context) {
        // The User-Agent text is built once per call and reused by the interceptor for every
        // request.
        final String userAgent = com.evdabex.sync.ServerUrls.userAgent(
                context.getString(com.evdabex.aliveecg.StringResources.userAgentName));
        List<okhttp3.Interceptor> interceptors = new ArrayList<>();
        // header() replaces any User-Agent the request already carried.
        interceptors.add(chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()));
        return interceptors;
    }

    /**
     * The server that accounts use when no regional server applies: the one that the host running
     * the app names in its "app_server" system property, else the tier's own.
     */
    public static String getDefaultServer() {
        // A system property takes precedence over the build's choice.
        if (System.getProperty("app_server") != null) {
            return System.getProperty("app_server");
        }
        // Otherwise builds with beta features get the staging host, all others the fixed
        // production host.
        return com.evdabex.aliveecg.LoggingConfig.betaFeaturesEnabled
                ? com.evdabex.sync.ServerUrls.getStagingHost() : "web.heartmonitor.example";
    }
}
