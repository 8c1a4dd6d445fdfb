package com.evdabex.aliveecg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdabex.data.models.Event;
import com.evdabex.sync.StandInUser;
import com.google.gson.JsonObject;

import app.data.RecordingRepository;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** A signed-in user of the web API stand-in, and the recordings the recorder would have saved. */
final class CoreUser {
    final Application app = RuntimeEnvironment.getApplication();
    JsonObject account;

    /** Signs up a new user on the web API stand-in and signs in on the device, on the basic plan. */
    static CoreUser signIn() throws Exception {
        CoreUser user = new CoreUser();
        shadowOf(user.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        user.account = StandInUser.signIn(user.app, ServedAliveECGApp.web(), "ann" + System.nanoTime() + "@example.com");
        new UserProfile().load2().setConnectionJson("{\"status\":\"unknown\"}").save();
        return user;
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

    /** Runs the main looper until the condition holds (see Settle), and fails when it doesn't. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        Settle.until(condition);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
