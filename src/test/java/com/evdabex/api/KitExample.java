package com.evdabex.api;

import android.app.Application;

import com.evdabex.aliveecg.ServedAliveECGApp;

import io.reactivex.exceptions.CompositeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;

/**
 * The recording kit as an app that uses it calls it (README, "The recording kit for other apps"):
 * on a host whose server setting names the web API stand-in, the app signs its member in (a member
 * of a team), initializes the kit with the member's token and prints what comes back. The kit's
 * start asks its licence server, whose stand-in always refuses, so the example stops there.
 * Run with `mvn -B -q surefire:test -Dtest=KitExample` after the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class KitExample {

    @Test
    public void startTheKit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Throwable refusal = KitCaller.initialize(app, KitCaller.signIn(app, "dr.lee@example.com"));
        Throwable first = refusal instanceof CompositeException ? ((CompositeException) refusal).getExceptions().get(0) : refusal;
        System.out.println("The kit's start: " + (refusal == null ? "complete" : "refused, " + first
                + (first instanceof HttpException ? " " + ((HttpException) first).response().errorBody().string() : "")));
    }
}
