/*
 * Builds the PDF report for one ECG record. buildReport gathers record, event and preference data
 * into a ReportData. generate passes that data, with the note and snapshot flag, to
 * EcgPdfReportBuilder, and sets a final flag from the device language. The paper-size preference
 * is read again for each report, and generate lets the builder's exceptions propagate.
 */
package com.evdabex.ecg.record;

import app.util2.DateTimeUtil;

import android.content.Context;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.data.models.Event;

import java.io.File;
import java.util.List;
import java.util.Locale;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DeterminationMapper;
import analytics.Gender;

/**
 * PdfReportExporter builds the PDF report for a record
 */
public class PdfReportExporter {
    public static void generate(Context context, File destinationPdf, EcgRecord ecgRecord, Event event, String note, boolean inSnapshot) throws Exception {
        String language = Locale.getDefault().getLanguage();
        EcgPdfReportBuilder pdfInputReport;
        // Only the default locale's language code is compared, so ja_JP gives "ja" and takes the
        // true branch, while en_US gives "en" and takes the false branch; the report data is built
        // the same way in both.
        if(language.equalsIgnoreCase(new Locale("ko").getLanguage()) ||
                language.equalsIgnoreCase(new Locale("zh").getLanguage()) ||
                language.equalsIgnoreCase(new Locale("ru").getLanguage()) ||
                language.equalsIgnoreCase(new Locale("ja").getLanguage())){
            pdfInputReport = new EcgPdfReportBuilder(context, destinationPdf,
                    buildReport(context, ecgRecord, event), note, inSnapshot, true);
        }else{
            pdfInputReport = new EcgPdfReportBuilder(context, destinationPdf,
                    buildReport(context, ecgRecord, event), note, inSnapshot, false);
        }
        pdfInputReport.generatePdf();
    }

    /**
     * The paper-size setting. An unset preference counts as "Letter". Any stored value other than
     * "letter", in any case, gives A4.
     */
    static ReportData.PaperSize settingPaperSize() {
        if (AppPreferencesActivity.getDefaultPrefs().getString("paper_size_2", "Letter").equalsIgnoreCase("Letter")) {
            return ReportData.PaperSize.LETTER;
        } else {
            return ReportData.PaperSize.A4;
        }
    }

    private static ReportData buildReport(Context context, EcgRecord ecgRecord, Event event) {
        String headerImageFilePath;
        if (LoggingConfig.partnerBuild) {
            headerImageFilePath = "images/ixdadex_logo.png";
        } else {
            headerImageFilePath = "images/evdabex_logo_pdf.png";
        }

        ReportData.PaperSize paperSize = settingPaperSize();

        long duration = ecgRecord.durationMs;

        // This must run before event.getTagString() is read below, so the report gets the freshly
        // built tag string.
        event.generateTagString();

        List<List<Integer>> rPeaks = null;
        List<Short> averageBeat = null;
        List<List<Integer>> indexToThreshold = null;

        // Records with the isHealthKit flag have their stored duration scaled by 1000, so 30
        // becomes 30000 before it goes into the report.
        if (ecgRecord.isHealthKit) {
            duration = duration * 1000;
        }

        // Without algorithm or classifier data, the beats, average beat and intervals stay null
        // and are passed to the report as null.
        if (ecgRecord.algorithmData != null && ecgRecord.algorithmData.getClassifierData() != null) {
            rPeaks = ecgRecord.algorithmData.getClassifierData().getBeats();
            averageBeat = ecgRecord.algorithmData.getClassifierData().getAverageBeat();
            indexToThreshold = ecgRecord.algorithmData.getClassifierData().getIntervals();
        }

        String versionName = "Kardia 5.44.1-3c4c0ce0b4";

        // Release builds get the product name, one space and the part of the version string before
        // the first hyphen; debug builds put " Debug " in place of the space. If anything throws,
        // the full string set above is kept.
        try {
            versionName = (BooleanConstants.DEBUG ? "Kardia" + " Debug " : "Kardia" + " ")
                    + "5.44.1-3c4c0ce0b4".split("-")[0];
        } catch (Exception ex) {
            // keep the full version string
        }

        // The abnormal flag is false whenever algorithmDetermination is null, and the report
        // language is the default locale's language code at the time of this call.
        return new ReportData(versionName,
                ecgRecord.uuid,
                ecgRecord.isEnhancedFilter(),
                DateTimeUtil.fromRecord(ecgRecord),
                new ReportData.RecordingInfo(ecgRecord.firstName, ecgRecord.lastName, ecgRecord.dob,
                        Gender.Companion.fromValue(ecgRecord.gender).toString()),
                paperSize,
                headerImageFilePath,
                ecgRecord.heartRate,
                context.getString(DeterminationMapper.INSTANCE.getRecordAnalysisTag(ecgRecord)),
                duration,
                event.getTagString(),
                event.getNote(),
                ecgRecord.patientId,
                ecgRecord.inverted,
                ecgRecord.appleDetermination,
                rPeaks,
                averageBeat,
                indexToThreshold,
                ecgRecord.algorithmDetermination != null && AppUtils.isAbnormal(ecgRecord.algorithmDetermination),
                ecgRecord.isRecordedByUser(),
                Locale.getDefault().getLanguage()
        );
    }

}
