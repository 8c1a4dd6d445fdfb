package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.Screens;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util2.CarePlanFormats;

/** Picking a care plan type in the add sheet opens the editor for a new task of that type, with that type's fields, that its close icon closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class CarePlanAddActivityTest {

    @Test
    public void pickedTypeOpensTheEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarePlanAddActivity.class)
                .putExtra("care_plan_details", new Gson().toJson(CarePlanFormats.createTask(252)));
        CarePlanAddActivity activity = Robolectric.buildActivity(CarePlanAddActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.carePlanAddEditor) instanceof CarePlanEditFragment);
        // An EKG task has no medication or dose, and no error shows before any input.
        String shown = Screens.texts(activity.findViewById(android.R.id.content));
        for (int id : new int[]{R.id.medicationRowNameLabel, R.id.medErrorText, R.id.quantityRowNameLabel, R.id.quantityErrorText}) {
            assertFalse(shown, shown.contains(((TextView) activity.findViewById(id)).getText()));
        }
        // The add screen's close icon shows, and closes the screen.
        Screens.tap(activity.findViewById(R.id.closeIcon));
        assertTrue(activity.isFinishing());
    }
}
