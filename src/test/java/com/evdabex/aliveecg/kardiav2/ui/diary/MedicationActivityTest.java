package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The diary's medication screen opens on the add form for a new entry, and on the view of an
 * existing one, whose edit button opens its editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class MedicationActivityTest {

    @Test
    public void newMedicationOpensTheAddForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicationActivity.class);
        MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.medicationNavHost);
        assertEquals(ResourceIds.medicationAddDestination, host.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void existingMedicationOpensItsViewAndTheEditButtonItsEditor() {
        // As DiaryAdapter opens a medication row.
        DrugLog log = new DrugLog(new Drug("Aspirin", null), "with food", 2f, "mg", new DateTime(2024, 3, 5, 8, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicationActivity.class);
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("medication_to_edit", MedicationDiaryItem.fromDrugLog(log));
        intent.putExtra("SELECTED_DATE", log.getRecordedDateTime().getMillis());
        MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.medicationNavHost);
        assertEquals(ResourceIds.medicationEditDestination, host.getNavController().getCurrentDestination().getId());
        TextView name = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.tK);
        assertEquals("Aspirin", name.getText().toString());

        host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.ri).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceIds.jx, host.getNavController().getCurrentDestination().getId());
        TextView drugField = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(ResourceIds.drugInput);
        assertEquals("Aspirin", drugField.getText().toString());
    }
}
