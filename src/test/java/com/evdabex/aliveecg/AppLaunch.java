package com.evdabex.aliveecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.MainActivityTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app started with an intent, as a launcher, a link or a notification starts it. */
public final class AppLaunch {

    /** Opens the splash screen with the intent and returns the main screen that it hands on to. */
    public static MainActivity toMain(Intent launch) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        MainActivityTest.answerPlayServicesNotice();
        return main;
    }

    /** The app's process, now running in the background; raising its importance brings it to the foreground. */
    public static ActivityManager.RunningAppProcessInfo inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        return process;
    }

    /** The class names of the screens that the screen has opened. */
    public static List<String> opened(Activity screen) {
        List<String> opened = new ArrayList<>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            opened.add(next.getComponent().getClassName());
        }
        return opened;
    }
}
