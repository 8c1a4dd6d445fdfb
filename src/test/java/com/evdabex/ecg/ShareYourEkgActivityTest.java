package com.evdabex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.sharing.PdfDocumentWriter;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.ecg.record.RecordedEkgs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import storage.FileStorage;

/** A recording shared with a doctor from its detail screen: its PDF report goes to the share chooser. */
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
        share.binding.actionButton.performClick();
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
}
