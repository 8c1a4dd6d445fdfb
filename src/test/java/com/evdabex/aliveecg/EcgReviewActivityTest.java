package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.evdabex.aliveecg.kardiav2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A recording's push opens its review: the heart-rate badge shows it, and the star is kept. */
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

    private static boolean starred(long rowId) {
        try (Cursor c = EventAdapter.getRepository().queryByRowIdCursor(rowId)) {
            assertEquals(true, c.moveToFirst());
            return c.getInt(c.getColumnIndexOrThrow("starred")) == 1;
        }
    }
}
