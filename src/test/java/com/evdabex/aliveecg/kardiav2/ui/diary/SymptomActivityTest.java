package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.data.models.Symptoms;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diary's symptom screen: a new entry opens the add form; an existing one opens read-only, then its editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class SymptomActivityTest {

    private static NavController navOf(SymptomActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.symptomNavHostFragment)).getNavController();
    }

    @Test
    public void newSymptomOpensTheAddForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymptomActivity.class);
        SymptomActivity activity = Robolectric.buildActivity(SymptomActivity.class, intent).setup().get();
        assertEquals(ResourceIds.WI, navOf(activity).getCurrentDestination().getId());
    }

    @Test
    public void existingSymptomIsShownThenEdited() {
        Symptoms symptom = new Symptoms("Palpitations", "after coffee", "", 2, DateTime.now());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymptomActivity.class)
                .putExtra("is_edit_mode", true)
                .putExtra("symptoms_to_edit", SymptonDiaryItem.fromSymptomsRecord(symptom));
        SymptomActivity activity = Robolectric.buildActivity(SymptomActivity.class, intent).setup().get();
        assertEquals(ResourceIds.symptomListFragment, navOf(activity).getCurrentDestination().getId());
        assertEquals("Palpitations", ((TextView) activity.findViewById(ResourceIds.symptomName)).getText().toString());

        activity.findViewById(ResourceIds.editButton).performClick();
        assertEquals(ResourceIds.symptomEditFragment, navOf(activity).getCurrentDestination().getId());
    }
}
