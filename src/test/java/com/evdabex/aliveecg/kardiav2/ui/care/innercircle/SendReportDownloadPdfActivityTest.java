package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.sharing.PdfPageReader;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.attrs.ViewIds;
import pdf.PdfViewerFragment;

/** A member generates a summary report of the last days from the history tab and sees its PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class, shadows = PdfPageReader.class)
public class SendReportDownloadPdfActivityTest {

    @Test
    public void generatedReportOpensAsPdf() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        // A recording of two days ago that the server holds.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String recorded = utc.format(new Date(System.currentTimeMillis() - 2 * 86_400_000L));
        DiaryJob.server("POST", "/api/v1/sync", "{\"recordings_changes\":[{\"public_id\":\"rec-1\",\"recorded_at\":\"" + recorded
                + "\",\"avg_heart_rate\":64}]}");
        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(3);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }
        main.findViewById(ViewIds.generateReportView).performClick();
        SendReportActivity send = RecordedEkgs.open(SendReportActivity.class, main);
        Screens.pickDate(send.findViewById(R.id.et5_DatePickerLayout), LocalDate.now().minusDays(6));
        RecordedEkgs.idle(1);
        Screens.pickDate(send.findViewById(R.id.et5_DatePickerLayout_End), LocalDate.now());
        RecordedEkgs.idle(1);
        Screens.tap(send.findViewById(R.id.btn_ShareReport));
        RecordedEkgs.idle(6);

        SendReportDownloadPdfActivity report = RecordedEkgs.open(SendReportDownloadPdfActivity.class, send);
        PdfViewerFragment viewer = (PdfViewerFragment) report.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, ((ViewGroup) ((ViewGroup) viewer.requireView()).getChildAt(0)).getChildCount()); // its one page
        File pdf = new File(new File(report.getCacheDir(), "exported"), viewer.requireArguments().getString("EXTRA_PDF_FILE"));
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-"));
        assertTrue(content.contains("EKG " + recorded + " UTC, heart rate 64"));
    }

    /** A basic user's report screen offers a plan or the sample report; turned, it offers them again, and its answers still work. */
    @Test
    public void basicUsersOfferOutlastsTurningTheScreen() throws Exception {
        DiaryJob.signIn();
        MainActivity main = RecordedEkgs.openMain();
        main.selectNavItem(ResourceIds.dz);
        RecordedEkgs.idle(3);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }
        main.findViewById(ViewIds.generateReportView).performClick();
        ActivityController<SendReportActivity> send = Robolectric.buildActivity(SendReportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecordedEkgs.idle(3);
        send.recreate();
        RecordedEkgs.idle(3);
        Screens.tap(Screens.shownDialog().findViewById(ResourceIds.avatarThumbImage));
        assertTrue(send.get().isFinishing());
    }

    @Test
    public void turningTheScreenKeepsOneReportViewer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendReportDownloadPdfActivity.class)
                .putExtra("EXTRA_PDF_FILE", "report.pdf");
        ActivityController<SendReportDownloadPdfActivity> screen = Robolectric.buildActivity(SendReportDownloadPdfActivity.class, intent).setup();
        screen.recreate();
        // One back press leaves the report.
        assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
