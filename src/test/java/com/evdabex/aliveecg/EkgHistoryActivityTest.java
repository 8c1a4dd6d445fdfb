package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.UUID;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.data.models.Event;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.overread.AnalysisReportActivity;
import com.evdabex.sync.Screens;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The history a clinician-review push opens lists the recordings newest first, each not yet uploaded saying so; a tap opens one; a pull brings in what the server holds, and a voice note's share opens its player. */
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
        CoreUser.idleUntil(() -> list.getAdapter().getCount() >= 2 && list.getListChildCount() >= 1);

        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((Event) list.getAdapter().getItem(0)).getDate() > ((Event) list.getAdapter().getItem(1)).getDate());
        View firstRow = list.getListChildAt(0);
        // The recordings are kept on the phone and not yet uploaded: the row says so.
        assertTrue(Screens.texts(firstRow).contains("\nNot uploaded yet. Its analysis shows once it syncs.\n"));
        // Its star marks it: the icon turns from the empty star's colour to the filled one's.
        ImageView star = firstRow.findViewById(R.id.star_icon);
        int unstarred = ((GradientDrawable) star.getDrawable()).getColor().getDefaultColor();
        Screens.tap(firstRow.findViewById(R.id.star_toggle));
        assertNotEquals(unstarred, ((GradientDrawable) star.getDrawable()).getColor().getDefaultColor());
        firstRow.findViewById(R.id.row_tap_area).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(EcgHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getLongExtra("rowid", -1));
    }

    @Test
    public void pullToRefreshListsWhatAnotherDeviceSynced() throws Exception {
        CoreUser user = CoreUser.signIn();
        user.recording(System.currentTimeMillis() - 3_600_000L, 72f);
        EkgHistoryActivity history = Robolectric.buildActivity(EkgHistoryActivity.class).setup().get();
        StickyListHeadersListView list = history.findViewById(R.id.eventList);
        SwipeRefreshLayout pull = history.findViewById(R.id.swipeRefresh);
        CoreUser.idleUntil(() -> list.getListChildCount() == 1 && !pull.isRefreshing());

        new OkHttpClient().newCall(new Request.Builder().url(ServedAliveECGApp.web().getUrl() + "/api/v1/sync")
                .header("Authorization", user.account.get("auth_token").getAsString())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"events_changes\":[{\"public_id\":\"tablet-1\",\"local_id\":\"tablet-1\","
                        + "\"date\":\"2025-01-02 08:30:00\",\"timezone_offset\":0,\"note\":\"From the tablet\"}],\"recordings_changes\":[{\"public_id\":\"rec-1\","
                        + "\"event_public_id\":\"tablet-1\",\"device_recording_id\":\"" + UUID.randomUUID() + "\",\"recorded_at\":\"2025-01-02 08:30:00\","
                        + "\"recorded_at_offset\":0,\"avg_heart_rate\":64,\"device_type\":\"kardia_mobile\",\"has_audio_file\":true,\"overread_orders\":[]}]}")).build()).execute().close();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        CoreUser.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("From the tablet", ((Event) list.getAdapter().getItem(1)).getNote());
        // Its voice note is shared from its row, scrolled to: the share button opens the voice player.
        list.setSelection(1);
        Screens.tap(Screens.await(() -> Screens.first(list, v -> v.getId() == R.id.share_button && v.isShown())));
        CoreUser.idleUntil(() -> history.findViewById(R.id.playButton) != null);
        assertTrue(history.findViewById(R.id.playButton).isShown());
    }

    @Test
    public void aReviewPushWithItsOrderOpensTheReportOnceAcrossARotation() throws Exception {
        CoreUser user = CoreUser.signIn();
        Intent push = new Intent(user.app, MainActivity.class).putExtra("useCase", "clinicianReviewComplete")
                .putExtra("order_public_id", "order-1");
        Activity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        ActivityController<EkgHistoryActivity> history = Robolectric.buildActivity(EkgHistoryActivity.class,
                CoreUser.started(main, EkgHistoryActivity.class)).setup();
        assertEquals("order-1", CoreUser.started(history.get(), AnalysisReportActivity.class).getStringExtra("order_public_id"));

        // Turning the phone neither opens the report again nor stacks a second list over the first.
        history.recreate();
        assertNull(shadowOf(history.get()).getNextStartedActivity());
        assertEquals(1, history.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
