package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.data.models.Event;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The history a clinician-review push opens lists the recordings newest first; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class EkgHistoryActivityTest {

    @Test
    public void listsRecordingsNewestFirstAndOpensTheTappedOne() throws Exception {
        CoreUser user = CoreUser.signIn();
        long now = System.currentTimeMillis();
        user.recording(now - 2 * 86_400_000L, 61f);
        long newest = user.recording(now - 3_600_000L, 72f).rowId;

        Intent push = new Intent(user.app, MainActivity.class).putExtra("useCase", "clinicianReviewComplete");
        Activity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        EkgHistoryActivity history = Robolectric.buildActivity(EkgHistoryActivity.class,
                CoreUser.started(main, EkgHistoryActivity.class)).setup().get();
        StickyListHeadersListView list = history.findViewById(R.id.eventList);
        CoreUser.idleUntil(() -> list.getListChildCount() >= 2);

        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((Event) list.getAdapter().getItem(0)).getDate() > ((Event) list.getAdapter().getItem(1)).getDate());
        View firstRow = list.getListChildAt(0);
        firstRow.findViewById(R.id.row_tap_area).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(EcgHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getLongExtra("rowid", -1));
    }
}
