package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A recording's push opens its review: the heart-rate badge shows it, the star is kept, and a member sees the overread button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class EcgReviewActivityTest {

    @Test
    public void showsTheRecordingAndKeepsItsStar() throws Exception {
        CoreUser user = CoreUser.signIn();
        long rowId = user.recording(System.currentTimeMillis() - 60_000L, 72.4f).rowId;

        Intent push = new Intent(user.app, MainActivity.class).putExtra("launched from push", true).putExtra("ecg_rowid", rowId);
        Activity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        EcgReviewActivity review = Robolectric.buildActivity(EcgReviewActivity.class,
                CoreUser.started(main, EcgReviewActivity.class)).setup().get();
        TextView heartRate = review.findViewById(R.id.metric_badge).findViewById(R.id.value);
        CoreUser.idleUntil(() -> "72".contentEquals(heartRate.getText()));

        review.findViewById(R.id.star_button).performClick();
        CoreUser.idleUntil(() -> starred(rowId));
        assertTrue(starred(rowId));
    }

    @Test
    public void overreadButtonShowsWhenTheReviewIsPausedBeforeItsLookup() throws Exception {
        Application app = DiaryJob.signIn(); // a KardiaCare member with a cardiologist review on the stand-in
        DiaryJob.server("POST", "/api/v1/overread_partners", "{\"id\":\"partner\"}");
        DiaryJob.server("POST", "/api/v1/overread_types", "{\"public_id\":\"cardio\",\"display_name\":\"Cardiologist review\","
                + "\"price\":29,\"currency\":\"USD\",\"marketing_label\":\"cardiologist\",\"overread_partner_id\":\"partner\"}");
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"overread_type_public_ids\",\"value\":[\"cardio\"]},"
                + "{\"field\":\"plan\",\"value\":{\"kardiaCareStatus\":\"kardia_care_active\",\"overreadsEnabled\":true,"
                + "\"subscriptionEndsAt\":\"" + LocalDate.now().plusYears(1) + "\"}}]}");
        long rowId = new CoreUser().recording(System.currentTimeMillis() - 60_000L, 72.4f).rowId;
        Intent push = new Intent(app, MainActivity.class).putExtra("launched from push", true).putExtra("ecg_rowid", rowId);
        Activity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        CoreUser.idleUntil(() -> UserProfile.load().isAutoOverreadAllowed()); // the start's sync

        // The review opens and is paused at once (the tags prompt over it), before its lookup ends.
        ActivityController<EcgReviewActivity> review = Robolectric.buildActivity(EcgReviewActivity.class,
                CoreUser.started(main, EcgReviewActivity.class)).create().start().postCreate(null).resume().pause();
        Settle.briefly();
        review.resume().visible();
        View overread = review.get().findViewById(R.id.overread_button);
        CoreUser.idleUntil(() -> overread.getVisibility() == View.VISIBLE);
    }

    private static boolean starred(long rowId) {
        try (Cursor c = EventAdapter.getRepository().queryByRowIdCursor(rowId)) {
            assertEquals(true, c.moveToFirst());
            return c.getInt(c.getColumnIndexOrThrow("starred")) == 1;
        }
    }
}
