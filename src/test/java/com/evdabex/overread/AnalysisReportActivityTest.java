package com.evdabex.overread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.Settle;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.sharing.PdfPageReader;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.repository.OverreadRepository;
import pdf.PdfViewerFragment;
import storage.FileStorage;

/** A recording whose clinician review is complete opens the review's report, which the user shares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class, shadows = PdfPageReader.class)
public class AnalysisReportActivityTest {

    @Test
    public void completedReviewShowsAndSharesItsReport() throws Exception {
        DiaryJob.signIn();
        FileStorage.getReportsDir().mkdirs(); // as the sign-in screen leaves it
        // Today's recording, whose review the server's clinician has completed.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long ms = System.currentTimeMillis();
        String now = utc.format(new Date(Math.max(ms - 3_600_000L, ms - ms % 86_400_000L))); // an hour ago, or midnight in the day's first hour
        DiaryJob.server("POST", "/api/v1/sync", "{\"events_changes\":[{\"public_id\":\"event-1\",\"local_id\":\"event-1\","
                + "\"date\":\"" + now + "\",\"timezone_offset\":0}],\"recordings_changes\":[{\"public_id\":\"rec-1\","
                + "\"event_public_id\":\"event-1\",\"device_recording_id\":\"" + UUID.randomUUID() + "\",\"recorded_at\":\"" + now + "\","
                + "\"recorded_at_offset\":0,\"avg_heart_rate\":64,\"device_type\":\"kardia_mobile\",\"overread_orders\":[{\"public_id\":\"order-1\","
                + "\"overread_type_public_id\":\"cardio\",\"state\":\"complete\",\"created_at\":\"2025-01-02T09:00:00Z\","
                + "\"statement\":\"Normal sinus rhythm\"}]}]}");
        MainActivity main = RecordedEkgs.openMain();
        Settle.until(() -> !new OverreadRepository().getFinishedOrders().isEmpty()); // the start's sync
        // A mail app on the phone that takes a PDF.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_SEND, "application/pdf");
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, pdfs);
        EcgHistoryDetailActivity detail = Robolectric.buildActivity(EcgHistoryDetailActivity.class, DiaryJob.tap(main, 0)).setup().get();
        View viewReport = detail.findViewById(ResourceIds.history_side_include).findViewById(ResourceIds.cardValue);
        Settle.until(() -> viewReport.getWidth() > 0); // the completed review's card shows once the recording's review has loaded
        com.evdabex.sync.Screens.tap(viewReport); // view the report
        AnalysisReportActivity report = RecordedEkgs.open(AnalysisReportActivity.class, detail);
        RecordedEkgs.idle(2);

        PdfViewerFragment viewer = (PdfViewerFragment) report.getSupportFragmentManager().findFragmentById(ResourceIds.fragmentContainer);
        File pdf = new File(FileStorage.getReportsDir(), viewer.requireArguments().getString("EXTRA_PDF_FILE"));
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-"));
        assertTrue(content.contains("statement: Normal sinus rhythm"));
        assertEquals(1, ((ViewGroup) ((ViewGroup) viewer.requireView()).getChildAt(0)).getChildCount()); // its one page

        report.findViewById(R.id.shareButton).performClick();
        RecordedEkgs.idle(1);
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.appGrid);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = shadowOf(report).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", shared.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(pdf.getName(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
