/*
 * Builds a multi-page ECG PDF report from a stored recording and its ReportData, and writes it to
 * outputFile. generatePdf drives the whole build. It opens the recording with EcgFileReader, and
 * loadEcgData reads and optionally filters each lead and collects R-peak and PVC indices. Row and
 * page geometry is then derived, a summary first page is drawn, renderPages draws the gridded
 * waveform pages, and an optional trend page and rhythm page are appended before the document is
 * written and its resources closed. The drawing methods share layout fields such as marginLeft,
 * gridTop, headerHeight, samplesPerRow, sampleOffset and the running sampleIndex cursor, so they
 * only work after generatePdf has set those fields and only when called in page order.
 */
package com.evdabex.ecg.record;

import resources.CommonStrings;
import com.evdabex.aliveecg.R;

import sdk.ekg.repository.Dimension;
import sdk.ekg.repository.EcgPdfPlotter;
import sdk.ekg.repository.GridStyle;
import sdk.ekg.repository.PlotConfig;
import sdk.ekg.repository.TextLabel;
import sdk.ekg.repository.TraceStyle;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.Image;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evdabex.ai.SignalUtils;

import logging.Logger2;

import ecgfile.EcgFileReader;


import format.DateFormatter;
import storage.FileStorage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public final class EcgPdfReportBuilder {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Scale list handed to the trend page plotter through setValues, together with the upper-cased
     * heart-rate unit; it is used nowhere else.
     */
    private static final float[] GRID_SCALES = { 300, 150, 100, 75, 60, 50, 42.9f, 37.5f, 33.3f, 30 };

    /**
     * Application context taken in the constructor; it supplies colours and default strings and is
     * the base for localizedContext.
     */
    final Context context;
    final File outputFile;
    final ReportData reportData;
    final String algorithmVersion;
    final boolean showBandwidthLabel;
    final boolean lowCutoff30Hz;
    /**
     * Peak segments taken from reportData; loadEcgData passes them to classifyPeaks only when the
     * algorithm version is KAIv2.
     */
    final List<List<Integer>> peakLists;
    /**
     * Fixed US-locale pattern used for the recorded time on the first page, whatever
     * reportData.locale says.
     */
    private final DateFormatter dateFormatter;
    boolean includeNotes;

    /**
     * Open reader for the recording, set in generatePdf and closed and nulled at its end.
     * drawReportHeader and drawSpeedGainLine call it without a null check, so pages can only be
     * drawn while it is open.
     */
    EcgFileReader ecgReader;

    /**
     * Created in generatePdf once the paper size is known; every startPage/finishPage pair goes
     * through it.
     */
    PrintedPdfDocument pdfDocument = null;

    /**
     * Optional image drawn centred in the first page footer; null skips the logo.
     */
    Image logoImage = null;
    Typeface regularTypeface = Typeface.SANS_SERIF;
    Typeface mediumTypeface = Typeface.SANS_SERIF;
    Typeface boldTypeface = Typeface.DEFAULT_BOLD;
    Typeface baseTypeface = Typeface.SANS_SERIF;
    Typeface labelTypeface = Typeface.SANS_SERIF;

    float pageMargin = 25;
    float textMargin = 10;
    /**
     * Vertical layout for the waveform, trend and rhythm pages, in PDF points. headerTop is where
     * the header columns start, lineHeight is the height of a 12pt line, and headerHeight is the
     * measured header plus one lineHeight. generatePdf sets all three before any page is drawn.
     */
    float headerTop;
    float lineHeight;
    float headerHeight;

    /**
     * Depth in millimetres passed to drawCalibrationPulse for the pulse baseline. 25 mm puts it at
     * the centre of the first 50 mm single-lead row. 20 mm matches the baseline drawLeadTrace uses
     * for each six-lead trace.
     */
    final int singleLeadRows = 25;
    final int sixLeadRows = 20;
    /**
     * Set in generatePdf to speed/100*5 + 10, which is 15 at speed 100, and used only to derive
     * sampleOffset.
     */
    float scaleFactor;
    float marginLeft;
    /**
     * Top of the 200 mm square grid. generatePdf derives it from headerHeight, the optional notes
     * box height and lineHeight.
     */
    float gridTop;
    float rowSpacing;
    /**
     * Paper speed and gain in percent. Only 50, 100 and 200 get a printed value in
     * drawSpeedGainLine. At 100, a 200 mm row spans eight seconds (25 mm per second) and 2000
     * sample units map to 10 mm.
     */
    int speedSetting = 100;
    int gainSetting = 100;

    /**
     * Number of waveform pages, which use page indices 1 to pageCount after the summary page at
     * index 0.
     */
    int pageCount;
    /**
     * Shared cursor into the lead arrays. drawSingleLeadTrace advances it across pages so each
     * page resumes where the previous one stopped, and drawLeadTrace resets it from its start
     * argument.
     */
    int sampleIndex = 0; // Over-all sample count in ecgData
    /**
     * Trimmed in generatePdf when the last row would hold fewer than 150 samples, so it can be
     * smaller than the count the reader reports.
     */
    int totalSamples; // Total count of samples in ecgData

    private short[] leadISamples;
    private short[] leadIISamples;
    private short[] leadIIISamples;
    private short[] aVRSamples;
    private short[] aVLSamples;
    private short[] aVFSamples;

    final int unitLabelId = 1;
    /**
     * The grid is square, so this width is also the grid height and the height of the trace clip
     * rectangle.
     */
    float contentWidth = 566.92914f; // 200 mm
    /**
     * Equals sampleRate*8*100/speedSetting, so at speed 100 one 200 mm row holds eight seconds of
     * signal. With 300 samples per second that is 2400 samples, or 25 mm per second.
     */
    int samplesPerRow; // Derived in generatePdf from report parameters
    /**
     * Blank lead-in, in samples, on the first row of the first waveform page that leaves room for
     * the calibration pulse. With 300 samples per second at speed 100 it is 300*15/25 = 180
     * samples, which is 15 mm.
     */
    int sampleOffset;
    boolean singleLead;
    /**
     * Count of trend and rhythm pages appended after the waveform pages, each zero or one; it is
     * part of the page total printed in every footer.
     */
    int extraPageCount = 0;
    /**
     * Resource context for reportData.locale, created lazily by initLocalizedContext; null means
     * the application context is used.
     */
    private Context localizedContext;

    /**
     * R-peak sample indices relative to the start of the lead arrays. drawSingleLeadTrace stops at
     * the first peak past the drawn range, so it expects ascending order. loadPeakIndices sorts
     * its list; classifyPeaks keeps the input order.
     */
    private List<Integer> rPeakIndices = new ArrayList<>();
    /**
     * Peaks flagged as PVC by classifyPeaks. An empty list suppresses the PVC arrows, the PVC
     * count and the default notes box.
     */
    private List<Integer> pvcIndices = new ArrayList<>();

    /**
     * Stream the finished PDF is written to
     */
    private OutputStream ouputStream;

    /**
     * Report name shown in the page footer
     */
    String reportName;

    /**
     * Stores the inputs and fixes the filter label options: showBandwidthLabel is false and
     * lowCutoff30Hz is true whatever the arguments are. allowFilterConfig only decides whether an
     * error is logged, and exportNotes becomes includeNotes.
     */
    EcgPdfReportBuilder(Context context, File outputFile, ReportData reportData, String algoVersion,
                        boolean allowFilterConfig, boolean exportNotes) {

        this.context = context.getApplicationContext();
        this.outputFile = outputFile;
        this.reportData = reportData;
        peakLists = reportData.peakLists;
        this.dateFormatter = DateFormatter.forPattern("EEEE, MMM dd yyyy, h:mm:ss a", Locale.US);
        this.includeNotes = exportNotes;
        this.algorithmVersion = algoVersion;
        this.showBandwidthLabel = false;
        this.lowCutoff30Hz = true;

        if (!allowFilterConfig) {
            Logger2.error("Can't disable muscle filter unless in test mode");
        }
    }
    /**
     * Returns a human-readable elapsed-time text for the patient's birth date at the recording time
     */
    private String getTimestampText(Resources res) {
        // Without a patient there is no birth date to measure from.
        if (reportData.patient == null)
            return "";

        // Measures from patient.birthDate up to recordedAt rather than to the current time, so a
        // report built again later shows the same age text.
        return EcgUtils.yearsAgoText(res, reportData.recordedAt.getMillis(), reportData.patient.birthDate);
    }


    /**
     * Copies the first getPeakCount entries of the reader's peak array, sorts them ascending and
     * replaces rPeakIndices with them. With a count of zero the existing list is kept. loadEcgData
     * uses this for single-lead recordings whose algorithm is not KAIv2.
     */
    private void loadPeakIndices() {
        int count = ecgReader.getPeakCount();
        if (count > 0) {
            int[] peaks = new int[count];
            System.arraycopy(ecgReader.getPeaks(), 0, peaks, 0, count);
            // Ascending order matters because drawSingleLeadTrace breaks at the first peak beyond
            // the samples it has drawn.
            Arrays.sort(peaks);
            rPeakIndices = new ArrayList<>();
            int start = 0;
            for (; start < count; start++) {
                if (peaks[start] >= 0) {
                    break;
                }
            }

            for (int i = 0; i < count; i++) {
                rPeakIndices.add(peaks[i]);
            }
        }
    }

    /**
     * Adds the rhythm strip page at pageIndex only when rhythmSamples hold a non-zero sample.
     * Otherwise no page is started, which matches generatePdf counting this page under the same
     * hasPvcData test.
     */
    private void drawRhythmPage(int pageIndex) throws Exception {
        if (!hasPvcData())
            return;

        List<Short> ecgData = reportData.rhythmSamples;
        PdfDocument.Page eachPage = pdfDocument.startPage(pageIndex);
        drawReportHeader(eachPage);
        drawNotesText(eachPage, getLocalizedString(CommonStrings.rhythm_strip_title), getLocalizedString(CommonStrings.rhythm_strip_description));
        // The plot starts below the header, below a title box measured with the same strings
        // drawNotesText draws, and one more line down.
        float top = headerTop + headerHeight +
                measureTextBlockHeight(getLocalizedString(CommonStrings.rhythm_strip_title), getLocalizedString(CommonStrings.rhythm_strip_description)) +
                lineHeight*1.0f ;
        // Plot width is ten divisions of 7.5 × 2 mm (150 mm), plus 35 pt for the axis, plus a 10pt
        // line height scaled by 2.8346457 for the label. The plot is centred when that width fits
        // the page; otherwise it starts at x = 0.
        float width = 10*7.5f*5.6692915f + 35 + measureLineHeight(10)*2.8346457f;
        float left = 0;
        if (eachPage.getInfo().getPageWidth() - width > 0) left = (eachPage.getInfo().getPageWidth() - width )/2;
        PlotConfig config = new PlotConfig(
                left, top, getLocalizedString(CommonStrings.rhythm_strip_x_axis), 1500, 200, 10, EcgPdfPlotter.LabelFormat.INT
                , getLocalizedString(CommonStrings.rhythm_strip_y_axis), 1.5f, 0.5f, 10, true, false, EcgPdfPlotter.LabelFormat.FLOAT, 5.6692915f, boldTypeface, boldTypeface
        );
        GridStyle gridStyle = new GridStyle(Color.BLACK, 1.0f, Color.GRAY, 0.5f, Color.LTGRAY, 0.3f, 5, 0.65f, Color.BLACK);
        Dimension dimension = new Dimension(Color.BLACK, 0.5f);
        EcgPdfPlotter ecgPdfPlotter = new EcgPdfPlotter(config, gridStyle);
        // WaveformUtils turns the sample list into plot points, which the plotter draws onto the
        // page canvas using the grid style above.
        ecgPdfPlotter.drawLines(WaveformUtils.toPointArray(ecgData), eachPage, dimension);

        // The footer shows pageIndex+1 because the summary page has index 0 but is printed as page
        // 1.
        drawPageFooter(eachPage, pageIndex+1);
        pdfDocument.finishPage(eachPage);

    }
    private void drawPageFooter(PdfDocument.Page pdfPage, int pageNumber) throws Exception {
        // Text label prep
        TextLabel footer = createFooterText(reportName);
        // leftY is the page bottom minus the footer text height and 10 pt; the footer lines are
        // placed upward from it in multiples of lineHeight.
        float leftY =  pdfPage.getInfo().getPageHeight() - footer.getHeight() - (float)10 ;
        // Integer division: 30999 ms gives 30 and no notice, while 31000 ms gives 31 and shows it.
        if (reportData.durationMs / 1000 > 30){ /// for more than 30s data only
            footer.setText(getLocalizedString(CommonStrings.long_recording_notice));
            footer.setPositionDouble(marginLeft, leftY - lineHeight * 2.2);
            footer.draw(pdfPage);

            footer.setText("(c) Copyright 2024, Example Devices Ltd. " + reportName+ ", UUID: " + reportData.recordingId);
            footer.setPosition(marginLeft, leftY - lineHeight * 1);
            footer.draw(pdfPage);
        }else{
            footer.setText("(c) Copyright 2024, Example Devices Ltd. " + reportName+ ", UUID: " + reportData.recordingId);
            footer.setPosition(marginLeft, leftY - lineHeight * 1);
            footer.draw(pdfPage);
        }

        // The total is waveform pages plus trend and rhythm pages plus the summary page. For
        // example, 4 waveform pages and both extra pages give "n of 7".
        footer.setText(String.format(Locale.US, "%d of %d", pageNumber, pageCount + extraPageCount + 1));
        footer.setPosition(marginLeft + contentWidth - footer.getWidth(), leftY - lineHeight * 1);
        footer.draw(pdfPage);
    }

    /**
     * Draws the first page title at 24pt on the left and the subtitle at 16pt, 4 pt higher and
     * right-aligned so that it ends `left` points from the right page edge. Returns the title
     * baseline as the new top.
     */
    private float drawHeaderBlock(float left, float top, PdfDocument.Page pdfPage) throws Exception {
        String heartApp = getLocalizedString(CommonStrings.report_title);
        TextLabel heartAppLabel = createTitleText(heartApp);
        heartAppLabel.setTypeface(Typeface.DEFAULT_BOLD);
        heartAppLabel.setTextSize(24);
        // The baseline is half the title height below top.
        float baseline = top + heartAppLabel.getHeight() / 2;
        heartAppLabel.setPosition(left, baseline);
        heartAppLabel.draw(pdfPage);

        String infiniteCard = getLocalizedString(CommonStrings.report_subtitle);
        TextLabel infiniteCardLabel = createLargeText(infiniteCard);
        infiniteCardLabel.setTypeface(Typeface.DEFAULT_BOLD);
        infiniteCardLabel.setTextSize(16);
        float right = pdfPage.getInfo().getPageWidth() - (left + infiniteCardLabel.getWidth());
        infiniteCardLabel.setPosition(right, baseline - 4 );
        infiniteCardLabel.draw(pdfPage);

        return baseline;
    }

    /**
     * Base for the bold label helpers (title, large, heading, bold, subtitle): boldTypeface with
     * baseTypeface as fallback, in the primary text colour.
     */
    private TextLabel createDefaultText() {
        TextLabel textLabel = new TextLabel(boldTypeface);
        textLabel.setFallbackTypeface(baseTypeface);
        textLabel.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        return textLabel;
    }

    /**
     * 8pt regular text used for every footer line.
     */
    private TextLabel createFooterText(String text)
    {
        TextLabel textLabel = createBaseText();
        textLabel.setTextSize(8);
        textLabel.setText(text);
        return textLabel;
    }
    /**
     * Adds the trend page only when reportData.trendData is non-null, the same test that made
     * generatePdf count it in extraPageCount. The trend values are plotted against GRID_SCALES
     * with the upper-cased heart-rate unit.
     */
    private void drawLeadPage(int pageIndex) throws Exception {
        if (!hasSecondLeadData())
            return;

        PdfDocument.Page eachPage = pdfDocument.startPage(pageIndex);
        drawReportHeader(eachPage);
        drawNotesText(eachPage, getLocalizedString(CommonStrings.trend_page_title), getLocalizedString(CommonStrings.trend_page_description));
        float top = headerTop + headerHeight +
                measureTextBlockHeight(getLocalizedString(CommonStrings.trend_page_title), getLocalizedString(CommonStrings.trend_page_description)) +
                lineHeight*1.0f ;
        // Width is 75 units of 2 mm (150 mm), plus 35 pt, plus two 10pt line heights scaled by
        // 2.8346457. The plot is centred when it fits.
        float width = 5*15.0f*5.6692915f + 35 + measureLineHeight(10)*2.0f*2.8346457f;
        float left = 0;
        if (eachPage.getInfo().getPageWidth() - width > 0) left = (eachPage.getInfo().getPageWidth() - width )/2;
        PlotConfig config = new PlotConfig(
                left, top, getLocalizedString(CommonStrings.trend_x_axis), 30, 2, 5, EcgPdfPlotter.LabelFormat.INT
                , getLocalizedString(CommonStrings.trend_y_axis), 2, 0.2f, 8, false, false, EcgPdfPlotter.LabelFormat.FLOAT, 5.6692915f, boldTypeface, boldTypeface
        );
        GridStyle gridStyle = new GridStyle(Color.BLACK, 1.0f, Color.BLACK, 0.5f, Color.LTGRAY, 0.3f, 5, 0.65f, Color.BLACK);
        TraceStyle traceStyle = new TraceStyle(Color.BLACK, 1.9f, Color.BLACK, 0.6f);
        EcgPdfPlotter ecgPdfPlotter = new EcgPdfPlotter(config, gridStyle);
        ecgPdfPlotter.setValues(getLocalizedString(CommonStrings.heart_rate_unit).toUpperCase(), GRID_SCALES, EcgPdfPlotter.LabelFormat.INT_OR_FLOAT);
        ecgPdfPlotter.drawSamples(this.reportData.trendData, traceStyle, eachPage);
        drawPageFooter(eachPage, pageIndex+1);
        pdfDocument.finishPage(eachPage);

    }

    private TextLabel createTitleText(String text) {
        TextLabel textLabel = createDefaultText();
        textLabel.setTextSize(24);
        textLabel.setText(text);
        return textLabel;
    }

    /**
     * Prefers a localized label built from determination through EcgUtils.rhythmLabelRes; the
     * free-text interpretation is used only when determination is empty.
     */
    private String getInterpretationText() {
        String interpret = reportData.interpretation;
        if (!TextUtils.isEmpty(reportData.determination)) {
            interpret = getLocalizedFormat(CommonStrings.interpretation_format, getLocalizedString(EcgUtils.rhythmLabelRes(reportData.determination)));
        }
        return interpret;
    }

    private TextLabel createBodyText(String text) {
        TextLabel textLabel = createBaseText();
        textLabel.setTextSize(10);
        textLabel.setText(text);
        return textLabel;
    }

    /**
     * Picks one of three status strings: one when a determination exists, otherwise a
     * KAIv2-specific string (case-insensitive match) or the generic no-determination string.
     */
    private String getStatusText() {
        String text = getLocalizedString(CommonStrings.status_with_determination);
        if (TextUtils.isEmpty(reportData.determination)) {
            if ("KAIv2".equalsIgnoreCase(algorithmVersion)) {
                text = getLocalizedString(CommonStrings.status_no_determination_v2);
            }
            else {
                text = getLocalizedString(CommonStrings.status_no_determination);
            }
        }
        return text;
    }


    /**
     * Used on six-lead pages. It draws the filter and speed/gain line, then the default notes box
     * and the PVC count only when PVCs exist. The count is drawn without its arrow.
     */
    private void drawPvcMarkers(PdfDocument.Page pdfPage) throws Exception {
        drawSpeedGainLine(pdfPage);
        if (pvcIndices != null && pvcIndices.size() > 0) {
            int pvcCount = pvcIndices.size();
            drawNotesText(pdfPage);
            drawPvcCount(pdfPage, pvcCount, false);
        }
    }

    private TextLabel createBoldText(String text) {
        TextLabel textLabel = createDefaultText();
        textLabel.setTextSize(12);
        textLabel.setText(text);
        return textLabel;
    }

    /**
     * Builds the text for the banner date row: the label from getRecordingLabel followed by the
     * age text in parentheses, or the not-available string when the label is null. Without a
     * patient it is empty, and drawPatientBanner skips the row.
     */
    private String getRecordingInfoText() {
        if (reportData.patient == null)
            return "";
        StringBuilder text = new StringBuilder();
        String dateText = getRecordingLabel();
        if (dateText != null) {
            text.append(dateText);
            String relative = getTimestampText(context.getResources());
            if (relative != null) {
                text.append(" (").append(relative).append(")");
            }
        }
        else {
            text.append(getLocalizedString(CommonStrings.not_available));
        }
        return text.toString();
    }

    /**
     * Writes one line holding the filter name, the mains filter value and the speed/gain text. The
     * line is right-aligned to the grid's right edge and placed one 10pt line height above
     * gridTop.
     */
    private void drawSpeedGainLine(PdfDocument.Page pdfPage) throws Exception {
        TextLabel text = new TextLabel(mediumTypeface);
        text.setFallbackTypeface(labelTypeface);

        // The number printed with the mains filter format comes from getMainsFrequency.
        int samplesPerSecond = ecgReader.getMainsFrequency();
        ecgReader.getBitsPerSample();
        boolean usesKai4 = ecgReader.isWideBandwidth();

        StringBuilder info = new StringBuilder();
        if(reportData.enhancedFilter){
            info.append(getLocalizedString(CommonStrings.enhanced_filter)).append(", ")
                    .append(String.format(getLocalizedString(CommonStrings.mains_filter_format), samplesPerSecond));
        } else{
            info.append(getLocalizedString(CommonStrings.original_filter)).append(", ")
                    .append(String.format(getLocalizedString(CommonStrings.mains_filter_format), samplesPerSecond));
        }
        // The constructor sets showBandwidthLabel to false, so this block is skipped. When it is
        // set, the block appends the band edges: 25 Hz at 50 Hz mains and 30 Hz otherwise, or 40
        // Hz when lowCutoff30Hz is false.
        if (showBandwidthLabel) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append("BW: ");
            info.append(usesKai4 ? "0.6" : "0.5");
            info.append(!lowCutoff30Hz ? " - 40Hz" : (samplesPerSecond == 50 ? " - 25Hz" : " - 30Hz"));
        }

        String speedGain = getLocalizedString(CommonStrings.speed_gain_format);

        // Maps the percent settings to printed values: speed 50/100/200 gives 12.5/25/50 and gain
        // 50/100/200 gives 5/10/20. Any other setting prints an empty value.
        String speedValue = (speedSetting == 50) ? "12.5" : ((speedSetting == 100) ? "25" : ((speedSetting == 200) ? "50" : ""));
        String gainValue = (gainSetting == 50) ? "5" : ((gainSetting == 100) ? "10" : ((gainSetting == 200) ? "20" : ""));
        speedGain  = String.format(speedGain, speedValue, gainValue);
        text.setText(info.toString() + "    " + speedGain);
        // Right-aligned: the text starts at the grid's right edge minus its own width.
        float beginX = marginLeft + contentWidth - text.getWidth();
        float beginY = gridTop -  measureLineHeight(10);
        text.setPosition(beginX, beginY);
        text.draw(pdfPage);
    }
    private TextLabel createSubtitleText(String text) {
        TextLabel textLabel = createDefaultText();
        textLabel.setTextSize(10);
        textLabel.setText(text);
        return textLabel;
    }


    /**
     * Returns reportData.heartRate formatted by EcgUtils.formatBpm. Callers compare the result
     * with "---" to decide whether to append the unit.
     */
    private String getDeviceModel() {
        return EcgUtils.formatBpm(reportData.heartRate);
    }

    /**
     * Regular-weight counterpart of createDefaultText, used as the base for the footer, body and
     * detail helpers.
     */
    private TextLabel createBaseText() {
        TextLabel textLabel = new TextLabel(regularTypeface);
        textLabel.setFallbackTypeface(baseTypeface);
        textLabel.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        return textLabel;
    }

    private TextLabel createHeadingText(String text) {
        TextLabel textLabel = createDefaultText();
        textLabel.setTextSize(14);
        textLabel.setText(text);
        return textLabel;
    }

    private TextLabel createLargeText(String text) {
        TextLabel textLabel = createDefaultText();
        textLabel.setTextSize(16);
        textLabel.setText(text);
        return textLabel;
    }

    /**
     * Opens outputFile through java.nio, creating or truncating it; the caller owns the stream and
     * closes it.
     */
    private OutputStream openOutputStream() throws Exception {
        return Files.newOutputStream(outputFile.toPath());
    }
    /**
     * Formats patient.birthDate with EcgUtils.formatDate, or returns an empty string without a
     * patient. computePatientBannerHeight uses its emptiness to decide whether to count the date
     * row.
     */
    private String getRecordingLabel() {
        if (reportData.patient == null)
            return "";
        return EcgUtils.formatDate(reportData.patient.birthDate);
    }

    /**
     * Predicts the height drawReportHeader will need before any page exists. It rebuilds the same
     * field list and counts how many 10pt lines each wrapped value takes. generatePdf adds
     * lineHeight to the result and uses it to place gridTop, so changes to the header fields must
     * be mirrored here or the grid will not line up under the header.
     */
    private float measureHeaderHeight(float pageWidth) {
        String heartApp = getLocalizedString(CommonStrings.report_title);

        TextLabel heartAppLabel = createTitleText(heartApp);
        // Same column geometry as drawReportHeader: column 1 is the title plus 18 pt, and the
        // remaining width minus a 4 mm gap is split into two equal columns.
        float colWidth1 = 18 + heartAppLabel.getWidth();
        float colWidth2 = (pageWidth - marginLeft * 2 - 11.338583f - colWidth1) / 2;


        Resources res = context.getResources();

        TextLabel rowLabel = createSubtitleText(getLocalizedString(CommonStrings.name_label));

        // Room for five fields. Name and reference are optional; recorded time, heart rate and
        // duration are always added.
        String[] fields = new String[5];
        String[] values = new String[5];

        int fieldCount = 0;
        String patientName = getPatientName();
        if (!TextUtils.isEmpty(patientName)) {
            fields[fieldCount] = getLocalizedString(CommonStrings.name_label);
            values[fieldCount] = patientName;
            fieldCount++;
        }

        if (!TextUtils.isEmpty(reportData.reference)) {
            fields[fieldCount] = getLocalizedString(CommonStrings.reference_label);
            values[fieldCount] = reportData.reference != null ? reportData.reference : "";
            fieldCount++;
        }

        fields[fieldCount] = getLocalizedString(CommonStrings.recorded_label);
        values[fieldCount] = EcgUtils.formatDateTime(reportData.recordedAt);
        ++fieldCount;

        fields[fieldCount] = getLocalizedString(CommonStrings.heart_rate_label);
        String model = getDeviceModel();
        if (model.equals("---")) {
            values[fieldCount] = model;
        } else {
            values[fieldCount] = model + " " + getLocalizedString(CommonStrings.heart_rate_unit);
        }
        ++fieldCount;

        fields[fieldCount] = getLocalizedString(CommonStrings.duration_label);
        values[fieldCount] = getFirmwareText(res);
        ++fieldCount;

        float maxRowWidth = 0;
        for (int i = 0; i < fieldCount; ++i) {
            rowLabel.setText(fields[i]);
            if (rowLabel.getWidth() > maxRowWidth) {
                maxRowWidth = rowLabel.getWidth();
            }
        }

        // The label column is capped at 100 pt before the width left for values is derived.
        maxRowWidth = Math.min(maxRowWidth, 100);
        int linesPerPage = 0;
        float columnWidth2B = colWidth2 - maxRowWidth;
        // 2 mm gap between label and value.
        columnWidth2B -= 5.6692915f;
        for (int i = 0; i < fieldCount; ++i) {
            ArrayList<String> rowStringList = wrapText(10f, values[i], columnWidth2B);
            linesPerPage += rowStringList.size();
        }
        // One extra line is reserved when lead II is present, for the lead information
        // drawReportHeader adds; the null check lets this run before a reader exists.
        float extraHeightForBPM = (ecgReader != null) && (ecgReader.sampleCount(EcgFileReader.Lead.LEAD_2) > 0) ? measureLineHeight(10) : 0;
        return linesPerPage * measureLineHeight(10f) + extraHeightForBPM;
    }

    private String getSecondaryInfo() {
        String missingLocation = getLocalizedString(CommonStrings.not_available);
        return !isMissingLocation() ? reportData.patient.location : missingLocation ;
    }

    /**
     * Fills a background band sized by computePatientBannerHeight and inset by `left` on both
     * sides. It writes the patient name at 16pt bold, then label/value rows for birth date and
     * location. Returns the band's bottom so the next section starts below it. Without a patient
     * nothing is drawn and top is returned unchanged.
     */
    private float drawPatientBanner(float left, float top, PdfDocument.Page pdfPage) throws Exception {
        // Step 1.a: Section rect
        if (reportData.patient == null)
            return top;
        float barHeight = computePatientBannerHeight();
        RectF sectionRect = new RectF();
        sectionRect.left = left;
        sectionRect.top = top;
        sectionRect.right = pdfPage.getInfo().getPageWidth() - left;
        sectionRect.bottom = top + barHeight;

        Paint headerPaint = new Paint();
        headerPaint.setColor(ContextCompat.getColor(context, R.color.banner_background));
        headerPaint.setStyle(Paint.Style.FILL);
        pdfPage.getCanvas().drawRect(sectionRect, headerPaint);

        // Step 1.b: Section label (patient name)
        TextLabel textLabel = createLargeText(getPatientName());
        textLabel.setTypefaceAndSize(Typeface.DEFAULT_BOLD, 16);
        // The name line only takes height when there is a name; with an empty name the rows start
        // right at top.
        float sectionName = top + (getPatientName().isEmpty() ? 0 : textLabel.getHeight());
        float textLeft = left + 10;
        textLabel.setPosition(textLeft, sectionName);
        textLabel.draw(pdfPage);

        // Step 1.c: Section items
        TextLabel fieldLabel = new TextLabel(Typeface.DEFAULT);
        fieldLabel.setTypeface(Typeface.DEFAULT);
        fieldLabel.setFallbackTypeface(Typeface.DEFAULT);
        fieldLabel.setTextSize(10);

        TextLabel fieldValue = new TextLabel(Typeface.DEFAULT_BOLD);
        fieldValue.setTypeface(Typeface.DEFAULT_BOLD);
        fieldValue.setFallbackTypeface(Typeface.DEFAULT_BOLD);
        fieldValue.setTextSize(10);

        int itemCount = 0;

        // Rows start one more name height lower, and row n sits at firstItemY + entryHeight*(n+1),
        // so a skipped row does not leave a gap.
        float firstItemY = sectionName + (getPatientName().isEmpty() ? 0 : textLabel.getHeight());
        String recording = getRecordingInfoText();
        float entryHeight = fieldValue.getHeight();
        if (!TextUtils.isEmpty(recording)) {
            fieldLabel.setText(getLocalizedString(CommonStrings.birth_date_label));
            // Each value starts 4 pt after the measured width of its own label.
            float fieldValueX = textLeft + 4.0f + fieldLabel.getWidth();
            float fieldValueY = firstItemY + entryHeight * (itemCount+1);
            fieldLabel.setPosition(textLeft, fieldValueY);
            fieldLabel.draw(pdfPage);

            fieldValue.setText(recording);
            fieldValue.setPosition(fieldValueX, fieldValueY);
            fieldValue.draw(pdfPage);

            itemCount++;
        }

        String secondaryInfo = getSecondaryInfo();
        if (!TextUtils.isEmpty(secondaryInfo)) {
            fieldLabel.setText(getLocalizedString(CommonStrings.location_label));
            float fieldValueX = textLeft + 4.0f + fieldLabel.getWidth();
            float fieldValueY = firstItemY + entryHeight * (itemCount+1);
            fieldLabel.setPosition(textLeft, fieldValueY);
            fieldLabel.draw(pdfPage);

            fieldValue.setText(secondaryInfo);
            fieldValue.setPosition(fieldValueX, fieldValueY);
            fieldValue.draw(pdfPage);

            itemCount++;
        }


        return sectionRect.bottom;
    }
    /**
     * Joins the first and last names with a space. When both are empty and hideName is false, the
     * unnamed-patient string is used instead. With hideName the result stays empty, which drops
     * the name field from the header and the banner. No patient gives an empty string.
     */
    private String getPatientName() {
        StringBuilder nameStr = new StringBuilder();
        if (reportData.patient != null) {
            if (!TextUtils.isEmpty(reportData.patient.firstName))
                nameStr.append(reportData.patient.firstName);
            if (!TextUtils.isEmpty(reportData.patient.lastName))
                nameStr.append(" ").append(reportData.patient.lastName);
            if (!TextUtils.isEmpty(nameStr.toString()) || reportData.hideName) {

            } else
                nameStr.append(getLocalizedString(CommonStrings.unnamed_patient));
        }
        return nameStr.toString();
    }
    /**
     * Draws the tags and notes section of the first page from top downward and returns the final
     * y. Notes text is cut off with "..." so it stays above the footer, whose height footerBottom
     * supplies.
     */
    private float drawNotesSection(float left, float top, PdfDocument.Page pdfPage, float footerBottom) throws Exception {
        // Step 1: Section title
        top += 24;
        TextLabel sectionTitle = createHeadingText(getLocalizedString(CommonStrings.notes_section_title));
        sectionTitle.setTypeface(boldTypeface);
        sectionTitle.setTextSize(12);

        // Step 1.a: Section divider
        Paint dividerPaint = new Paint();
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        dividerPaint.setStrokeWidth(2f);
        // The divider sits 24 pt below the previous section and is as wide as the heading text;
        // the heading goes 6 pt under it.
        pdfPage.getCanvas().drawLine(left, top, left + sectionTitle.getWidth(), top, dividerPaint);

        // Step 1.b: Section label
        top += 6.0f;
        sectionTitle.setPosition(left, top);
        sectionTitle.draw(pdfPage);

        // Step 2: Section content
        if (hasNotes()) {
            // Step 2.a: Tags
            TextLabel tagTitle = createBoldText(getLocalizedString(CommonStrings.tags_title));
            top += tagTitle.getHeight() + 10.0f;
            tagTitle.setPosition(left, top);
            tagTitle.draw(pdfPage);

            if (!TextUtils.isEmpty(reportData.tags)) {
                // Tags are split on commas exactly as stored, so spaces around the commas stay
                // part of each tag.
                String[] tags = reportData.tags.split(",");
                top = drawTagList(tags, left, pdfPage, top);
            } else {
                TextLabel noTagsText = createBodyText(getLocalizedString(CommonStrings.no_tags));
                top += 8.0f + noTagsText.getHeight();
                noTagsText.setPosition(left, top);
                noTagsText.draw(pdfPage);
            }

            // Step 2.b: Notes
            TextLabel notesTitle = createBoldText(getLocalizedString(CommonStrings.notes_title));
            top += 24.0f + (notesTitle.getHeight());
            notesTitle.setPosition(left, top);
            notesTitle.draw(pdfPage);

            String notesText = reportData.notes;
            if (TextUtils.isEmpty(notesText))
                notesText = getLocalizedString(CommonStrings.no_notes);

            TextLabel notesLabel = createBodyText(notesText);
            top += 8.0f;

            // Notes wrap to the page width minus the left margin on both sides.
            ArrayList<String> lines = wrapText(10f, notesText, pdfPage.getInfo().getPageWidth() - left * 2);
            for (int i = 0; i < lines.size(); i++) {
                // Room check for each line: if this line plus two more label heights plus the
                // footer height would pass the page bottom, this line gets "..." and the rest are
                // dropped. For example, with an 842 pt page, a 90 pt footer and 12 pt labels, once
                // top exceeds 728 the next line ends the notes.
                float yNeeded = top + notesLabel.getHeight() * 2.0f * 1 + footerBottom;
                if (yNeeded > pdfPage.getInfo().getPageHeight()) {
                    notesLabel.setText(lines.get(i) + "...");
                    top += notesLabel.getHeight();
                    notesLabel.setPosition(left, top);
                    notesLabel.draw(pdfPage);
                    break;

                } else {
                    notesLabel.setText(lines.get(i));
                    top += notesLabel.getHeight();
                    notesLabel.setPosition(left, top);
                    notesLabel.draw(pdfPage);

                }
            }
        } else {
            TextLabel baseText = createDetailText(getLocalizedString(CommonStrings.no_tags_or_notes));
            top += baseText.getHeight() + 10.0f;
            baseText.setPosition(left, top);

            baseText.draw(pdfPage);
        }

        return top;
    }

    /**
     * Adds up the banner height: the name height plus 10 when there is a name, a fixed 10, then
     * (10pt text height + 10) per location or date row, plus a 10 pt base. With no name and both
     * rows at text height h, that is 10 + 2*(h+10) + 10.
     */
    private float computePatientBannerHeight() {
        int minorRowCount = (isMissingLocation() ? 0 : 1) + (TextUtils.isEmpty(getRecordingLabel()) ? 0 : 1);
        float barHeight = 0;

        TextLabel namePaint = new TextLabel(boldTypeface, 16f);
        TextLabel detailPaint = new TextLabel(boldTypeface, 10f);
        if (!getPatientName().isEmpty()) {
            barHeight += namePaint.getHeight() + 10 * 1;
        }
        barHeight += 10;

        float baseHeight = 10;
        barHeight += (detailPaint.getHeight() + 10 * 1) * minorRowCount + baseHeight;

        return barHeight;
    }

    private float drawFooter(float left, PdfDocument.Page pdfPage) throws Exception {
        float bottom = 32;

        // Step 1: Header text
        TextLabel textLabel = createFooterText(getLocalizedString(CommonStrings.footer_header));
        textLabel.setPosition(left, pdfPage.getInfo().getPageHeight() - bottom);
        textLabel.draw(pdfPage);

        // From here top counts the distance up from the bottom edge, and each line is placed at
        // pageHeight - top.
        float top = bottom + textLabel.getHeight();

        // Step 2: Copyright text
        textLabel = createFooterText(getLocalizedFormat(CommonStrings.copyright_format, "2024"));
        textLabel.setPosition(left, pdfPage.getInfo().getPageHeight() - top);
        textLabel.draw(pdfPage);

        top += textLabel.getHeight();

        if (logoImage != null) {
            try {
                Bitmap logoBitmap = imageToBitmap(logoImage);
                if (logoBitmap != null) {
                    // The logo is centred horizontally with its bottom edge 32 pt above the page
                    // bottom. The bitmap is recycled right after drawing, and any failure is only
                    // logged so the page still completes.
                    float x = (pdfPage.getCanvas().getWidth() - logoBitmap.getWidth()) / 2f;
                    Paint paint = new Paint();
                    pdfPage.getCanvas().drawBitmap(logoBitmap, x, pdfPage.getCanvas().getHeight()-bottom - logoBitmap.getHeight(), paint);
                    logoBitmap.recycle();
                }
            }
            catch (Exception e){
                Logger2.debug("Logo Image print %s",e.getMessage());
            }

        }

        // Step 3: Page number
        int displayedPageNumber = 1 + pdfPage.getInfo().getPageNumber();
        // Page indices start at 0, so the first page shows 1.
        textLabel = createFooterText(displayedPageNumber + " of " + (pageCount+1 + extraPageCount));
        textLabel.setPosition(pdfPage.getInfo().getPageWidth() - left - textLabel.getWidth(), pdfPage.getInfo().getPageHeight() - bottom);
        textLabel.draw(pdfPage);

        // Step 4: Footnote
        TextLabel footnote = createFooterText(getLocalizedString(CommonStrings.copyright_format));
        // The disclaimer wraps to the canvas width minus twice marginLeft.
        ArrayList<String> lines = wrapText(10f, getLocalizedString(CommonStrings.footer_disclaimer), pdfPage.getCanvas().getWidth() -  marginLeft * 2);

        // Moves up far enough for all disclaimer lines plus 16 pt. The loop then walks back down,
        // so the first line is highest and the lines read top to bottom. With three lines of
        // height h, top grows by 2h + 16, and the lines land at that distance, then at that
        // distance minus h, then minus 2h.
        top += footnote.getHeight() * (lines.size() - 1) + 16;

        // The returned height reaches the top of the first disclaimer line.
        float height = footnote.getHeight() + top;
        for (String eachString: lines) {
            footnote.setText(eachString);
            footnote.setPosition(left, pdfPage.getInfo().getPageHeight() - top);
            footnote.draw(pdfPage);
            top -= footnote.getHeight();
        }

        return height;
    }
    /**
     * True when there are tags or notes; otherwise drawNotesSection prints a single
     * no-tags-or-notes line.
     */
    private boolean hasNotes() {
        return !TextUtils.isEmpty(reportData.tags) || !TextUtils.isEmpty(reportData.notes);
    }
    /**
     * Height of the box drawNotesText draws for the given title and text, using the default
     * strings when they are omitted. Each wrapped title line adds (10pt line + 5), each text line
     * adds (10pt line + 2), and 7 is added at the end. With no arguments it is zero unless PVCs
     * exist, which generatePdf relies on to leave the box out. One title line and two text lines
     * of height h give 3h + 16.
     */
    private float measureTextBlockHeight(String... labels){
        float blockHeight = 0;
        String notesTitleText = labels.length > 0 ? labels[0] : getLocalizedString(CommonStrings.default_notes_title);
        String notesText = labels.length > 1 ? labels[1] : getLocalizedString(CommonStrings.default_notes_text);
        float width = contentWidth;
        // && binds before ||, so passing labels alone is enough to measure.
        if (pvcIndices !=null && pvcIndices.size() > 0 || labels.length > 0){
            ArrayList<String> notesLines = wrapText(12f, notesTitleText, width-10);
            ArrayList<String> dataLines = wrapText(10f, notesText, width-10);

            // Next figure out the box size
            blockHeight = (measureLineHeight(10) + 5) * notesLines.size() + (measureLineHeight(10) + 2 * 1) * dataLines.size() + 7;
        }
        return blockHeight;
    }

    /**
     * True when rhythmSamples exist and hold at least one non-zero sample; it gates both the
     * rhythm page and its slot in the page count.
     */
    private boolean hasPvcData() {
        List<Short> ecgData = reportData.rhythmSamples;
        return ecgData != null && WaveformUtils.hasNonZeroSample(ecgData);
    }


    /**
     * Draws each tag as an outlined rounded chip, flowing left to right and starting a new row 30
     * pt lower when the next chip would pass the right margin. Returns a y 26 pt below the last
     * row; an empty array returns top unchanged.
     */
    private float drawTagList(String[] tags, float left, PdfDocument.Page pdfPage, float top) throws Exception {
        if (tags.length > 0) {
            top += 12.0f;

            // Step 1: Make the box
            Paint labelPaint = new Paint();
            labelPaint.setColor(context.getColor(R.color.tag_outline));
            labelPaint.setStyle(Paint.Style.STROKE);
            labelPaint.setStrokeWidth(1.0f);
            labelPaint.setAntiAlias(true);

            // Step 2: Write the tags
            TextLabel tagLabel = createBodyText(tags[0]);
            // One label is reused for every tag, so the style settings applied in the loop stay in
            // effect for each draw.
            float mTagStartX = left;
            float mTagStartY = top;
            boolean setPadding = false;

            for (String tag : tags) {
                TextLabel textBlock = tagLabel;
                textBlock.setText(tag);

                // Chip width is the text width plus 8 pt of padding on each side, and chips are 4
                // pt apart. A 40 pt tag starting at x = 24 takes 56 pt, so the next chip starts at
                // 84.
                float mTagDistance = textBlock.getWidth() + 8.0f * 2;
                if (mTagStartX + mTagDistance > pdfPage.getInfo().getPageWidth() - left)
                    setPadding = true;

                if (setPadding) {
                    setPadding = false;
                    mTagStartY += 30.0f;
                    mTagStartX = left;
                }

                textBlock.setPosition(mTagStartX + 8, mTagStartY + textBlock.getHeight());
                mTagStartX += mTagDistance + 4;

                textBlock.setRoundedBackground(true);
                textBlock.setStrokePaint(labelPaint);
                textBlock.setCornerRadius(10);
                textBlock.drawWithPadding(pdfPage, 5);
            }
            top = mTagStartY + 26.0f;
        }

        return top;
    }


    /**
     * True without a patient or with an empty location.
     */
    private boolean isMissingLocation() {
        return reportData.patient == null || TextUtils.isEmpty(reportData.patient.location);
    }


    /**
     * Marker pass for six-lead pages. It walks rPeakIndices from lastPvcIndex, places each peak by
     * its shifted sample index, and draws either a PVC marker or a 2 mm tick at gridTop. It stops
     * at the first peak whose computed row equals pageIndex and returns the index to resume from
     * on the next page. lastPvcIndex comes back unchanged when pageIndex exceeds totalRows or
     * there are no peaks.
     */
    private int drawPvcTicks(PdfDocument.Page pdfPage, int pageIndex, int lastPvcIndex, int totalRows) {
        if (pageIndex > totalRows) {
            return lastPvcIndex;
        }

        if (rPeakIndices == null || rPeakIndices.size() <= 0) {
            return lastPvcIndex;
        }

        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(0.5f);

        int processedCount = lastPvcIndex;

        for (int i = lastPvcIndex; i < rPeakIndices.size(); ++i) {
            // Step 1: Determine row
            Integer peakOffset = rPeakIndices.get(i);
            // The sampleOffset shift matches the trace, whose first sample sits sampleOffset
            // columns in; the row is the number of whole rows before the peak, wrapped by
            // totalRows. With samplesPerRow 2400 and offset 180, peak 2300 becomes index 2480, row
            // 1, column 80.
            int peakIndex = peakOffset + sampleOffset;
            int rowPosition = peakIndex / samplesPerRow % totalRows;
            int rowIndex = rowPosition;

            if (rowIndex == pageIndex) {
                // Skip this one for now
                break;
            }

            int columnPosition = peakIndex % samplesPerRow;
            List<Integer> pvcCollection = pvcIndices;
            if (pvcCollection != null && pvcCollection.contains(peakOffset)) {
                // Add PVC Marker
                float posX = this.marginLeft + columnPosition * 200.0f / samplesPerRow * 2.8346457f;
                float topPos = this.gridTop;
                drawPvcMarkerUp(pdfPage, posX, topPos);
            }

            else {
                float posX = this.marginLeft + columnPosition * 200.0f / samplesPerRow * 2.8346457f;
                float top = this.gridTop;

                Canvas currentCanvas = pdfPage.getCanvas();
                currentCanvas.drawLine(posX, top, posX, top + 5.6692915f, mPaint);
            }

            ++processedCount;
        }
        return processedCount;
    }

    /**
     * Checks only for trend data; it gates the trend page and its slot in the page count.
     */
    private boolean hasSecondLeadData() {
        return this.reportData.trendData != null;
    }

    /**
     * Draws one six-lead row. It writes the lead label 12 mm right of marginLeft and 15 mm below
     * yOffset, then joins the samples starting at firstSampleIndex into a polyline whose baseline
     * is 20 mm below yOffset. Returns how many samples it drew, which renderPages adds to its
     * start index for the next page.
     */
    private int drawLeadTrace(PdfDocument.Page pdfPage, int startIndex, int firstSampleIndex, int rowOffset, String label, short[] signalData, float yOffset) throws Exception {
        Paint tracePaint = new Paint();
        tracePaint.setStrokeWidth(0.45f);
        // Vertical scale: at gain 100, 2000 sample units become 10 mm (28.35 pt). The value is
        // subtracted because y grows downward, so positive samples go up.
        float ratee = gainSetting / 100.0f * 2.8346457f * 10.0f / 2000.0f;

        TextLabel channelLabel = new TextLabel(boldTypeface);
        channelLabel.setText(label);
        float labelX = marginLeft + 34.015747f;
        float labelY = yOffset + 42.519688f;
        channelLabel.setPosition(labelX, labelY);
        channelLabel.setPosition(marginLeft + 34.015747f, labelY);
        channelLabel.draw(pdfPage);

        int firstColSamples = samplesPerRow;
        // On page 1 the row is shortened by rowOffset and the columns shift right by the same
        // amount, so the trace starts after the calibration pulse. With samplesPerRow 2400 and
        // offset 180, page 1 draws 2220 samples in columns 180 to 2399, and page 2 starts at
        // sample 2220 in column 0.
        if (startIndex == 1) firstColSamples -= rowOffset; // special case: shorten first row of first page to account for non-row-aligned waveform

        this.sampleIndex = firstSampleIndex;
        float lX = 0.0f;
        float lY = 0.0f;
        int processedCount = 0;
        for (int i = 0; i < firstColSamples; ++i) {
            int nextSample = firstSampleIndex + i;
            // Stops early when the lead has fewer samples than the row needs; the partial count is
            // returned.
            if (nextSample >= signalData.length) {
                Logger2.debug("Didn't have sample at index %d", nextSample);
                break;
            }

            float nextValue = (float) signalData[nextSample];
            int columnIndex = (processedCount + rowOffset) % samplesPerRow;

            ++this.sampleIndex;
            // The first point only sets the pen position; each later point draws a segment from
            // the previous one.
            if (i != 0) {
                Canvas localCanvas = pdfPage.getCanvas();
                float newX = this.marginLeft + columnIndex * 200.0f / samplesPerRow * 2.8346457f;
                float newY = yOffset + 56.692917f - (nextValue * ratee);
                localCanvas.drawLine(lX, lY, newX, newY, tracePaint);
                lX = newX;
                lY = newY;
            } else { // first point of trace in this line
                lX = this.marginLeft + columnIndex * 200.0f / samplesPerRow * 2.8346457f;
                lY = yOffset + 56.692917f - (nextValue * ratee);
            }

            ++processedCount;
        }

        return processedCount;
    }

    /**
     * Copies the first plane of an Image into an ARGB_8888 bitmap. A temporary bitmap is widened
     * by the row padding so the buffer copies row by row, then cropped to the real width. With
     * width 100, pixel stride 4 and row stride 416, the padding is 16 bytes (4 pixels), so the
     * temporary bitmap is 104 wide and is cropped to 100. Returns null for a null image.
     */
    private Bitmap imageToBitmap(Image img) {
        if (img != null) {
            Image.Plane[] planes = img.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int width = img.getWidth();
            int height = img.getHeight();
            int pixelStride = planes[0].getPixelStride();
            int rowPadding = planes[0].getRowStride() - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(rowPadding / pixelStride + width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height);

        }
        return null;
    }


    private void renderPages() throws Exception {
        int currentCol0Samples = 0;
        int pvcCount = 0;
        for (int i = 1; i <= pageCount; ++i) {
            PdfDocument.Page eachPage = pdfDocument.startPage(i);
            drawReportHeader(eachPage);
            drawGrid(eachPage);

            // Print footer
            drawPageFooter(eachPage, i+1);

            if (this.singleLead) {
                Logger2.debug("createReport(): Printing single-lead page %d", i);
                // The calibration pulse goes only on the first waveform page, where sampleOffset
                // leaves room for it.
                if (i == 1) {
                    drawCalibrationPulse(eachPage, gridTop, singleLeadRows);
                }

                drawSingleLeadTrace(eachPage, i);
            }
            else { // MULTI CHANNEL PAGE
                Logger2.debug("createReport(): Printing six-lead page %d", i);
                // One pulse per trace, 90 pt apart like the trace offsets below.
                if (i == 1) {
                    drawCalibrationPulse(eachPage, gridTop, sixLeadRows); // first row
                    drawCalibrationPulse(eachPage, gridTop + 90, sixLeadRows); // next
                    drawCalibrationPulse(eachPage, gridTop + 180, sixLeadRows); // next
                    drawCalibrationPulse(eachPage, gridTop + 270, sixLeadRows); // next
                    drawCalibrationPulse(eachPage, gridTop + 360, sixLeadRows); // next
                    drawCalibrationPulse(eachPage, gridTop + 450, sixLeadRows); // next
                }
                int paddingCol0Samples = (i == 1) ? sampleOffset : 0;
                // pvcCount carries the resume index returned by drawPvcTicks from page to page.
                pvcCount = drawPvcTicks(eachPage, i, pvcCount, pageCount);
                drawPvcMarkers(eachPage);
                // Clips to the 200 mm square grid; everything drawn on this page after this point
                // is clipped.
                eachPage.getCanvas().clipRect(marginLeft, gridTop, marginLeft + contentWidth, gridTop + contentWidth);
                // All six leads share the same start and offset, so their rows stay time-aligned;
                // only lead I's drawn count advances the start for the next page.
                int iSamples = drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "I", leadISamples, gridTop);
                drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "II", leadIISamples, gridTop + 90);
                drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "III", leadIIISamples, gridTop + 180);
                drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "aVR", aVRSamples, gridTop + 270);
                drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "aVL", aVLSamples, gridTop + 360);
                drawLeadTrace(eachPage, i, currentCol0Samples, paddingCol0Samples, "aVF", aVFSamples, gridTop + 450);
                Logger2.debug("Page %d drew %d samples", i, iSamples);
                currentCol0Samples += iSamples;
            }

            pdfDocument.finishPage(eachPage);
        }
    }
    /**
     * Looks the string up in reportData.locale when a locale is set, building localizedContext on
     * first use. If that context cannot be built, the lookup falls back to the application
     * context, and the build is tried again on the next call.
     */
    private String getLocalizedString(int resId) {
        if(reportData.locale != null){
            if (localizedContext == null) {
                initLocalizedContext();
            }
            if (localizedContext != null) {
                return localizedContext.getResources().getString(resId);
            }
        }
        return context.getString(resId);

    }
    /**
     * Same lookup order as getLocalizedString, passing formatArgs to the resource format string.
     */
    private String getLocalizedFormat(int resId, Object... formatArgs) {
        if(reportData.locale != null){
            if (localizedContext == null) {
                initLocalizedContext();
            }
            if (localizedContext != null) {
                return localizedContext.getResources().getString(resId, formatArgs);
            }
        }
        return context.getString(resId, formatArgs);
    }
    /**
     * Formats reportData.durationMs with EcgUtils.formatDuration; the result fills the duration
     * field.
     */
    private String getFirmwareText(Resources res) {
        return EcgUtils.formatDuration(res, reportData.durationMs);
    }
    /**
     * Splits text into lines that fit width at textSize by letting a StaticLayout break it, then
     * trims each line. The paint carries only the text size. Each resulting line is logged at
     * debug level.
     */
    private ArrayList<String> wrapText(Float textSize, String text, Float width) {
        ArrayList<String> lineList = new ArrayList<>();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        // StaticLayout takes an int width, so the float width is rounded.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, Math.round(width), Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            String line = text.substring(staticLayout.getLineStart(i), staticLayout.getLineEnd(i)).trim();
            lineList.add(line);
        }
        for (int i = 0; i < lineList.size(); i++) {
            Logger2.debug("Line " + (i + 1) + ": " + lineList.get(i));
        }
        return lineList;
    }
    /**
     * Parses reportData.locale as either language or language-country: "fr-CA" gives language fr
     * and country CA, while "de" gives a language only. It then creates a configuration context
     * for that locale from a copy of the current configuration. Any failure is logged and leaves
     * localizedContext null.
     */
    private void initLocalizedContext()
    {
        if(reportData.locale != null){
            try {
                String[] localeParts = reportData.locale.split("-");
                String language = localeParts[0];
                String country = localeParts.length > 1 ? localeParts[1] : "";
                Locale locale = country.isEmpty() ? new Locale(language) : new Locale(language, country);
                Resources res = this.context.getResources();
                Configuration conf = res.getConfiguration();
                // Works on a copy so the application's own configuration is not changed.
                Configuration config = new Configuration(conf);
                config.setLocale(locale);
                localizedContext = this.context.createConfigurationContext(config);
            }catch(Exception e){
                Logger2.debug("Exception in Create LocalizedContext %s",e.getMessage());
                localizedContext = null;
            }
        }

    }
    /**
     * Lays out the summary page top-down from y = 16 with a 24 pt margin. The footer is drawn
     * before the notes because drawNotesSection needs the footer height to know where to stop.
     */
    private void drawFirstPage(PdfDocument.Page pdfPage) throws Exception {
        final float leftMargin = 24;
        float top = 16;

        // Step 1: Header
        top = drawHeaderBlock(leftMargin, top, pdfPage);
        // 42 pt gap between the title baseline and the patient banner.
        top += 42;

        // Step 2: Patient Banner
        top = drawPatientBanner(leftMargin, top, pdfPage);

        // Step 3: Additional data
        top = drawPatientDetails(leftMargin, top, pdfPage);

        // Step 4: Footer
        float footerBottom = drawFooter(leftMargin, pdfPage);

        // Step 5: Notes
        drawNotesSection(leftMargin, top, pdfPage, footerBottom);
    }
    /**
     * Filled triangle 2 mm wide and 2 mm tall, with its apex 2 mm above y and its base on y; drawn
     * only when PVCs exist.
     */
    private void drawPvcArrow(PdfDocument.Page pdfPage, float x, float y) {
        if (this.pvcIndices != null && pvcIndices.size() > 0) {
            Paint arrowPaint = new Paint();
            arrowPaint.setColor(-16777216);
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStyle(Paint.Style.FILL);
            float posOffset = y - 5.6692915f;

            Path mPath = new Path();
            mPath.moveTo(x, posOffset);
            mPath.lineTo(x - 2.8346457f, posOffset + 5.6692915f);
            mPath.lineTo(x + 2.8346457f, posOffset + 5.6692915f);
            mPath.close();
            pdfPage.getCanvas().drawPath(mPath, arrowPaint);
        }
    }


    /**
     * Draws the rectangular calibration pulse at the left of a trace row. The baseline is `rows`
     * mm below top. The pulse rises at 5 mm from marginLeft to a height of gain*10/100 mm, stays
     * flat for speed*5/100 mm, drops back and continues 2.5 mm further. At speed 100 and gain 100:
     * baseline from 2.5 to 5 mm, a 10 mm high pulse from 5 to 10 mm, and a trailing line to 12.5
     * mm.
     */
    private void drawCalibrationPulse(PdfDocument.Page pdfPage, float top, int rows) throws Exception {

        // Calibration pulse
        Paint calibrationPaint = new Paint();
        calibrationPaint.setStrokeWidth(0.8f);
        calibrationPaint.setColor(Color.BLACK);
        calibrationPaint.setStrokeCap(Paint.Cap.ROUND);
        calibrationPaint.setStrokeJoin(Paint.Join.ROUND);

        // Pulse width in millimetres follows speed (5 mm at 100) and height follows gain (10 mm at
        // 100). The local scaleFactor hides the field of the same name inside this method.
        float timeScaleFactor = speedSetting * 5 / 100.0f;
        float scaleFactor = gainSetting * 10 / 100.0f;

        // The baseline depth comes from the rows argument, for example 25 mm for the centre of the
        // first single-lead row.
        float baseY = top + rows * 2.8346457f;
        float pulseTop = top + (rows - scaleFactor) * 2.8346457f;
        float pulseRight = (timeScaleFactor + 5.0f) * 2.8346457f;

        // lead-in baseline
        pdfPage.getCanvas().drawLine(
                7.0866146f + marginLeft, baseY,
                marginLeft + 14.173229f, baseY,
                calibrationPaint);
        // rising edge
        pdfPage.getCanvas().drawLine(
                marginLeft + 14.173229f, baseY,
                marginLeft + 14.173229f, pulseTop,
                calibrationPaint);
        // pulse top
        pdfPage.getCanvas().drawLine(
                marginLeft + 14.173229f, pulseTop,
                marginLeft + pulseRight, pulseTop,
                calibrationPaint);
        // falling edge
        pdfPage.getCanvas().drawLine(
                marginLeft + pulseRight, pulseTop,
                marginLeft + pulseRight, baseY,
                calibrationPaint);
        // trailing baseline
        pdfPage.getCanvas().drawLine(
                marginLeft + pulseRight, baseY,
                marginLeft + (timeScaleFactor + 5.0f + 2.5f) * 2.8346457f, baseY,
                calibrationPaint);


    }
    private void drawSingleLeadTrace(PdfDocument.Page pdfPage, int pageIndex) throws Exception {
        // PVC count
        if (pvcIndices != null && pvcIndices.size() > 0) {
            int pvcCount = pvcIndices.size();
            drawNotesText(pdfPage);
            drawPvcCount(pdfPage, pvcCount, true);
        }
        drawSpeedGainLine(pdfPage);

        // The clip is set after the PVC count, notes box and speed line, which sit above the grid
        // and would otherwise be cut off.
        pdfPage.getCanvas().clipRect(marginLeft, gridTop, marginLeft + contentWidth, gridTop + contentWidth);

        Paint tracePaint = new Paint();
        tracePaint.setStrokeWidth(0.45f);
        tracePaint.setColor(Color.BLACK);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        tracePaint.setStrokeJoin(Paint.Join.ROUND);
        // vertical scale from sample units to points
        float gain = (((float) gainSetting) / 100.0f) * 2.8346457f * 10f / 2000.0f;
        // invertTrace flips the trace by negating the scale.
        if(reportData.invertTrace){
            gain = -gain;
        }

        float lX = 0.0f;
        float lY = 0.0f;

        HashMap<Float, Float> pvcOffsetMap = new HashMap<>();
        // Start of this page's range; peaks at or before it were drawn on earlier pages.
        int lastSampleIndex = this.sampleIndex;
        for (int row = 0; this.sampleIndex < this.totalSamples && row < 4; ++row) {
            // The first row of page 1 is sampleOffset samples shorter, leaving room for the
            // calibration pulse; the final row is cut to the samples that remain.
            int actualWidth = this.samplesPerRow - ((pageIndex == 1 && row == 0) ? this.sampleOffset : 0);
            if (this.sampleIndex + actualWidth > this.totalSamples)
                actualWidth = (this.totalSamples - this.sampleIndex);

            for (int j = 0; j < actualWidth; ++j) {
                float unitValue = (float) leadISamples[this.sampleIndex];

                // The column comes from the global index including sampleOffset, so page 1 row 0
                // starts at column sampleOffset and later rows start at 0. With offset 180 and
                // samplesPerRow 2400, sample 0 lands at 15 mm and sample 2220 at 0 mm of row 1.
                int globalSampleNumber = this.sampleIndex + this.sampleOffset;
                int lineRow = globalSampleNumber % this.samplesPerRow;

                float posX, posY;
                if (j == 0) {
                    posX = marginLeft + lineRow * 200.0f / samplesPerRow * 2.8346457f;
                    // The row baseline is 25 mm into each 50 mm row.
                    posY = gridTop + (row*50+25)*2.8346457f - (unitValue * gain);

                    lX = posX;
                    lY = posY;
                }
                else {
                    posX = marginLeft + lineRow * 200.0f / samplesPerRow * 2.8346457f;
                    posY = gridTop + (row*50+25)*2.8346457f - (unitValue * gain);

                    Canvas currentCanvas = pdfPage.getCanvas();
                    currentCanvas.drawLine(lX, lY, posX, posY, tracePaint);
                    lX = posX;
                    lY = posY;

                    if (pvcIndices.contains(sampleIndex)) {
                        pvcOffsetMap.put(marginLeft + lineRow * 200.0f / samplesPerRow * 2.8346457f, gridTop + (row * 50 + 25) * 2.8346457f - unitValue * gain);
                    }
                }

                ++this.sampleIndex;
            }
        }

        // Next, draw r-peaks if available
        if (rPeakIndices != null && rPeakIndices.size() > 0) {
            tracePaint.setStrokeWidth(0.5f);
            int rowCount = 4;
            for (Integer peakOffset: rPeakIndices) {
                // Peaks are taken as ascending, so the first peak beyond the drawn range ends the
                // loop.
                if (peakOffset > this.sampleIndex)
                    break;

                int peakIndex = sampleOffset + peakOffset;
                // The row uses the same shifted index, modulo four rows. With offset 180 and
                // samplesPerRow 2400, peak 5000 becomes index 5180, row 2, column 380.
                int rowIndex = (peakIndex / samplesPerRow) % rowCount;

                // Ignore samples before page start
                if (peakOffset <= lastSampleIndex)
                    continue;

                int colIndex = peakIndex % samplesPerRow;

                if (pvcIndices != null && pvcIndices.contains(peakOffset)) {
                    // draw a PVC tick
                    float posX = marginLeft + colIndex * 200.0f / samplesPerRow * 2.8346457f;
                    // Markers sit on the row's bottom line: PVC peaks get a filled arrow, and the
                    // others get a 2 mm tick rising from it.
                    float posY = gridTop + ((float) (rowIndex+1) * 50) * 2.8346457f;
                    drawPvcArrow(pdfPage, posX, posY);
                }
                else {
                    Canvas localCanvas = pdfPage.getCanvas();
                    float posX = marginLeft + colIndex * 200.0f / samplesPerRow * 2.8346457f;
                    float posY = gridTop + ((float) (rowIndex+1) * 50) * 2.8346457f;
                    localCanvas.drawLine(posX, posY, posX, gridTop + ((float) (rowIndex+1) * 50 - 2) * 2.8346457f, tracePaint);
                }
            }
        }
    }

    /**
     * Writes "PVC - n" 4 mm right of marginLeft and one 10pt line above gridTop. With bottomMark,
     * an arrow like the ones under PVC beats is drawn to its left. Does nothing when n is zero or
     * less.
     */
    private void drawPvcCount(PdfDocument.Page pdfPage, int pvcCount, boolean bottomMark) throws Exception {
        if (pvcCount > 0) {
            if (bottomMark) {
                drawPvcArrow(pdfPage, marginLeft + 5.6692915f, gridTop - 2.8346457f);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("PVC").append(" - ").append(pvcCount);

            TextLabel tagLabel = new TextLabel(mediumTypeface);
            tagLabel.setFallbackTypeface(baseTypeface);
            tagLabel.setText(sb.toString());
            tagLabel.setPosition(marginLeft + 11.338583f, gridTop - measureLineHeight(10));
            tagLabel.draw(pdfPage);
        }
    }
    /**
     * Filled triangle 2 mm wide with its base on y and its apex 2 mm below; drawn only when PVCs
     * exist. drawPvcTicks uses it at gridTop.
     */
    private void drawPvcMarkerUp(PdfDocument.Page currentPage, Float x, Float y) {
        if (pvcIndices != null && pvcIndices.size() > 0) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            Path path = new Path();
            path.moveTo(x, y + 5.6692915f);
            path.lineTo(x - 2.8346457f, y);
            path.lineTo(x + 2.8346457f, y);
            path.close();
            currentPage.getCanvas().drawPath(path, paint);
        }
    }
    /**
     * Draws the shaded title-and-text box under the page header. Title lines are drawn at 12pt and
     * text lines at 10pt, inside a box as wide as the grid whose height comes from
     * measureTextBlockHeight with the same strings. With no labels it shows the default notes
     * strings.
     */
    private void drawNotesText(PdfDocument.Page pdfPage, String... labels) throws Exception {
        String notesTitleText = labels.length > 0 ? labels[0] : getLocalizedString(CommonStrings.default_notes_title);
        String notesText = labels.length > 1 ? labels[1] : getLocalizedString(CommonStrings.default_notes_text);
        float blockHeight = measureTextBlockHeight(notesTitleText, notesText);
        // The box top is half a line below the header, inside the space generatePdf reserved above
        // gridTop.
        float blockTop = headerTop + headerHeight + lineHeight/ 2;
        float left = marginLeft;
        float width = contentWidth;
        float columnWidth = width - 10;
        ArrayList<String> notesLines = wrapText(12f, notesTitleText, columnWidth);
        ArrayList<String> dataLines = wrapText(10f, notesText, columnWidth);

        // Now draw a box
        Paint textBoxPaint = new Paint();
        textBoxPaint.setColor(ContextCompat.getColor(context, R.color.banner_background));

        pdfPage.getCanvas().drawRect(left, blockTop, left + width, blockTop + blockHeight, textBoxPaint);

        float textTop = blockTop + 2;
        TextLabel notesTitle = new TextLabel(boldTypeface);
        notesTitle.setTextColor(Color.BLACK);
        notesTitle.setFallbackTypeface(baseTypeface);

        for (String line: notesLines) {
            notesTitle.setPosition(left + 5, textTop);
            notesTitle.setText(line);
            notesTitle.setTextSize(12);
            notesTitle.draw(pdfPage);

            textTop += measureLineHeight(12) + 5;
        }
        textTop += 1;
        TextLabel notesLabel = new TextLabel(regularTypeface);
        notesLabel.setFallbackTypeface(baseTypeface);
        notesLabel.setTextColor(Color.BLACK);

        for (String line: dataLines) {
            notesLabel.setPosition(left + 5, textTop);
            notesLabel.setText(line);
            notesLabel.setTextSize(10);
            notesLabel.draw(pdfPage);

            textTop += measureLineHeight(10);
        }
    }

    /**
     * Rebuilds rPeakIndices and pvcIndices from segments of [peak index, class] pairs. Every peak
     * index goes into rPeakIndices. For any algorithm other than KAIv1, a peak whose class equals
     * 3 is also added to pvcIndices when reportData.markPvc is set. Input order is kept and
     * nothing is sorted.
     */
    private void classifyPeaks(List<List<Integer>> peakSegments) throws Exception {
        rPeakIndices = new ArrayList<>();
        pvcIndices = new ArrayList<>();
        for (int i = 0; i < peakSegments.size(); ++i) {
            List<Integer> listSegment = peakSegments.get(i);

            // entries come in pairs: peak index, then its class
            for (int j = 0; j < listSegment.size() - 1; j += 2) {
                // The size-1 bound stops before a lone last entry, so get(j+1) stays in range; a
                // segment of 5 entries yields 2 pairs.
                Integer nextPeak = listSegment.get(j);
                int peakValue = nextPeak;

                if ("KAIv1".equalsIgnoreCase(algorithmVersion)) {
                    rPeakIndices.add(nextPeak);
                }
                else {
                    rPeakIndices.add(nextPeak);

                    if (reportData.markPvc && listSegment.get(j+1).equals(3)) {
                        pvcIndices.add(nextPeak);
                    }
                }
            }
        }
    }

    /**
     * Measures the height in PostScript points required to render a single-line of text
     */
    private float measureLineHeight(float textSize) {
        Paint tempPaint = new Paint();
        tempPaint.setTextSize(textSize);

        // Paint reports ascent as a negative value, so negating it and adding descent gives the
        // full line height for the default typeface.
        return -tempPaint.ascent() + tempPaint.descent();
    }

    /**
     * Draws the recording details section below the banner: a heading with divider, the status,
     * the interpretation, optional lead II text, then three aligned rows for recorded time, heart
     * rate and duration. Returns the y below the last row.
     */
    private float drawPatientDetails(float left, float top, PdfDocument.Page pdfPage) throws Exception {

        // Step 1: Section title
        top += 24.0f;
        TextLabel textLabel = createHeadingText(getLocalizedString(CommonStrings.recording_details_title));
        Paint rectPaint = new Paint();
        rectPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        rectPaint.setStrokeWidth(2f);
        pdfPage.getCanvas().drawLine(left, top, left + textLabel.getWidth(), top, rectPaint);
        top += 4.0f;
        textLabel.setPosition(left, top);
        textLabel.draw(pdfPage);

        // Step 1.a: Status
        TextLabel heading = createBoldText(getStatusText());
        top = top + 12.0f + heading.getHeight();
        heading.setPosition(left, top);
        heading.draw(pdfPage);

        // Step 1.b: Interpretation
        TextLabel interpretText = createDetailText(getInterpretationText());
        top += 4.0f + interpretText.getHeight();
        interpretText.setPosition(left, top);
        interpretText.draw(pdfPage);

        // Step 1.c: Optional Leads (BPM details for second lead)
        if (ecgReader != null && ecgReader.sampleCount(EcgFileReader.Lead.LEAD_2) > 0) {
            // Shown only when the file holds lead II samples; the wording depends on whether the
            // algorithm is KAIv2.
            String bpmDetails = "KAIv2".equalsIgnoreCase(algorithmVersion) ? getLocalizedString(CommonStrings.lead_info_v2) : getLocalizedString(CommonStrings.lead_info);
            TextLabel detailLabel = createBodyText(bpmDetails);
            top += 4.0f + detailLabel.getHeight();
            detailLabel.setPosition(left, top);
            detailLabel.draw(pdfPage);
        }

        // Step 2: Patient Details
        top += 16.0f;
        String[] fieldValues = new String[3];
        String[] fieldNames = new String[3];

        String title = getLocalizedString(CommonStrings.recorded_label);
        fieldNames[0] = title;
        DateTime recordingDate = reportData.recordedAt;
        // The recorded time here uses the constructor's fixed US pattern, while the page header
        // uses EcgUtils.formatDateTime.
        String formattedDate = dateFormatter.format(recordingDate);
        fieldValues[0] = formattedDate;

        title = getLocalizedString(CommonStrings.heart_rate_label);
        fieldNames[1] = title;
        String model = getDeviceModel();
        if (model.equals("---")) {
            fieldValues[1] = model;
        }
        else {
            // "---" means no heart rate, so the unit is left off.
            fieldValues[1] = model + " " + getLocalizedString(CommonStrings.heart_rate_unit_full);
        }

        title = getLocalizedString(CommonStrings.duration_label);
        fieldNames[2] = title;
        fieldValues[2] = getFirmwareText(context.getResources());


        // Draw common texts
        TextLabel fieldLabel = createSubtitleText(fieldNames[0]);
        TextLabel fieldValue = createBodyText(fieldValues[0]);

        float fieldTop = top;
        for (int j = 0; j < 3; j++) {
            fieldTop += fieldLabel.getHeight();

            // Title
            fieldLabel.setText(fieldNames[j]);
            fieldLabel.setPosition(left, fieldTop);
            fieldLabel.draw(pdfPage);

            fieldValue.setText(fieldValues[j]);
            float labelWidth = fieldLabel.getWidth() + left;
            // Values start at the end of the label or at 135 pt, whichever is greater, plus 10 pt,
            // so short labels keep their values in one column.
            fieldValue.setPosition(Math.max(labelWidth, 135.0f) + 10, fieldTop);
            fieldValue.draw(pdfPage);

            // 4 pt between rows, on top of each label height.
            fieldTop += 4;
        }

        top = fieldTop;
        return top;
    }
    private TextLabel createDetailText(String text) {
        TextLabel tagEntry = createBaseText();
        tagEntry.setTextSize(12);
        tagEntry.setText(text);
        return tagEntry;
    }

    void drawGrid(PdfDocument.Page mPage) throws Exception {
        Paint p = new Paint();
        // draw grid lines.  smallgrid first, then big grid on top of that
        p.setColor(0xFFD1D1F5);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setStrokeWidth(0.3f);
        int xRows = 200;
        int yRows = 200;

        // light small grid: one horizontal and one vertical line per 1 mm step
        int lineCount = 0;
        // Each 1 mm step adds one horizontal and one vertical line as two start/end point pairs;
        // multiples of 5 are skipped because the 5 mm layer draws them.
        float[] dotLine = new float[1592];
        for (int r = 0; r < xRows; r++) {
            if (r % 5 == 0) continue;
            dotLine[lineCount++] = this.marginLeft;
            dotLine[lineCount++] = this.gridTop + r*2.8346457f;
            dotLine[lineCount++] = this.marginLeft + xRows*2.8346457f;
            dotLine[lineCount++] = this.gridTop + r*2.8346457f;
            dotLine[lineCount++] = this.marginLeft + r*2.8346457f;
            dotLine[lineCount++] = this.gridTop;
            dotLine[lineCount++] = this.marginLeft + r*2.8346457f;
            dotLine[lineCount++] = this.gridTop + xRows*2.8346457f;
        }

        mPage.getCanvas().drawLines(dotLine, p);

        p.setColor(0xFF8C8C8C);
        p.setStrokeWidth(0.3f);
        // Horizontal 5 mm lines skip every 10th (50 mm) and vertical ones every 5th (25 mm), which
        // are the spacings of the bold layer.
        for (int r = 0; r <= 40; r++) {
            if (r % 10 == 0) continue;
            mPage.getCanvas().drawLine(this.marginLeft, this.gridTop + r*5*2.8346457f,
                    this.marginLeft+xRows*2.8346457f, this.gridTop + r*5*2.8346457f, p);
        }
        for (int c = 0; c <= 40; c++) {
            if (c % 5 == 0) continue;
            mPage.getCanvas().drawLine(this.marginLeft + c*5*2.8346457f, this.gridTop,
                    this.marginLeft + c*5*2.8346457f, this.gridTop + yRows*2.8346457f, p);
        }

        if (singleLead) {
            p.setColor(0xFF333333);
            p.setStrokeWidth(0.5f);
        }

        // draw bold rows even in multi lead for visual matching of rows
        for (int r = 0; r <= 4; r++) {
            mPage.getCanvas().drawLine(this.marginLeft, this.gridTop + r*yRows/4f*2.8346457f,
                    this.marginLeft+yRows*2.8346457f, this.gridTop + r*yRows/4f*2.8346457f, p);
        }

        p.setStrokeWidth(0.5f);
        for (int c = 0; c <= 4 * 2; c++) {
            mPage.getCanvas().drawLine(this.marginLeft + c*xRows/8f*2.8346457f, this.gridTop,
                    this.marginLeft + c*xRows/8f*2.8346457f, this.gridTop + xRows*2.8346457f, p);
        }

    }
    /**
     * Runs the whole build. It opens the recording, loads leads and peaks, derives row, offset and
     * page counts, creates the document for the chosen paper, places the header and grid, draws
     * the summary, waveform, trend and rhythm pages in index order, and writes the file. Any
     * exception is logged and rethrown after the finally block has closed whatever is still open.
     */
    void generatePdf() throws Exception {
        this.reportName = this.reportData.reportName;

        try {

            String ecgFilename = FileStorage.getRawAtcFile(this.reportData.recordingId).getPath();
            // With enhancedFilter the enhanced file is used even when it does not exist, after a
            // warning; open then decides whether to fail.
            if(reportData.enhancedFilter) {
                File filteredECG = FileStorage.getEnhancedAtcFile(reportData.recordingId);
                if(!filteredECG.exists()) {
                    Logger2.warn("Couldn't find expected Enhanced-Filtered file: %s.", filteredECG);
                }
                ecgFilename = FileStorage.getEnhancedAtcFile(reportData.recordingId).getPath();
            }

            this.ecgReader = new EcgFileReader();
            // Fewer than two samples cannot form a trace, so the report is refused.
            if(!ecgReader.open(ecgFilename) || ecgReader.getTotalSamples() < 2) {
                throw new Exception("Can't create PDF");
            }

            this.sampleIndex = 0;

            int samplesPerTick = ecgReader.getSampleRate();
            // Needs the sample rate before loadEcgData. At speed 100 and 300 samples per second
            // this gives 2400 samples per 200 mm row.
            this.samplesPerRow = (int) (samplesPerTick * 8 * 100.0 / speedSetting);

            this.loadEcgData();

            singleLead = leadISamples != null && leadIISamples == null;

            double speed = speedSetting;
            // At speed 100, scaleFactor is 15 and sampleOffset is rate*15/25, which is 0.6 s of
            // samples (180 at 300 per second). That equals the 15 mm the calibration area takes at
            // 25 mm per second.
            this.scaleFactor = (float) (speed / 100.0 * 5.0 + 5.0 + 5.0);
            this.sampleOffset = (int) (100.0 / speed * samplesPerTick * scaleFactor / 25.0);

            int unusedSamplesInLastRow = 0;
            // A single-lead page holds four rows and a six-lead page one row per lead, so the
            // remainder is taken per page or per row.
            if (singleLead)
                unusedSamplesInLastRow = (this.totalSamples + this.sampleOffset) % (4*this.samplesPerRow);
            else
                unusedSamplesInLastRow = (this.totalSamples + this.sampleOffset) % this.samplesPerRow;

            // drop a final row that would stay almost empty
            if (unusedSamplesInLastRow < 150) {
                // Six-lead example at 300 per second with 7120 samples and offset 180: (7120+180)
                // % 2400 = 100, which is below 150, so totalSamples becomes 7020 and the page
                // count is ceil(7200/2400) = 3.
                this.totalSamples = this.totalSamples - unusedSamplesInLastRow;
            }
            if (singleLead) {
                // Single-lead example with 9000 samples and offset 180: ceil(9180/9600) = 1 page.
                this.pageCount = (int)Math.ceil(((double)(this.sampleOffset + this.totalSamples)) / (4*this.samplesPerRow*1d));
            }
            else
                this.pageCount = (int)Math.ceil(((double)(this.sampleOffset + this.totalSamples)) / (this.samplesPerRow*1d));
            Logger2.debug("createReport(): About to render pages. Total pages %d", this.pageCount);

            // LETTER selects US Letter; any other paper size uses ISO A4.
            final boolean portraitPrint = (this.reportData.paperSize == ReportData.PaperSize.LETTER);

            final PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.NA_LETTER;
            // Sizes are in mils (thousandths of an inch) and are converted to points by *72/1000
            // for measureHeaderHeight; 8500 mils becomes 612 pt.
            float pageWidth = mediaSize.getWidthMils();
            float pageHeight = mediaSize.getHeightMils();
            final PrintAttributes.MediaSize mediaSizeA4 = PrintAttributes.MediaSize.ISO_A4;
            if (!portraitPrint) {
                pageWidth = mediaSizeA4.getWidthMils();
                pageHeight = mediaSizeA4.getHeightMils();
            }

            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
            builder.setMediaSize(portraitPrint ? mediaSize : PrintAttributes.MediaSize.ISO_A4);
            builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
            // 150 dpi in both directions, with no minimum margins.
            builder.setResolution(new PrintAttributes.Resolution("1", "label", 150, 150));
            this.pdfDocument = new PrintedPdfDocument(context, builder.build());

            // With no labels this is zero unless PVCs exist. Only then is room for the notes box
            // reserved above the grid, widened if needed to fit the trend or rhythm page boxes.
            float maxNotesHeight = this.measureTextBlockHeight();
            if (hasSecondLeadData()) {
                // Each extra page is counted before any page is drawn, because every footer prints
                // the total.
                ++extraPageCount;
                if (maxNotesHeight > 0) {
                    maxNotesHeight = Math.max(maxNotesHeight, this.measureTextBlockHeight(getLocalizedString(CommonStrings.trend_page_title), getLocalizedString(CommonStrings.trend_page_description)));
                }
            }

            if (hasPvcData()) {
                ++extraPageCount;
                if (maxNotesHeight > 0) {
                    maxNotesHeight = Math.max(maxNotesHeight, this.measureTextBlockHeight(getLocalizedString(CommonStrings.rhythm_strip_title), getLocalizedString(CommonStrings.rhythm_strip_description)));
                }
            }

            // Left margin: 26 pt on Letter, 14 pt on A4.
            this.marginLeft = portraitPrint ? 26 : 14;
            this.lineHeight = measureLineHeight(12);
            this.headerHeight = measureHeaderHeight(pageWidth * 72f / 1000f) + lineHeight;
            this.rowSpacing = measureLineHeight(10) + lineHeight;

            this.headerTop = 32;
            // The grid starts below the header block, the optional notes box and 1.5 lines.
            this.gridTop = this.headerHeight + 32f + maxNotesHeight + lineHeight*1.5f;

            // The summary page uses index 0; waveform pages continue at 1.
            PdfDocument.Page first = pdfDocument.startPage(0);
            drawFirstPage(first);
            pdfDocument.finishPage(first);

            // Render body pages
            this.renderPages();

            // The trend page index follows the last waveform page. The rhythm page goes after it,
            // or takes that same index when there is no trend page.
            drawLeadPage(pageCount+1);

            drawRhythmPage(pageCount + extraPageCount);

            ouputStream = openOutputStream();
            // Closing and nulling each resource here means the finally block only cleans up after
            // a failure.
            pdfDocument.writeTo(ouputStream);
            ouputStream.close();
            ouputStream = null;

            pdfDocument.close();
            pdfDocument = null;

            ecgReader.close();
            ecgReader = null;
        }
        catch (Exception e) {
            Logger2.exception(e, "Exception generating PDF");
            throw e;
        }
        finally {
            // Errors while closing are logged and dropped so they do not replace the exception
            // being rethrown.
            try {
                if (ouputStream != null) {
                    ouputStream.close();
                    ouputStream = null;
                }

                if (ecgReader != null) {
                    ecgReader.close();
                    ecgReader = null;
                }

                if (pdfDocument != null) {
                    pdfDocument.close();
                    pdfDocument = null;
                }
            }
            catch (Exception ee) {
                Logger2.exception(ee, "swallowed exception attempting to close files");
            }
        }
    }

    /**
     * Draws the header on every waveform, trend and rhythm page, in columns. The title is
     * vertically centred in headerHeight. Next come label/value rows for name, reference, recorded
     * time, heart rate and duration. Last is the status text with the interpretation beside or
     * below it, plus lead II information when present. measureHeaderHeight estimates the same
     * content, so both must change together.
     */
    private void drawReportHeader(PdfDocument.Page pdfPage) throws Exception {
        String heartApp = getLocalizedString(CommonStrings.report_title);

        TextLabel heartAppLabel = createTitleText(heartApp);
        float colWidth1 = 18 + heartAppLabel.getWidth();
        heartAppLabel.setPosition(this.marginLeft, this.headerTop + this.headerHeight / 2 - heartAppLabel.getHeight() / 2);
        heartAppLabel.draw(pdfPage);

        // Two equal columns share the width left after the title column and a 4 mm gap.
        float colWidth2 = (pdfPage.getInfo().getPageWidth() - this.marginLeft * 2 - 11.338583f - colWidth1) / 2;


        Resources res = context.getResources();

        String[] fields = new String[5];
        String[] values = new String[5];

        int fieldCount = 0;
        String patientName = getPatientName();
        if (!TextUtils.isEmpty(patientName)) {
            fields[fieldCount] = getLocalizedString(CommonStrings.name_label);
            values[fieldCount] = patientName;
            fieldCount++;
        }

        if (!TextUtils.isEmpty(reportData.reference)) {
            fields[fieldCount] = getLocalizedString(CommonStrings.reference_label);
            values[fieldCount] = reportData.reference != null ? reportData.reference : "";
            fieldCount++;
        }

        fields[fieldCount] = getLocalizedString(CommonStrings.recorded_label);
        values[fieldCount] = EcgUtils.formatDateTime(reportData.recordedAt);
        ++fieldCount;

        fields[fieldCount] = getLocalizedString(CommonStrings.heart_rate_label);
        String model = getDeviceModel();
        if (model.equals("---")) {
            values[fieldCount] = model;
        } else {
            values[fieldCount] = model + " " + getLocalizedString(CommonStrings.heart_rate_unit);
        }
        ++fieldCount;

        fields[fieldCount] = getLocalizedString(CommonStrings.duration_label);
        values[fieldCount] = getFirmwareText(context.getResources());
        ++fieldCount;

        TextLabel rowLabel = createBoldText(fields[0]);
        TextLabel mPaint = createBodyText(values[0]);

        float maxRowWidth = 0;
        for (int i = 0; i < fieldCount; ++i) {
            rowLabel.setText(fields[i]);
            if (rowLabel.getWidth() > maxRowWidth) {
                maxRowWidth = rowLabel.getWidth();
                // Records the widest label plus 2 pt; the label column is then capped at 55% of
                // the column width.
                maxRowWidth+=2;

            }
        }

        float maxAllowed = colWidth2 * 0.55f;
        if (maxRowWidth > maxAllowed) {
            maxRowWidth = maxAllowed;
        }

        float maxColumnWidth2 = colWidth2 - maxRowWidth;
        // 3 mm gap between labels and values.
        maxColumnWidth2 -= 8.503937f;

        float col2Top = this.headerTop;
        float col2Left = this.marginLeft + colWidth1;
        int entriesCount = 0;
        for (int i = 0; i < fieldCount; ++i) {
            if (values[i] == null)
                continue;
            rowLabel.setText(fields[i]);
            // Labels and values that are too wide are shortened with "..." rather than wrapped;
            // only the name wraps.
            truncateToWidth(rowLabel, maxAllowed, true);
            rowLabel.setPosition(col2Left, col2Top + (float) entriesCount * rowLabel.getHeight());
            rowLabel.draw(pdfPage);

            // Custom position adjustment for mult-page reporting name
            if (i == 0 && fields[0].equalsIgnoreCase(getLocalizedString(CommonStrings.name_label))){
                // The name wraps over as many rows as it needs, and each row moves the following
                // fields down.
                ArrayList<String> lines = wrapText(10f, values[0], maxColumnWidth2);
                for (int j = 0; j < lines.size(); j++) {
                    mPaint.setText(lines.get(j));
                    mPaint.setPosition(col2Left + 8.503937f + maxRowWidth, col2Top + (float) entriesCount * rowLabel.getHeight());
                    mPaint.draw(pdfPage);
                    entriesCount++;
                }
            }
            else {
                mPaint.setText(values[i]);
                truncateToWidth(mPaint, maxColumnWidth2, true);
                mPaint.setPosition(col2Left + 8.503937f + maxRowWidth, col2Top + (float) entriesCount * rowLabel.getHeight());
                mPaint.draw(pdfPage);
                ++entriesCount;
            }
        }
        float col3Top = this.headerTop;
        // The third column starts after column two and a 4 mm gap.
        float col3Left = colWidth2 + 11.338583f + col2Left;

        String statusText = getStatusText();
        String interpretation = getInterpretationText();
        Float textBlockWidth = colWidth2 - 11.338583f;
        ArrayList<String> lines = wrapText(12f, statusText, textBlockWidth - 8.503937f);

        float maxAvgWidth = 0;
        for (int i = 0; i < lines.size(); i++) {

            rowLabel.setText(lines.get(i));
            rowLabel.setPosition(col3Left, col3Top);
            rowLabel.draw(pdfPage);
            col3Top += rowLabel.getHeight();
            if (maxAvgWidth < rowLabel.getWidth()) maxAvgWidth = rowLabel.getWidth();
        }
        float col4Top = this.headerTop;
        float col4Left = col3Left + maxAvgWidth + 8.503937f;

        mPaint.setText(interpretation);
        // The interpretation sits to the right of the status when it fits in the space left in
        // that column. Otherwise it wraps below, starting one row down from headerTop.
        if (mPaint.getWidth() > (colWidth2 - maxAvgWidth - 8.503937f)) {
            col4Top += rowLabel.getHeight();
            lines = wrapText(12f, interpretation, textBlockWidth);
            for (int i = 0; i < lines.size(); i++) {
                mPaint.setText(lines.get(i));
                mPaint.setPosition(col3Left, col4Top);
                mPaint.draw(pdfPage);
                col4Top += mPaint.getHeight();
            }


        } else {
            mPaint.setPosition(col4Left, col4Top);
            col4Top += mPaint.getHeight();
            mPaint.draw(pdfPage);
        }
        float col4Height_2 = col4Top;

        // Lead II information is limited to three wrapped lines placed below the interpretation.
        if (ecgReader.sampleCount(EcgFileReader.Lead.LEAD_2) > 0) {
            mPaint.setPosition(col3Left, Math.max(col3Top, col4Height_2));
            String lead2Info = "KAIv2".equalsIgnoreCase(algorithmVersion) ? getLocalizedString(CommonStrings.lead_info_v2) : getLocalizedString(CommonStrings.lead_info);
            lines = wrapText(12f, lead2Info, colWidth2);
            int lineCount = Math.min(3, lines.size());
            for (int i = 0; i < lineCount; i++) {
                mPaint.setText(lines.get(i));
                mPaint.setPosition(col3Left, col4Height_2);
                mPaint.draw(pdfPage);
                col4Height_2 += mPaint.getHeight();
            }
        }
    }

    void loadEcgData() throws Exception {
        int playRate = ecgReader.getSampleRate();

        // load ECG data from file
        totalSamples = ecgReader.getTotalSamples();
        Logger2.debug("prepareECGData: mTotalEcgSamples is %d", totalSamples);

        int headerFormat = ecgReader.header.format;
        byte sampleBuffer[] = new byte[playRate * 20];

        // The 'main' ECG samples always exist
        try {
            Logger2.debug("Lead I samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_1));
            Logger2.debug("Lead II samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_2));
            Logger2.debug("Lead III samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_3));

            Logger2.debug("Lead 4 samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_4));
            Logger2.debug("Lead 5 samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_5));
            Logger2.debug("Lead 6 samples %d", ecgReader.sampleCount(EcgFileReader.Lead.LEAD_6));

            if (ecgReader.sampleCount(EcgFileReader.Lead.LEAD_1) <= 0) {
                Logger2.error("Error reading ECG LEAD_1 samples");
                throw new RuntimeException("Error reading ECG LEAD_1 samples");
            }
            leadISamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_1);

            // Alternate samples will only be present in certain cases
            if (ecgReader.sampleCount(EcgFileReader.Lead.LEAD_2) > 0) {
                leadIISamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_2);
            }

            if (ecgReader.sampleCount(EcgFileReader.Lead.LEAD_3) > 0) {
                leadIIISamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_3);
            }

            if(ecgReader.sampleCount(EcgFileReader.Lead.LEAD_4) > 0){
                aVRSamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_4);
            }

            if(ecgReader.sampleCount(EcgFileReader.Lead.LEAD_5) > 0){
                aVLSamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_5);
            }

            if(ecgReader.sampleCount(EcgFileReader.Lead.LEAD_6) > 0){
                aVFSamples = ecgReader.readLead(EcgFileReader.Lead.LEAD_6);
            }
        } catch (IOException e) {
            Logger2.exception(e, "Error reading ECG samples");
            throw new RuntimeException(e);
        }

        // Filtering is applied only when the raw file was read.
        if (!reportData.enhancedFilter) {
            // Filter the ECG data
            int mainsHz = ecgReader.getMainsFrequency();
            if (leadISamples != null) {
                leadISamples = SignalUtils.filterSignal(leadISamples, ecgReader.getSampleRate(), mainsHz);
            }
            if (leadIISamples != null) {
                leadIISamples = SignalUtils.filterSignal(leadIISamples, ecgReader.getSampleRate(), mainsHz);
            }
            if (leadIIISamples != null) {
                leadIIISamples = SignalUtils.filterSignal(leadIIISamples, ecgReader.getSampleRate(), mainsHz);
            }
            if (aVRSamples != null){
                aVRSamples = SignalUtils.filterSignal(aVRSamples, ecgReader.getSampleRate(), mainsHz);
            }

            if (aVLSamples != null){
                aVLSamples = SignalUtils.filterSignal(aVLSamples, ecgReader.getSampleRate(), mainsHz);
            }

            if (aVFSamples != null){
                aVFSamples = SignalUtils.filterSignal(aVFSamples, ecgReader.getSampleRate(), mainsHz);
            }
        }


        singleLead = leadISamples != null && leadIISamples == null;

        if ("KAIv2".equalsIgnoreCase(algorithmVersion)) {
            if (peakLists != null) {
                classifyPeaks(peakLists);
            }
        }
        else if (singleLead) {
            loadPeakIndices();
        }

    }

    /**
     * Shortens the label's text one character at a time, adding "..." when ellipsis is set, until
     * it fits limitWidthPdf or one character is left. Too-wide "Recording" becomes "Recordin...",
     * then "Recordi...", and so on; the last try can still exceed the limit.
     */
    void truncateToWidth(TextLabel mPaint, float limitWidthPdf, boolean ellipsis) {
        if (mPaint.getWidth() > limitWidthPdf) {
            // truncate the text to the available width
            String largeString = mPaint.getText();
            int len = largeString.length();
            do {
                len--;
                mPaint.setText(largeString.substring(0, len) + (ellipsis ? "..." : ""));
            } while (mPaint.getWidth() > limitWidthPdf && len > 1);
        }
    }
}
