package com.evdabex.aliveecg.presenter.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.IdResources;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity;
import com.evdabex.aliveecg.trends.WeightChartFragment;
import com.evdabex.sync.SignedInUser;
import com.github.mikephil.charting.charts.ScatterChart;

import com.evdabex.sync.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A weight entered in the diary's weight screen is saved and opens the weight history, where it
 * is a row and a chart point; its detail, opened from the row, deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class WeightJobsTest {

    @Before
    public void signIn() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
    }

    /** Saves the weight in the diary's weight screen; the history that it opens. */
    private ActivityController<WeightHistoryActivity> saveWeight(String pounds) throws InterruptedException {
        WeightActivity entry = Robolectric.buildActivity(WeightActivity.class).setup().get();
        Settle.briefly();
        ((EditText) entry.findViewById(IdResources.wd_et)).setText(pounds);
        Screens.tap(entry.findViewById(IdResources.save_button));
        Settle.until(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(WeightHistoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WeightHistoryActivity.class, next).setup();
    }

    private WeightHistoryActivity addWeight(String pounds) throws InterruptedException {
        WeightHistoryActivity history = saveWeight(pounds).get();
        ListView rows = history.findViewById(IdResources.listViewWeightResults);
        Settle.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return history;
    }

    @Test
    public void savedWeightIsARowAndAChartPointOfTheHistory() throws InterruptedException {
        WeightHistoryActivity history = addWeight("160");
        ListView rows = history.findViewById(IdResources.listViewWeightResults);
        assertEquals(1, rows.getAdapter().getCount());
        // An unstarred row keeps its BMI flag.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(IdResources.itemWeightFlag).getVisibility());
        Fragment list = history.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        Fragment chart = list.getChildFragmentManager().findFragmentById(IdResources.weightChartFragment);
        assertTrue(chart instanceof WeightChartFragment);
        ScatterChart points = chart.requireView().findViewById(R.id.scatter_chart);
        Settle.until(() -> points.getData() != null);
        assertEquals(1, points.getData().getEntryCount());
    }

    @Test
    public void detailDeletesTheWeight() throws InterruptedException {
        WeightHistoryActivity history = addWeight("160");
        ListView rows = history.findViewById(IdResources.listViewWeightResults);
        rows.getChildAt(0).performClick();
        WeightDetailActivity detail = Robolectric.buildActivity(WeightDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        Settle.briefly();
        detail.findViewById(ResourceIds.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.messageDialogPositive).performClick();
        Settle.until(detail::isFinishing);
        assertTrue(detail.isFinishing());

        WeightHistoryActivity after = Robolectric.buildActivity(WeightHistoryActivity.class).setup().get();
        Settle.briefly();
        ListView left = after.findViewById(IdResources.listViewWeightResults);
        assertTrue(left.getAdapter() == null || left.getAdapter().getCount() == 0);
    }

    /** The history, made again (the screen turned, say), still leaves with one back press. */
    @Test
    public void historyMadeAgainLeavesWithOneBack() throws InterruptedException {
        ActivityController<WeightHistoryActivity> history = saveWeight("160");
        history.recreate();
        Settle.briefly();
        history.get().getOnBackPressedDispatcher().onBackPressed();
        Settle.briefly();
        assertTrue(history.get().isFinishing());
    }
}
