package com.evdabex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Waits on the main looper and reads what a screen shows, for the job tests. */
public final class Screens {

    /** Runs the main looper until the supplier gives a value other than null or false. */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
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

    /** The shown texts under a view that spell out their own view's id (a layout's placeholder), one a line. */
    public static String placeholders(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && view.getId() > 0xffffff && ((TextView) view).getText().toString().equalsIgnoreCase(
                    view.getResources().getResourceEntryName(view.getId()).replaceAll("([A-Z])", " $1").replace('_', ' '))) {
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
