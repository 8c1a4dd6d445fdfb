package com.evdabex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evdabex.aliveecg.EcgReviewActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.sharing.PdfDocumentWriter;
import com.evdabex.aliveecg.sharing.SavePdfService;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;
import com.evdabex.sync.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import storage.FileStorage;

/**
 * A recording shared with a doctor from its detail screen: its PDF report goes to the share chooser;
 * shared from its review as a password-protected PDF, the report with its trace goes to the save service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class, shadows = PdfDocumentWriter.class)
public class ShareYourEkgActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void sharedRecordingHandsOnItsPdfReport() throws Exception {
        DiaryJob.signIn();
        FileStorage.getReportsDir().mkdirs(); // as the sign-in screen leaves it
        // A VA member, offered sharing with a doctor.
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"plan\",\"value\":{\"isVAUser\":true}}]}");
        EcgHistoryDetailActivity detail = RecordedEkgs.recordAndOpen(folder.newFile("ecg.txt"));
        RecordedEkgs.tapOption(detail, R.string.shareWithYourDoctor);
        ShareYourEkgActivity share = RecordedEkgs.open(ShareYourEkgActivity.class, detail);
        Screens.tap(share.binding.actionButton);
        RecordedEkgs.idle(1);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.negativeButton).performClick(); // no password
        Intent chooser = null;
        for (int i = 0; i < 30 && chooser == null; i++) {
            RecordedEkgs.idle(1);
            chooser = shadowOf(share).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File report = new File(FileStorage.getReportsDir(), stream.getLastPathSegment());
        String pdf = new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("/Count 2")); // the trace's page after the summary
        assertTrue(pdf.contains("(Ann Lee) Tj"));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Heartline ECG - "));
    }

    /** Shares the review's report as a PDF with a password; true when its trace draws the 1 mV spike as a 10 mm step. */
    private static boolean sharesTheSpikeAtTenMm(EcgReviewActivity review) throws Exception {
        review.findViewById(ResourceIds.share_button).performClick();
        RecordedEkgs.idle(1);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (review.getString(R.string.shareOptionPdf).equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
        RecordedEkgs.idle(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(ResourceIds.passwordInput)).setText("Tulip-42");
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.exportButton).performClick();
        Intent saved = null;
        for (int i = 0; i < 30 && saved == null; i++) {
            RecordedEkgs.idle(1);
            for (Intent next = shadowOf(review).getNextStartedService(); next != null; next = shadowOf(review).getNextStartedService()) {
                if (next.getComponent().getClassName().equals(SavePdfService.class.getName())) saved = next;
            }
        }

        try (PDDocument pdf = PDDocument.load((File) saved.getSerializableExtra("FIL_KEY"), "Tulip-42")) {
            assertTrue(pdf.isEncrypted());
            assertEquals(2, pdf.getNumberOfPages());
            String trace = new String(pdf.getPage(1).getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The recording's 1 mV spike: a step of the trace 10 mm high, at 10 mm a millivolt.
            return Pattern.compile("([\\d.]+) ([\\d.]+) m ([\\d.]+) ([\\d.]+) l S").matcher(trace).results().anyMatch(line ->
                    Double.parseDouble(line.group(3)) > Double.parseDouble(line.group(1))
                            && Math.abs(Double.parseDouble(line.group(4)) - Double.parseDouble(line.group(2)) - 28.35) < 0.05);
        }
    }

    @Test
    public void reviewSharesThePasswordProtectedPdfWithTheTrace() throws Exception {
        DiaryJob.signIn();
        FileStorage.getReportsDir().mkdirs(); // as the sign-in screen leaves it
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        ConsumerEkgActivity result = RecordedEkgs.recordToResult();
        View strip = result.findViewById(ResourceIds.ecgStrip);
        strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
        RecordedEkgs.idle(1);
        assertTrue(strip.getHeight() > 0 && strip.getGlobalVisibleRect(new Rect())); // the trace a user taps, scrolled into view
        strip.performClick();
        EcgReviewActivity review = RecordedEkgs.open(EcgReviewActivity.class, result);
        assertTrue(sharesTheSpikeAtTenMm(review)); // the enhanced signal, as the review opens
        review.findViewById(ResourceIds.filter_button).performClick(); // the original signal, filtered for the report
        RecordedEkgs.idle(1);
        assertTrue(sharesTheSpikeAtTenMm(review));
    }
}
