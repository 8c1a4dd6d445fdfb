package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.attrs.DrawableIds;

/** An existing reminder opens on its summary, and Edit leads to the edit form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class BasicReminderActivityTest {

    @Test
    public void existingReminderShowsItsSummaryThenEdits() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicReminderActivity.class);
        intent.putExtra(BasicReminderActivity.ModifyReminderKey, true);
        intent.putExtra("local_reminder", "EKG");
        intent.putExtra("key_title", "EKG reminder");
        intent.putExtra("key_icon", DrawableIds.ekgReminderIcon);
        intent.putExtra("key_time", "9:00 AM");
        intent.putExtra("key_days", "Mon, Wed");
        BasicReminderActivity activity = Robolectric.buildActivity(BasicReminderActivity.class, intent).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.navHostFragment)).getNavController();
        assertEquals(R.id.basicReminderDestination, nav.getCurrentDestination().getId());
        assertEquals("EKG reminder", ((TextView) activity.findViewById(ResourceIds.reminderTitle)).getText().toString());

        activity.findViewById(ResourceIds.editButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.basicReminderEditDestination, nav.getCurrentDestination().getId());
    }
}
