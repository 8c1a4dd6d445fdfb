package com.evdabex.aliveecg.trends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.WeightItem;
import com.evdabex.sync.SignedInUser;
import com.github.mikephil.charting.charts.ScatterChart;

import app.repository.BpRepository;
import app.repository.WeightRepository;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.evdabex.sync.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Trends shows the EKG data and a heart-rate chart; the picker puts the weight and the blood
 * pressure charts in their place, and a longer range reloads them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TrendsActivityTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        UserProfile profile = new UserProfile().load2();
        profile.height = 170f;
        profile.save();
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 0, "", DateTime.now(), "manual"));
        WeightItem weight = new WeightItem();
        weight.setClientUuid("weight-1");
        weight.setHeight(170f);
        weight.setWeight(72f);
        weight.setRecordedAt(DateTime.now(DateTimeZone.UTC).withMillisOfSecond(0).toString().replace(".000", ""));
        WeightRepository.getInstance(app).saveItem(weight).blockingSubscribe();
    }

    private static void pick(TrendsActivity trends, int picker, int row) throws InterruptedException {
        Screens.tap(trends.findViewById(picker));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView charts = popup.getContentView().findViewById(ResourceIds.chartPickerList);
        charts.measure(0, 0);
        charts.layout(0, 0, 1000, 2000);
        charts.getChildAt(row).performClick();
        Settle.briefly();
    }

    private static int points(TrendFragment chart, int id) {
        return ((ScatterChart) chart.requireView().findViewById(id)).getData().getEntryCount();
    }

    @Test
    public void pickedChartsShowTheRangesReadings() throws InterruptedException {
        TrendsActivity trends = Robolectric.buildActivity(TrendsActivity.class).setup().get();
        Settle.briefly();
        assertTrue(trends.getSupportFragmentManager().findFragmentById(ResourceIds.ekgFragment) instanceof EkgDataFragment);

        pick(trends, ResourceIds.primaryPicker, 3);
        pick(trends, ResourceIds.comparisonPicker, 1);
        TrendFragment primary = (TrendFragment) trends.getSupportFragmentManager().findFragmentById(ResourceIds.primaryChartContainer);
        TrendFragment comparison = (TrendFragment) trends.getSupportFragmentManager().findFragmentById(ResourceIds.comparisonChartContainer);
        assertEquals(1, points(primary, R.id.scatter_chart));
        // The reading's systolic and diastolic points.
        assertEquals(2, points(comparison, ResourceIds.bpChart));

        String week = ((TextView) trends.findViewById(ResourceIds.rangeLabel)).getText().toString();
        Screens.tap(trends.findViewById(ResourceIds.monthButton));
        Settle.briefly();
        assertNotEquals(week, ((TextView) trends.findViewById(ResourceIds.rangeLabel)).getText().toString());
        assertEquals(1, points(primary, R.id.scatter_chart));
        assertEquals(2, points(comparison, ResourceIds.bpChart));
    }

    @Test
    public void aDaysAveragePulseLeavesOutReadingsWithoutPulse() throws InterruptedException {
        BpRepository.getInstance(app).writeDb(new BpDatabaseItem(128, 84, 70, "", DateTime.now(), "manual"));
        TrendsActivity trends = Robolectric.buildActivity(TrendsActivity.class).setup().get();
        Settle.briefly();
        pick(trends, ResourceIds.comparisonPicker, 1);
        TrendFragment bp = (TrendFragment) trends.getSupportFragmentManager().findFragmentById(ResourceIds.comparisonChartContainer);
        // The day's pulse point is 70, not (70 + 0) / 2.
        assertEquals(70f, ((ScatterChart) bp.requireView().findViewById(ResourceIds.bpChart)).getData().getYMin(), 0.01f);
    }
}
