package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.AddCaregiverActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.CaregiverDetailsActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.InnerCircleLearnMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A member's inner circle, opened from the profile tab: caregivers are added and seen, and it is explained. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class InnerCircleActivityTest {

    private ActivityController<InnerCircleActivity> innerCircle;

    @Before
    public void openInnerCircle() throws InterruptedException {
        ProfileUser.signIn(true);
        MainActivity main = ProfileUser.startOnTab(ResourceIds.fz).get();
        main.findViewById(R.id.profileInnerCircleRow).performClick();
        innerCircle = Robolectric.buildActivity(InnerCircleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ProfileUser.settle();
    }

    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void addedCaregiverIsListedAndOpens() throws InterruptedException {
        AddCaregiverActivity add = open(innerCircle.get(), R.id.addCaregiverButton, AddCaregiverActivity.class);
        ((EditText) add.findViewById(ResourceIds.caregiverNameInput)).setText("Bob Lee");
        ((EditText) add.findViewById(ResourceIds.caregiverEmailInput)).setText("bob@example.com");
        add.findViewById(ResourceIds.addCaregiverNext).performClick();
        ProfileUser.settle();
        ((RadioButton) add.findViewById(R.id.cadenceWeekly)).setChecked(true);
        add.findViewById(ResourceIds.addCaregiverNext).performClick();
        ProfileUser.settle();
        ((CheckBox) add.findViewById(ResourceIds.ekgCheckBox)).setChecked(true);
        add.findViewById(ResourceIds.addCaregiverNext).performClick();
        ProfileUser.settle();
        add.findViewById(ResourceIds.addCaregiverNext).performClick();
        ProfileUser.settle();
        assertTrue(add.isFinishing());

        innerCircle.pause().resume();
        ProfileUser.settle();
        View row = ((RecyclerView) innerCircle.get().findViewById(R.id.caregiverRecycler)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob Lee", ((TextView) row.findViewById(ResourceIds.caregiverName)).getText().toString());
        row.performClick();
        CaregiverDetailsActivity details = Robolectric.buildActivity(CaregiverDetailsActivity.class,
                shadowOf(innerCircle.get()).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((TextView) details.findViewById(ResourceIds.detailsEmail)).getText().toString());
    }

    @Test
    public void learnMorePagesOnToDone() throws InterruptedException {
        InnerCircleLearnMoreActivity learnMore = open(innerCircle.get(), R.id.learnMoreButton, InnerCircleLearnMoreActivity.class);
        for (int page = 1; page < 3; page++) {
            learnMore.findViewById(app.attrs.ViewIds.nextTextView).performClick();
            ProfileUser.settle();
        }
        learnMore.findViewById(app.attrs.ViewIds.doneTextView).performClick();
        assertTrue(learnMore.isFinishing());
    }
}
