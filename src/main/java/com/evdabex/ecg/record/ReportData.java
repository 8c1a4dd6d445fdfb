package com.evdabex.ecg.record;

import org.joda.time.DateTime;

import java.util.List;

/**
 * Everything the PDF report of one recording shows, gathered by PdfReportExporter for
 * EcgPdfReportBuilder.
 */
public class ReportData {

    public enum PaperSize {
        LETTER, A4
    }

    /**
     * The person recorded. location is the text shown in the report's location field.
     */
    public static class RecordingInfo {
        public final String firstName;
        public final String lastName;
        public final long birthDate;
        public final String location;

        public RecordingInfo(String firstName, String lastName, long birthDate, String location) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.birthDate = birthDate;
            this.location = location;
        }
    }

    public final String reportName;
    public final String recordingId;
    public final boolean enhancedFilter;
    public final DateTime recordedAt;
    public final RecordingInfo patient;
    public final PaperSize paperSize;
    public final String headerImageFilePath;
    public final float heartRate;
    public final String determination;
    public final long durationMs;
    public final String tags;
    public final String notes;
    public final String reference;
    public final boolean invertTrace;
    public final String interpretation;
    /** Beats as [sample, beat type]. */
    public final List<List<Integer>> peakLists;
    /** The average beat. */
    public final List<Short> rhythmSamples;
    /** Intervals as [start sample, length in samples]. */
    public final List<List<Integer>> trendData;
    public final boolean markPvc;
    public final boolean hideName;
    public final String locale;

    public ReportData(String reportName, String recordingId, boolean enhancedFilter, DateTime recordedAt,
                      RecordingInfo patient, PaperSize paperSize, String headerImageFilePath, float heartRate,
                      String determination, long durationMs, String tags, String notes, String reference,
                      boolean invertTrace, String interpretation, List<List<Integer>> peakLists,
                      List<Short> rhythmSamples, List<List<Integer>> trendData, boolean markPvc, boolean hideName,
                      String locale) {
        this.reportName = reportName;
        this.recordingId = recordingId;
        this.enhancedFilter = enhancedFilter;
        this.recordedAt = recordedAt;
        this.patient = patient;
        this.paperSize = paperSize;
        this.headerImageFilePath = headerImageFilePath;
        this.heartRate = heartRate;
        this.determination = determination;
        this.durationMs = durationMs;
        this.tags = tags;
        this.notes = notes;
        this.reference = reference;
        this.invertTrace = invertTrace;
        this.interpretation = interpretation;
        this.peakLists = peakLists;
        this.rhythmSamples = rhythmSamples;
        this.trendData = trendData;
        this.markPvc = markPvc;
        this.hideName = hideName;
        this.locale = locale;
    }
}
