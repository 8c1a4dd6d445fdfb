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
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.AddCaregiverActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.CaregiverDetailsActivity;
import com.evdabex.aliveecg.kardiav2.ui.care.innercircle.SendReportActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.InnerCircleLearnMoreActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.ServerUrls;
import app.webapp.WebAppService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.io.UncheckedIOException;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A member's inner circle, opened from the profile tab: caregivers are added and seen, and it is explained. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class InnerCircleActivityTest {

    private ActivityController<InnerCircleActivity> innerCircle;

    @Before
    public void openInnerCircle() throws Exception {
        MainActivity main = ProfileUser.startOnTab(true, ResourceIds.fz).get();
        main.findViewById(R.id.profileInnerCircleRow).performClick();
        innerCircle = Robolectric.buildActivity(InnerCircleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DiaryJob.settle();
    }

    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        Screens.tap(from.findViewById(view));
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Bob, a weekly EKG caregiver, filled in on the add screen up to its last step, which submits him. */
    private AddCaregiverActivity addBobUpToSubmit() throws InterruptedException {
        AddCaregiverActivity add = open(innerCircle.get(), R.id.addCaregiverButton, AddCaregiverActivity.class);
        ((EditText) add.findViewById(ResourceIds.caregiverNameInput)).setText("Bob Lee");
        ((EditText) add.findViewById(ResourceIds.caregiverEmailInput)).setText("bob@example.com");
        Screens.tap(add.findViewById(ResourceIds.addCaregiverNext));
        DiaryJob.settle();
        ((RadioButton) add.findViewById(R.id.cadenceWeekly)).setChecked(true);
        Screens.tap(add.findViewById(ResourceIds.addCaregiverNext));
        DiaryJob.settle();
        ((CheckBox) add.findViewById(ResourceIds.ekgCheckBox)).setChecked(true);
        Screens.tap(add.findViewById(ResourceIds.addCaregiverNext));
        DiaryJob.settle();
        return add;
    }

    @Test
    public void caregiverNotAddedOfflineShowsAnError() throws Exception {
        AddCaregiverActivity add = addBobUpToSubmit();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("app_server", "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort());
            WebAppService.getInstance().reinstallWebServices(ServerUrls.getApiV1Url());
        }
        Screens.tap(add.findViewById(ResourceIds.addCaregiverNext));
        DiaryJob.settle();
        assertTrue(add.isFinishing());
        shadowOf(innerCircle.get()).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        DiaryJob.settle();
        String shown = Screens.texts(innerCircle.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Couldn't save") && !shown.contains("Report sent."));
    }

    @Test
    public void addedCaregiverIsListedAndOpens() throws Exception {
        AddCaregiverActivity add = addBobUpToSubmit();
        Screens.tap(add.findViewById(ResourceIds.addCaregiverNext));
        DiaryJob.settle();
        assertTrue(add.isFinishing());

        innerCircle.pause().resume();
        DiaryJob.settle();
        View row = ((RecyclerView) innerCircle.get().findViewById(R.id.caregiverRecycler)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob Lee", ((TextView) row.findViewById(ResourceIds.caregiverName)).getText().toString());
        Screens.tap(row);
        CaregiverDetailsActivity details = Robolectric.buildActivity(CaregiverDetailsActivity.class,
                shadowOf(innerCircle.get()).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((TextView) details.findViewById(ResourceIds.detailsEmail)).getText().toString());
        // Not yet shared: the pending state and the one data type chosen.
        assertEquals("Bob Lee\nbob@example.com\nWeekly\nSharing is pending\nData shared\nEKG\nEdit\n",
                Screens.texts(details.findViewById(android.R.id.content)));
    }

    @Test
    public void reportIsSentToAChosenCaregiver() throws Exception {
        String caregivers = caregivers();
        String bob = JsonParser.parseString(DiaryJob.server("POST", caregivers,
                "{\"name\":\"Bob Lee\",\"email\":\"bob@example.com\",\"reportIntervalDays\":7}")).getAsJsonObject().get("publicId").getAsString();
        Screens.tap(innerCircle.get().findViewById(R.id.sendReportButton));
        ActivityController<SendReportActivity> sending = Robolectric.buildActivity(SendReportActivity.class,
                shadowOf(innerCircle.get()).getNextStartedActivity()).setup();
        SendReportActivity report = sending.get();
        DiaryJob.settle();
        Screens.pickDate(report.findViewById(R.id.et5_DatePickerLayout), new LocalDate(2026, 12, 1));
        DiaryJob.settle();
        Screens.pickDate(report.findViewById(R.id.et5_DatePickerLayout_End), new LocalDate(2026, 12, 10));
        DiaryJob.settle();
        Screens.tap(report.findViewById(ResourceIds.nextButton));
        DiaryJob.settle();
        RecyclerView choices = report.findViewById(ResourceIds.caregivers_list);
        Screens.tap(report.findViewById(ResourceIds.nextButton)); // none chosen yet
        DiaryJob.settle();
        // The listed caregiver, the row that adds one, and the ask to choose: no word of an empty inner circle.
        String choose = Screens.texts(choices.getRootView());
        assertTrue(choose, choose.contains("Bob Lee") && choose.contains("Add a caregiver\n") && !choose.contains("no caregivers"));
        ((CheckBox) choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.caregiverCheckBox)).setChecked(true);
        Screens.tap(report.findViewById(ResourceIds.nextButton));
        DiaryJob.settle();
        // The screen is turned on the confirmation step: it stays there.
        report = sending.recreate().get();
        DiaryJob.settle();
        assertEquals("Send", ((TextView) report.findViewById(ResourceIds.nextButton)).getText().toString());
        Screens.tap(report.findViewById(ResourceIds.nextButton));
        DiaryJob.settle();
        assertTrue(shadowOf(report).getResultIntent().getBooleanExtra("IS_REPORT_SENT_FLAG", false));
        assertTrue(DiaryJob.server("GET", caregivers + "/send_report", null).contains(bob));
    }

    /** Bob, a monthly EKG caregiver on file, in the edit form: his row, then Edit on his details. */
    private CaregiverDetailsActivity editBob() throws Exception {
        DiaryJob.server("POST", caregivers(), "{\"clientId\":\"bob-1\",\"name\":\"Bob Lee\",\"email\":\"bob@example.com\",\"reportIntervalDays\":30,\"shareFields\":\"EKG\"}");
        innerCircle.pause().resume();
        DiaryJob.settle();
        Screens.tap(((RecyclerView) innerCircle.get().findViewById(R.id.caregiverRecycler)).findViewHolderForAdapterPosition(0).itemView);
        CaregiverDetailsActivity details = Screens.open(CaregiverDetailsActivity.class, innerCircle.get());
        Screens.tap(details.findViewById(ResourceIds.editButton));
        DiaryJob.settle();
        return details;
    }

    private static String caregivers() {
        return "/i/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/caregivers";
    }

    /** The one caregiver that the stand-in holds, once the app has put him (the app sends his time offset). */
    private static JsonObject bobAtServer() throws InterruptedException {
        return Screens.await(() -> {
            try {
                JsonArray held = JsonParser.parseString(DiaryJob.server("GET", caregivers(), null)).getAsJsonArray();
                return held.size() == 1 && held.get(0).getAsJsonObject().has("timeOffset") ? held.get(0).getAsJsonObject() : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Test
    public void caregiversReportIntervalIsChanged() throws Exception {
        CaregiverDetailsActivity details = editBob();
        Screens.tap(details.findViewById(ResourceIds.editWeeklyRadio));
        Screens.tap(details.findViewById(ResourceIds.editSaveButton));
        DiaryJob.settle();
        assertTrue(details.isFinishing());
        assertEquals(7, bobAtServer().get("reportIntervalDays").getAsInt());
    }

    @Test
    public void monthlyCaregiverOpensCheckedAndStaysMonthly() throws Exception {
        CaregiverDetailsActivity details = editBob();
        RadioButton monthly = details.findViewById(ResourceIds.editDailyRadio);
        assertTrue(monthly.isChecked());
        Screens.tap(details.findViewById(ResourceIds.editWeeklyRadio));
        Screens.tap(monthly);
        Screens.tap(details.findViewById(ResourceIds.editSaveButton));
        DiaryJob.settle();
        assertTrue(details.isFinishing());
        assertEquals(30, bobAtServer().get("reportIntervalDays").getAsInt());
    }

    @Test
    public void caregiverIsRemoved() throws Exception {
        CaregiverDetailsActivity details = editBob();
        Screens.tap(details.findViewById(ResourceIds.editDeleteButton));
        Screens.tap(Screens.row(Screens.shownDialog("Remove this caregiver?").getWindow().getDecorView(), "Remove"));
        DiaryJob.settle();
        assertTrue(details.isFinishing());
        assertTrue(bobAtServer().has("deletedAt"));
    }

    @Test
    public void learnMorePagesOnToDone() throws Exception {
        InnerCircleLearnMoreActivity learnMore = open(innerCircle.get(), R.id.learnMoreButton, InnerCircleLearnMoreActivity.class);
        for (int page = 1; page < 3; page++) {
            learnMore.findViewById(app.attrs.ViewIds.nextTextView).performClick();
            DiaryJob.settle();
        }
        learnMore.findViewById(app.attrs.ViewIds.doneTextView).performClick();
        assertTrue(learnMore.isFinishing());
    }
}
