package com.evdabex.ecg.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.NotifyInnerCircleActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A member's new recording, from its result's notify row, is sent to the caregiver chosen from the inner circle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class NotifyInnerCircleJobTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void recordingIsSentToAChosenCaregiver() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        String caregivers = "/i/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/caregivers";
        String bob = JsonParser.parseString(DiaryJob.server("POST", caregivers,
                "{\"name\":\"Bob Lee\",\"email\":\"bob@example.com\",\"reportIntervalDays\":7}")).getAsJsonObject().get("publicId").getAsString();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity result = RecordedEkgs.recordToResult();
        RecordedEkgs.save(result);
        result.getWindow().getDecorView().findViewWithTag(EkgRecordFragment.ActionType.NOTIFY_EKG).performClick();
        DiaryJob.settle();

        ActivityController<NotifyInnerCircleActivity> notifying = Robolectric.buildActivity(NotifyInnerCircleActivity.class,
                shadowOf(result).getNextStartedActivity()).setup();
        NotifyInnerCircleActivity notify = notifying.get();
        DiaryJob.settle();
        RecyclerView choices = notify.findViewById(ResourceIds.caregivers_list);
        ((CheckBox) choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.caregiverCheckBox)).setChecked(true);
        DiaryJob.settle();
        Button next = notify.findViewById(ResourceIds.primaryButton);
        assertEquals("Next", next.getText().toString());
        Screens.tap(next);
        DiaryJob.settle();
        // The screen is turned on the confirm step: it stays there.
        notify = notifying.recreate().get();
        DiaryJob.settle();
        next = notify.findViewById(ResourceIds.primaryButton);
        assertEquals("Send", next.getText().toString());
        // The confirm step shows the recording sent, not the summary report's period ("null - null").
        assertFalse(Screens.texts(notify.getWindow().getDecorView()).contains("null - null"));
        Screens.tap(next);
        DiaryJob.settle();
        assertTrue(shadowOf(notify).getResultIntent().getBooleanExtra("IS_REPORTING_SENT_FLAG", false));
        assertTrue(DiaryJob.server("GET", caregivers + "/send_recording", null).contains(bob));
    }
}
