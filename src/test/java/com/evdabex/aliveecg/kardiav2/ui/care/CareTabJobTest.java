package com.evdabex.aliveecg.kardiav2.ui.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.careplan.ui.CarePlanAddSheet;
import app.careplan.ui.CarePlanListFragment;

/** A member's care tab: the care plan page, which the member enables and then adds tasks from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class CareTabJobTest {

    @Test
    public void memberEnablesTheCarePlanAndOpensItsAddSheet() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        MainActivity main = DiaryJob.startMain().get();
        main.selectNavItem(ResourceIds.Uy);
        DiaryJob.settle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        Fragment plan = host.getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0);
        assertTrue(plan instanceof CarePlanListFragment);
        RecyclerView rows = plan.requireView().findViewById(ResourceIds.carePlanRecyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());

        Screens.tap(DiaryJob.row(rows, 1).findViewById(ResourceIds.learnMoreButton));
        assertTrue(AppPreferencesActivity.isCarePlanLearnMore(RuntimeEnvironment.getApplication()));
        assertEquals(3, rows.getAdapter().getItemCount());

        Screens.tap(DiaryJob.row(rows, 2).findViewById(ResourceIds.addTaskButton));
        DiaryJob.settle();
        assertTrue(plan.getChildFragmentManager().getFragments().get(0) instanceof CarePlanAddSheet);
    }
}
