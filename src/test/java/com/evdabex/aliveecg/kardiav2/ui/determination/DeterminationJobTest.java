package com.evdabex.aliveecg.kardiav2.ui.determination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.data.models.UserSettings;
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The determination options, as an EKG without a full analysis opens them: each option opens its
 * details, whose legend button opens the determinations' info screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class DeterminationJobTest {

    @Test
    public void anOptionOpensItsDetailsAndTheirLegend() throws Exception {
        DeterminationActivity options = options();
        String texts = Screens.texts(options.getWindow().getDecorView()); // the host layout's button belongs to no screen of it
        assertFalse(texts, texts.contains("Enter manually"));
        options.findViewById(ResourceIds.bradycardia_text).performClick();
        Intent details = shadowOf(options).getNextStartedActivity();
        assertEquals(DeterminationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(DeterminationDetailsActivity.DetailsScreen.BRADYCARDIA.ordinal(), details.getIntExtra("details_screen_index", -1));
        assertTrue(options.isFinishing());

        DeterminationDetailsActivity shown = Robolectric.buildActivity(DeterminationDetailsActivity.class, details).setup().get();
        shown.findViewById(R.id.ekg_legend_btn).performClick();
        assertEquals(com.evdabex.ecg.record.determination.DeterminationActivity.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void possibleAtrialFibrillationDetailsShowTheirAnswers() throws Exception {
        DeterminationActivity options = options();
        options.findViewById(ResourceIds.possible_afib_text).performClick();
        DeterminationDetailsActivity shown = Robolectric.buildActivity(DeterminationDetailsActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
        DiaryJob.settle();
        String texts = Screens.texts(shown.getWindow().getDecorView()); // its answers are the strings possible_atrial_fibrillation_ans1 to 3
        assertTrue(texts, texts.contains(shown.getString(R.string.possible_atrial_fibrillation_ans3)));
        assertEquals("", Screens.placeholders(shown.getWindow().getDecorView()));
    }

    @Test
    public void aMemberWhoKeepsTheFirstAlgorithmSeesItsOptions() throws Exception {
        // A member with the second algorithm unlocked (lock status 2) who chose the first one in the settings.
        DiaryJob.signIn();
        DiaryJob.member();
        UserProfile profile = new UserProfile().load2();
        profile.aiv2 = true;
        profile.save();
        UserProfile.saveAlgorithmSettings(new UserSettings(1, "algorithm", "KAIv1", null, null, null, null, null, false));
        DeterminationActivity options = Robolectric.buildActivity(DeterminationActivity.class).setup().get();
        DiaryJob.settle();
        // The first algorithm's options, not the locked screen that offers an EKG to unlock the second.
        assertNotNull(options.findViewById(ResourceIds.possible_afib_text));
        assertNull(options.findViewById(ResourceIds.start_ekg_button));
    }

    /** The determination options screen, for a signed-in member. */
    private static DeterminationActivity options() throws Exception {
        Application app = DiaryJob.signIn();
        DeterminationActivity options = Robolectric.buildActivity(DeterminationActivity.class, new Intent(app, DeterminationActivity.class)).setup().get();
        DiaryJob.settle();
        return options;
    }
}
