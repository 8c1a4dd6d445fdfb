package com.evdabex.aliveecg.presenter.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.WebApp;
import com.evdabex.sync.WebAppUser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The medication home syncs the server's drugs; with no plan yet, its edit button leads to the
 * search, where a found drug gets a morning plan; saved, the plan is today's morning reminder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class MedicationJobsTest {

    @ClassRule
    public static final WebApp web = new WebApp();

    @Test
    public void drugFoundInTheSearchIsPlannedAndRemindedToday() throws Exception {
        WebAppUser.signIn(web.get(), "ann@example.com").call("POST", "/i/v2/drugs",
                "[{\"public_id\": \"drug-1\", \"name\": \"Aspirin\", \"dosage_form\": \"tablet\"},"
                        + " {\"public_id\": \"drug-2\", \"name\": \"Warfarin\", \"dosage_form\": \"tablet\"}]");
        ActivityController<MedicationHomeActivity> home = Robolectric.buildActivity(MedicationHomeActivity.class).setup();
        View empty = home.get().findViewById(ResourceIds.emptyStateId);
        Settle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(home.get().findViewById(ResourceIds.dateTextId).isShown());

        home.get().findViewById(ResourceIds.editButtonId).performClick();
        EditMedicationsActivity edit = Robolectric.buildActivity(EditMedicationsActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        Settle.until(() -> edit.findViewById(ResourceIds.searchEdit) != null);
        ((EditText) edit.findViewById(ResourceIds.searchEdit)).setText("asp");
        RecyclerView results = edit.findViewById(ResourceIds.resultsList);
        Settle.until(() -> {
            results.measure(0, 0);
            results.layout(0, 0, 1000, 2000);
            return results.getChildCount() > 0;
        });
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Settle.until(() -> edit.findViewById(ResourceIds.morning_check) != null);
        ((CompoundButton) edit.findViewById(ResourceIds.morning_check)).setChecked(true);
        shadowOf(edit).clickMenuItem(ResourceIds.action_save);
        Settle.until(edit::isFinishing);

        home.pause().resume();
        Settle.until(() -> home.get().findViewById(ResourceIds.drugName) != null);
        assertEquals("Aspirin", ((TextView) home.get().findViewById(ResourceIds.drugName)).getText().toString());
        assertTrue(home.get().findViewById(ResourceIds.plansContainerId).isShown());
        assertFalse(home.get().findViewById(ResourceIds.editButtonId).isShown());
    }
}
