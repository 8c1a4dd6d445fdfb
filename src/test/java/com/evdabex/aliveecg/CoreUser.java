package com.evdabex.aliveecg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdabex.data.models.Event;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SignedInUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.data.RecordingRepository;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.web.WebAppStandIn;

/** A signed-in user with a complete profile, and the recordings the recorder would have saved. */
final class CoreUser {
    final Application app = RuntimeEnvironment.getApplication();

    static CoreUser signIn() {
        return signIn("ann@example.com");
    }

    static CoreUser signIn(String email) {
        CoreUser user = new CoreUser();
        shadowOf(user.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SignedInUser.signIn(user.app, email);
        UserProfile profile = new UserProfile().load2();
        profile.email = email;
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.userType = 1;
        profile.setConnectionJson("{\"status\":\"unknown\"}").save();
        return user;
    }

    /** Signs up a new account at the web API stand-in, then signs in with it; returns its token. */
    static String signInAt(WebAppStandIn web) throws IOException {
        String email = UUID.randomUUID() + "@example.com";
        JsonObject account;
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/users")
                .post(new FormBody.Builder().add("email", email).add("password", "secret").build()).build()).execute()) {
            account = JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
        signIn(email);
        AccountHelper.findAccount(RuntimeEnvironment.getApplication()).saveAuthToken(account.get("auth_token").getAsString());
        UserProfile profile = new UserProfile().load2();
        profile.publicId = account.get("public_id").getAsString();
        profile.save();
        return account.get("auth_token").getAsString();
    }

    /** Saves an event and its recording through the recording repository, as the recorder does. */
    EcgRecord recording(long date, float heartRate) {
        RecordingRepository repository = RecordingRepository.getInstance(app);
        Event event = new Event();
        event.setDate(date);
        event.setLocalId(UUID.randomUUID().toString());
        event = repository.saveEventSync(event);
        EcgRecord record = new EcgRecord();
        record.uuid = UUID.randomUUID().toString();
        record.dateRecorded = date;
        record.heartRate = heartRate;
        record.deviceType = "kardia_mobile";
        record.eventRowId = event.getId();
        return repository.saveRecordAsync(record).blockingGet();
    }

    /** The intent for {@code cls} among those the activity has started. */
    static Intent started(Activity activity, Class<? extends Activity> cls) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Runs the main looper until the condition holds, letting background loads finish. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
