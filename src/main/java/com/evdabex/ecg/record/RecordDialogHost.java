package com.evdabex.ecg.record;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EvdaBexKit;
import com.evdabex.api.FilterType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import app.webapp.WebAppService;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Base for the record dialogs and PDF helpers that the kit hands out; it keeps the context they
 * run in.
 */
public abstract class RecordDialogHost {
    protected final Context context;

    public RecordDialogHost(Context context) {
        this.context = context;
    }

    /** Told on the main thread when a PDF report has been written, or why it could not be. */
    public interface Callback {
        void onPdfCreated(File pdf);

        void onPdfFailed(Throwable error);
    }

    /** The paper a report is laid out on; null follows the paper-size setting. */
    public enum RecordOption { LETTER, A4 }

    /** The trace a report prints; null follows the filter the recording was made with. */
    public enum RecordOptionExtra { ORIGINAL, ENHANCED }

    /**
     * Export button of the password dialog: writes the report to pdf, encrypted with the typed
     * password when there is one.
     */
    public static void saveRecord(RecordDialogHost host, EditText passwordInput, EvdaBexEcg ecg, Callback callback, File pdf,
                                  String firstName, RecordOption paperSize, String lastName, String reference, String notes,
                                  List beats, List averageBeat, List intervals, boolean markPvc, boolean hideName,
                                  RecordOptionExtra trace, DialogInterface dialog, int which) {
        String password = passwordInput.getText().toString();
        dialog.dismiss();
        host.writeReport(ecg, callback, pdf, firstName, paperSize, lastName, reference, notes, beats, averageBeat,
                intervals, markPvc, hideName, trace, TextUtils.isEmpty(password) ? null : password);
    }

    /** Continue button of the password dialog: drops any password and writes the report unencrypted. */
    public static void deleteRecord(RecordDialogHost host, EvdaBexEcg ecg, Callback callback, File pdf,
                                    String firstName, RecordOption paperSize, String lastName, String reference, String notes,
                                    List beats, List averageBeat, List intervals, boolean markPvc, boolean hideName,
                                    RecordOptionExtra trace, DialogInterface dialog, int which) {
        dialog.dismiss();
        host.writeReport(ecg, callback, pdf, firstName, paperSize, lastName, reference, notes, beats, averageBeat,
                intervals, markPvc, hideName, trace, null);
    }

    private void writeReport(EvdaBexEcg ecg, Callback callback, File pdf, String firstName, RecordOption paperSize,
                             String lastName, String reference, String notes, List beats, List averageBeat,
                             List intervals, boolean markPvc, boolean hideName, RecordOptionExtra trace,
                             String password) {
        boolean enhanced = trace != null ? trace == RecordOptionExtra.ENHANCED
                : ecg.getRecordingConfiguration().getFilterType() == FilterType.ENHANCED;
        ReportData.PaperSize paper = paperSize != null ? ReportData.PaperSize.valueOf(paperSize.name())
                : PdfReportExporter.settingPaperSize();
        EvdaBexEcg.EcgEvaluation evaluation = ecg.getEcgEvaluation();
        Float heartRate = evaluation != null ? evaluation.getAverageHeartRate() : null;
        ReportData report = new ReportData("EvdaBexKit " + EvdaBexKit.getVersion(), ecg.getUuid(), enhanced,
                new DateTime(ecg.getRecordedAtMs(), DateTimeZone.forOffsetMillis(ecg.getTimezoneOffset())),
                new ReportData.RecordingInfo(firstName, lastName, Long.MIN_VALUE, null), paper,
                "images/evdabex_logo_pdf.png", heartRate != null ? heartRate : 0f,
                evaluation != null ? evaluation.getDetermination() : null,
                ecg.getRecordingConfiguration().getMaxDurationSeconds() * 1000L, null, notes, reference,
                evaluation != null && evaluation.isInverted(), null, beats, averageBeat, intervals, markPvc, hideName,
                Locale.getDefault().getLanguage());
        Completable.fromAction(() -> {
                    File clearPdf = password == null ? pdf : new File(pdf.getParentFile(), "clear-" + pdf.getName());
                    new EcgPdfReportBuilder(context, clearPdf, report,
                            evaluation != null ? evaluation.getKardiaAiVersion() : null, true,
                            !TextUtils.isEmpty(notes)).generatePdf();
                    if (password != null) {
                        encrypt(clearPdf, pdf, password);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> callback.onPdfCreated(pdf), callback::onPdfFailed);
    }

    private static void encrypt(File clearPdf, File pdf, String password) throws Exception {
        try {
            MultipartBody.Part passwordPart = MultipartBody.Part.createFormData("password", password);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", pdf.getName(),
                    RequestBody.create(MediaType.parse("application/pdf"), clearPdf));
            ResponseBody body = WebAppService.getInstance().kardiaService()
                    .encryptPdfDoc("RestController.autoAuthtoken", passwordPart, filePart).blockingGet();
            try (InputStream input = body.byteStream(); OutputStream output = Files.newOutputStream(pdf.toPath())) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            }
        } finally {
            clearPdf.delete();
        }
    }
}
