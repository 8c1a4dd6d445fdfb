package com.evdabex.aliveecg.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.sync.OfflineRecording;
import com.evdabex.sync.SignedInUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import storage.FileStorage;

/**
 * A recording's PDF report, once written, is announced by the save service and opened for viewing
 * by the recording's screen, and printing hands it to the print framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class, shadows = PrintSpooler.class)
public class SavePdfServiceTest {

    @Test
    public void savedReportIsOpenedForViewingAndPrinted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        EcgRecord record = OfflineRecording.save();
        EcgHistoryDetailActivity screen = Robolectric.buildActivity(EcgHistoryDetailActivity.class,
                new Intent(app, EcgHistoryDetailActivity.class).putExtra("rowid", record.rowId)).setup().get();
        // The report as the PDF task writes it (its drawing needs the native analysis engine).
        File report = new File(FileStorage.getReportsDir(), "ecg-report-clear.pdf");
        report.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj "
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes());
        }

        // The intent the PDF task hands on for a download: the service, with the file.
        Intent saved = new Intent(screen, SavePdfService.class).putExtra("PASS_FILE_IN_EXTRA", true)
                .putExtra("INTENT_IS_SERVICE", true).putExtra("FIL_KEY", report);
        Robolectric.buildService(SavePdfService.class, saved).create().get().onHandleIntent(saved);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith(report.getName()));

        PrintActivity printing = Robolectric.buildActivity(PrintActivity.class,
                new Intent(app, PrintActivity.class).putExtra("FIL_KEY", report)).setup().get();
        for (int i = 0; i < 50 && !printing.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(printing.isFinishing());
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(PrintSpooler.printed.toPath()));
    }
}
