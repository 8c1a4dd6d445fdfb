package com.evdabex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Waits on the main looper and reads what a screen shows, for the job tests. */
public final class Screens {

    /** Runs the main looper until the supplier gives a value other than null or false. */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T t = what.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen that the activity starts, built from that intent and brought up. */
    public static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        Intent intent = await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            return next;
        });
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of the shown text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The view itself or the first view inside it that matches, or null. */
    public static View first(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a view as a user can: one that is shown, enabled, has a size, and shows words (or a field's hint), a check box or an image,
     *  itself or inside it, once scrolled into view as far as its scrolling parents go, that no other view covers and no dialog of its
     *  screen lies over. */
    public static void tap(View view) {
        scrollTo(view);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect()) || first(view, v -> v.isShown()
                && (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null) || v instanceof CompoundButton
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null)) == null) {
            throw new AssertionError("a user can't see what to tap: " + view);
        }
        if (!view.isEnabled()) {
            throw new AssertionError("a user's tap on a disabled control does nothing: " + view);
        }
        // A user waits for a dialog of its screen (a progress dialog, say) to go before tapping.
        for (int i = 0; i < 400 && dialogOver(view) != null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            LockSupport.parkNanos(25_000_000);
        }
        Dialog dialog = dialogOver(view);
        if (dialog != null) {
            throw new AssertionError("a dialog lies over the screen (" + dialog + ": " + texts(dialog.getWindow().getDecorView()).replace('\n', ' ') + "), so a user's tap can't reach " + view);
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        View target = touched(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
        if (target != null && !inside(target, view) && !inside(view, target)) {
            throw new AssertionError("a user's tap on " + view + " goes to " + target + ", which covers it");
        }
        view.performClick();
    }

    /** Scrolls the view into view, as far as its scrolling parents go, as a user does before reading or tapping it. */
    public static void scrollTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
    }

    /** The view's top in its window, in pixels. */
    public static int y(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The dialog shown last, while it shows, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown dialog that lies over the view's screen, or null. */
    public static Dialog dialogOver(View view) {
        Dialog dialog = shownDialog();
        return dialog != null && activity(dialog.getContext()) == activity(view.getContext())
                && view.getRootView() != dialog.getWindow().getDecorView() ? dialog : null;
    }

    /** The dialog that shows the text, once it shows. */
    public static Dialog shownDialog(String text) throws InterruptedException {
        return await(() -> shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains(text) ? shownDialog() : null);
    }

    /** The activity that a context stands for, or null. */
    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Whether a view is the other or lies inside it. */
    private static boolean inside(View view, View other) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == other) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at a point of the view's own coordinates, as Android hands it down the tree: the children
     *  in drawing order, the highest Z first, each that is shown and holds the point; then the view itself if it takes taps. */
    private static View touched(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean customOrder;
            try {
                Method ordered = ViewGroup.class.getDeclaredMethod("isChildrenDrawingOrderEnabled");
                ordered.setAccessible(true);
                customOrder = (Boolean) ordered.invoke(group);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(customOrder ? group.getChildDrawingOrder(i) : i));
            }
            children.sort(Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = children.get(i);
                float[] point = {x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop()};
                if (!child.getMatrix().isIdentity()) {
                    Matrix inverse = new Matrix();
                    child.getMatrix().invert(inverse);
                    inverse.mapPoints(point);
                }
                if (child.getVisibility() == View.VISIBLE && point[0] >= 0 && point[1] >= 0 && point[0] < child.getWidth() && point[1] < child.getHeight()) {
                    View target = touched(child, point[0], point[1]);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Picks a date in the date picker that the tapped field opens, and confirms it. */
    public static void pickDate(View field, LocalDate date) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A field typed into as a user does: tapped, then filled. */
    public static void type(View field, String text) {
        tap(field);
        ((EditText) field).setText(text);
    }

    /** A finger's tap on a row of a list that takes the taps on its rows itself: a touch down and up at the row's middle, handed to the list. */
    public static void touchRow(ViewGroup list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The row that shows a text: the nearest view up from its shown text view (not a field) that takes clicks, or null. */
    public static View row(View view, String text) {
        View shown = first(view, v -> v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.contentEquals(((TextView) v).getText()));
        while (shown != null && !shown.hasOnClickListeners()) {
            shown = (View) shown.getParent();
        }
        return shown;
    }

    private static final Set<String> ROLE = Set.of(("button btn text title subtitle label message msg format view id hint header heading value "
            + "default description desc body cta check box item row card option link icon txt tv lbl dialog container layout placeholder verbiage detail field").split(" "));
    private static Set<String> spelledStrings;

    /** A resource name or text as words: "saveButton_id" as "save button id". */
    private static String words(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').replaceAll("\\s+", " ").trim().toLowerCase();
    }

    /** The app's strings whose value spells out their own name with a role word, or as initials ("Save button label", "F a"). */
    private static Set<String> spelledStrings(View view) {
        if (spelledStrings == null) {
            spelledStrings = new HashSet<>();
            for (Field field : com.evdabex.aliveecg.R.string.class.getFields()) {
                try {
                    String name = words(field.getName());
                    String value = words(view.getResources().getString(field.getInt(null)).replaceAll("[:%].*", ""));
                    List<String> parts = Arrays.asList(name.split(" "));
                    if ((value.equals(name) || value.equals(name + " id")) && (parts.stream().anyMatch(ROLE::contains)
                            || parts.size() > 1 && parts.stream().allMatch(w -> w.length() <= 2))) {
                        spelledStrings.add(value);
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // a string that the resources don't hold names nothing shown
                }
            }
        }
        return spelledStrings;
    }

    /**
     * The shown texts under a view that spell out their own view's id (a layout's placeholder) or a string's own
     * name (a string's placeholder value, such as "Save button label" or "Pulse format: 69"), one a line.
     */
    public static String placeholders(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (view instanceof TextView && (view.getId() > 0xffffff && text.equalsIgnoreCase(
                    view.getResources().getResourceEntryName(view.getId()).replaceAll("([A-Z])", " $1").replace('_', ' '))
                    || !text.isEmpty() && spelledStrings(view).contains(words(text.replaceAll("[:%].*", ""))))) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(placeholders(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
