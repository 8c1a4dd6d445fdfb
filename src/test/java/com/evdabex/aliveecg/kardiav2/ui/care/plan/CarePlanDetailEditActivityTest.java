package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.CarePlanTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util2.CarePlanFormats;

/** A saved care plan task opens in detail mode under its type's title; the action button closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class CarePlanDetailEditActivityTest {

    @Test
    public void savedTaskOpensItsDetailsAndTheActionCloses() {
        CarePlanTask task = CarePlanFormats.createTask(251);
        task.setStartAt("2026-12-01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarePlanDetailEditActivity.class);
        intent.putExtra("care_plan_details", AliveECGApp.getGson().toJson(task));
        intent.putExtra("care_plan_detail_mode", true);
        CarePlanDetailEditActivity activity = Robolectric.buildActivity(CarePlanDetailEditActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.carePlanNavHost);
        assertEquals(ResourceIds.carePlanDetailsDestination, host.getNavController().getCurrentDestination().getId());

        // 251 is a weight task, as CarePlanTask and CarePlanFormats code it.
        TextView title = activity.findViewById(ResourceIds.carePlanDetailTitle);
        assertEquals(activity.getString(StringResources.carePlanWeight), title.getText().toString());

        Button action = activity.findViewById(ResourceIds.carePlanDetailActionButton);
        assertEquals(activity.getString(StringResources.carePlanDetailModeAction), action.getText().toString());
        action.performClick();
        assertTrue(activity.isFinishing());
    }
}
