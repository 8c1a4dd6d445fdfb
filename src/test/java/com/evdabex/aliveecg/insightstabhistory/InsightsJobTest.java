package com.evdabex.aliveecg.insightstabhistory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A member with the insights feature opens the history tab's Insights and sees their recordings counted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class InsightsJobTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void insightsCountTheMonthsRecordings() throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"ekg_and_bp_insights\":true}},"
                + "{\"field\":\"plan\",\"value\":{\"kardiaCareStatus\":\"kardia_care_active\",\"subscriptionEndsAt\":\"" + LocalDate.now().plusYears(1) + "\"}}]}");
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        RecordedEkgs.save(RecordedEkgs.recordToResult());

        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(2);
        TabLayout tabs = main.findViewById(R.id.insightTabLayout);
        tabs.getTabAt(1).select();
        RecordedEkgs.idle(3);

        TextView monthTrend = main.findViewById(ResourceIds.statRowOne).findViewById(ResourceIds.labelThree);
        assertEquals(main.getString(R.string.comparison_last_month_message, "1"), monthTrend.getText().toString());
        BarChart byMonth = main.findViewById(ResourceIds.barChartDaily);
        BarEntry thisMonth = byMonth.getData().getDataSetByIndex(0).getEntryForIndex(2);
        assertArrayEquals(new float[] {0, 0, 0, 1}, thisMonth.getYVals(), 0); // one unanalysed (grey) EKG
        assertFalse(Screens.texts(byMonth.getRootView()).matches("(?s).*(Remindercard|last months).*"));
    }
}
