package com.evdabex.aliveecg.kardiav2.viewmodel;

import app.util2.DateTimeUtil;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.data.models.Caregiver;
import com.evdabex.data.models.SendRecording;
import com.evdabex.data.models.SendReport;
import com.evdabex.sync.ServerUrls;

import app.data.EcgCursorFactory;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import app.repository.BpRepository;
import app.repository.CaregiverRepository;

import analytics.AnalyticsUtils;

import okhttp3.Request;

import org.joda.time.DateTime;

import retrofit2.adapter.rxjava2.Result;

import app.webapp.WebAppService;

/**
 * Shared ViewModel holding the state for generating reports and
 * sending reports or recordings to caregivers.
 */

public class SendReportViewModel extends ViewModel {
    private Disposable caregiverSubscription;
    private Disposable pdfSubscription;
    private Disposable recordingsSubscription;

    private final List<String> shareFields = new ArrayList<>();

    private String reportName;
    private String reportLabel;
    private long reportTimestamp;
    private int reportRange;
    private int reportCount;
    private String reportMessage = "";
    private String reportSubject = "";

    private String recordingKey;

    /*
    * Selects which report flow is running
    */
    private final MutableLiveData<ReportType> reportTypeLiveData = new MutableLiveData<>();

    private final MutableLiveData<DateTime> startDate = new MutableLiveData<>();
    private final MutableLiveData<DateTime> endDate = new MutableLiveData<>();

    private final MutableLiveData<Boolean> reportReady = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasCaregivers = new MutableLiveData<>();
    private final MutableLiveData<Boolean> caregiverReportSent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pdfDownloaded = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sendUserEmail = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordingsSent = new MutableLiveData<>();

    // Enum used to support data binding of form input result
    private final MutableLiveData<ValidationResult> validationResult = new MutableLiveData<>();

    // Signals that a report was requested
    private final MutableLiveData<Boolean> reportRequested = new MutableLiveData<>();

    // Caregivers that are not deleted
    private final MutableLiveData<List<Caregiver>> caregivers = new MutableLiveData<>();

    // Currently selected caregivers
    private List<CaregiverListItem> selectedCaregivers = new ArrayList<>();

    /**
     * This is used to notify whether any caregiver is selected
     */
    public MutableLiveData<Boolean> caregiversSelected = new MutableLiveData<>();

    private CursorFactoryProvider getCursorFactoryProvider(){
        return EntryPointAccessors.fromApplication(
                AliveECGApp.getAppContext().getApplicationContext(),
                CursorFactoryProvider.class
        );
    }

    /**
     * Creates the consumer for caregiver lists.
     *
     * @return consumer that posts the list of active caregivers
     */
    private Consumer<List<Caregiver>> caregiverListConsumer() {
        return this::postActiveCaregivers;
    }

    /**
     * Used to orchestrate downloading the pdf report
     */
    private static void downloadPdf(final File file, final File dir, String query) throws Exception {
        //Delete pdf file if it exists
        file.delete();
        // This creates the exported directory if it is missing. The results of delete and mkdirs
        // are ignored.
        dir.mkdirs();

        final Request request = new Request.Builder()
                .url(query)
                .addHeader("Accept", "application/pdf")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "RestController.autoAuthtoken")
                .build();
        WebAppService.getInstance().downloadFile(request, file);
    }

    /**
     * Notifies that the PDF report has been
     * downloaded successfully.
     *
     * @throws Exception PDF download exception
     */
    private void onPdfDownloaded() throws Exception {
        Logger2.debug("Downloading PDF report succeed.");
        pdfDownloaded.postValue(true);
    }

    /**
     * Notifies that the PDF report could not be
     * downloaded successfully.
     *
     * @param throwable PDF download error
     * @throws Exception PDF download exception
     */
    private void onPdfDownloadError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "onComplete() Error downloading report.");
        pdfDownloaded.postValue(false);
    }

    /**
     * Downloads the report once the caregiver stream completes.
     */
    private void onCaregiverStreamComplete() throws Exception {
        downloadReport();
    }

    /**
     * The report is downloaded even when the caregiver stream fails.
     *
     * @param throwable caregiver stream error
     * @throws Exception caregiver list unpacking error
     */
    private void onCaregiverStreamError(Throwable throwable) throws Exception {
        downloadReport();
    }

    /**
     * This method is used to log error when fetching
     * caregiver from the network api
     *
     * @param throwable the fetching error
     *
     * @throws Exception safety
     */
    @SuppressLint("LogConditional")
    private static void logCaregiverFetchError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "updateCaregiverList failed.");
    }

    /**
     * Log information to debug that caregiver fetch was successful
     *
     * @throws Exception safety
     */
    @SuppressLint("LogConditional")
    private static void logCaregiverFetchSuccess() throws Exception {
        Logger2.debug("updateCaregiverList succeed.");
    }

    /**
     * Post response from the caregiver stream.
     * Only caregivers that are not deleted are posted.
     *
     * @param caregiverList the caregiver in the list
     *
     * @throws Exception to ensure safety of the program
     */
    private void postActiveCaregivers(List<Caregiver> caregiverList) throws Exception {
        // A caregiver with a non-null deleted time is left out. A new list is built on each call.
        List<Caregiver> filterList = new ArrayList<>();
        for (Caregiver c : caregiverList) {
            if (c.getDeletedTime() == null) {
                filterList.add(c);
            }
        }
        caregivers.postValue(filterList);
    }

    /**
     * Get the ECG cursor factory
     * @return EcgCursorFactory
     */
    private EcgCursorFactory getEcgCursorFactory() {
        return getCursorFactoryProvider().ecgCursorFactory();
    }

    /**
     * The caregiver recordings were successfully posted
     * Use a LiveData boolean to signal success or failure
     * of this operation
     *
     * @param serviceResponse the server response
     *
     * @throws Exception to ensure code safety
     */
    private void onRecordingsSent(Result<?> serviceResponse) throws Exception {
        recordingsSent.postValue(true);
    }

    /**
     * The caregiver recordings were not posted successfully.
     * Use the boolean livedata to send status response on the
     * post operation
     *
     * @param throwable caregiver recordings post error
     *
     * @throws Exception to ensure code safety
     */
    private void onRecordingsError(Throwable throwable) throws Exception {
        recordingsSent.postValue(false);
        Logger2.error(throwable, "Caregivers SendRecordings failed.");
    }

    /**
     * This is the result handler for the send report operation
     *
     * @param serviceResponse the server's response
     * @throws Exception for safety
     */
    private void onReportSent(Result<?> serviceResponse) throws Exception {
        caregiverReportSent.postValue(true);
    }

    /**
     * Used to catch errors from send report operations
     * @param throwable Report upload error
     * @throws Exception for safety
     */
    private void onReportError(Throwable throwable) throws Exception {
        caregiverReportSent.postValue(false);
        Logger2.error(throwable, "Caregivers SendReport failed.");
    }

    /**
     * Method to log that the caregiver list failed to load
     *
     * @param throwable the error to be logged
     *
     * @throws Exception for the sake of safety
     */
    @SuppressLint("LogConditional")
    private static void logCaregiverLoadError(Throwable throwable) throws Exception {
        Logger2.error(throwable, "updateCaregiverList failed.");
    }

    /**
     * Method to log that the caregiver list was loaded successfully
     *
     * @throws Exception for the sake of safety
     */
    @SuppressLint("LogConditional")
    private static void logCaregiverLoadSuccess() throws Exception {
        Logger2.debug("updateCaregiverList succeed.");
    }

    /**
     * This is the input validator for the multipurpose
     * report input. It posts the validation result.
     *
     * @param showValidationResult if true and the inputs are valid,
     *                             reportReady is posted as well
     */
    private void validateInputs(boolean showValidationResult) {
        // Check start date
        if (startDate.getValue() == null) {
            // The checks run in this order and stop at the first failure, which is the only result
            // reported. isValidDateRange passes when the end is in a later year, or in the same
            // year on the same or a later day, so a one-day range is valid.
            validationResult.postValue(ValidationResult.START_DATE);
            return;
        }
        // Check end date
        else if (endDate.getValue() == null) {
            validationResult.postValue(ValidationResult.END_DATE);
            return;
        }
        // Check if dates dont make sense, i.e end date precedes start date, etc..
        else if (!isValidDateRange(startDate.getValue(), endDate.getValue())) {
            validationResult.postValue(ValidationResult.INVALID_DATE);
            return;
        }
        // Check share target, i.e make sure at least one share field is selected
        else if (shareFields.isEmpty()) {
            validationResult.postValue(ValidationResult.REPORT_MODE);
            return;
        }

        // reportReady is set only when the caller asks for it and every check has passed. NO_ERROR
        // follows after it.
        if(showValidationResult){
            reportReady.postValue(true);
        }
        validationResult.postValue(ValidationResult.NO_ERROR);
    }


    /**
     * Method called to download a report for the selected date range.
     */
    private void downloadReport(){
        // Every download writes to exported/report.pdf in the cache directory and replaces the
        // previous file.
        final File export = new File(AliveECGApp.getAppContext().getCacheDir() + File.separator + "exported");
        final File file = new File(export, "report.pdf");

        // Both dates are checked before the query is built. If either is missing, pdfDownloaded is
        // set to false and nothing is downloaded.
        if(startDate.getValue() == null || endDate.getValue() == null){
            Logger2.warn("Download PDF report failed due incorrect dates");
            pdfDownloaded.postValue(false);
            return;
        }

        // The start is moved to the start of its day and the end is passed through
        // DateTimeUtil.endOfDay, so whole days are requested.
        @SuppressWarnings("JodaTimeConstructor") DateTime startofDay = new DateTime(startDate.getValue()).withTimeAtStartOfDay();
        DateTime endofDay = DateTimeUtil.endOfDay(endDate.getValue());

        final String startTimeString = AnalyticsUtils.encodeParam(AnalyticsUtils.dateFormat.format(startofDay.toDate()));
        final String endTimeString = AnalyticsUtils.encodeParam(AnalyticsUtils.dateFormat.format(endofDay.toDate()));
        final String shareFieldString = getShareFieldsString();

        String rawPref = AppPreferencesActivity.getDefaultPrefs().getString("units", "1");
        // The stored units preference is a 1-based number, so the default "1" selects array index
        // 0. A non-numeric value makes parseInt throw NumberFormatException. If the selected entry
        // equals the metric resource string, the units are "metric"; any other entry gives
        // "imperial".
        final String units = AliveECGApp.getAppContext().getResources().getStringArray(LayoutIds.layoutIdExtraE)[Integer.parseInt(rawPref) - 1]
                .equals(AliveECGApp.getAppContext().getResources().getString(StringResources.ep)) ? "metric" : "imperial";

        // Both times are URL-encoded. An empty share field list gives an empty shareFields
        // parameter.
        final String query = ServerUrls.getKardiaV1Url() + String.format(
                "/summary_report?startTime=%s&endTime=%s&unitPreference=%s&shareFields=%s",
                startTimeString,
                endTimeString,
                units,
                shareFieldString);

        // The subscription is kept so disposeSubscriptions can cancel it. There is no observeOn,
        // so onPdfDownloaded and onPdfDownloadError run on an io thread.
        pdfSubscription = Completable.fromAction(() -> downloadPdf(file, export, query))
                .subscribeOn(Schedulers.io())
                .subscribe(this::onPdfDownloaded, this::onPdfDownloadError);
    }


    public LiveData<List<Caregiver>> getCaregivers() {
        return caregivers;
    }

    /**
     * Starts fetching caregivers and returns the current list
     */
    public List<Caregiver> fetchCaregiversFromService() {
        // Returns the caregivers cached before this fetch finishes, or an empty list if none are
        // cached yet. The fetched list arrives later through postActiveCaregivers.
        CaregiverRepository.getInstance(AliveECGApp.getAppContext())
                .fetchRemoteCaregivers()
                .subscribeOn(Schedulers.io())
                .subscribe(caregiverListConsumer(),
                        SendReportViewModel::logCaregiverFetchError,
                        SendReportViewModel::logCaregiverFetchSuccess);
        if (caregivers.getValue() == null) {
            return (new ArrayList<>());
        }
        return caregivers.getValue();
    }

    public void setReportType(ReportType reportType){
        reportTypeLiveData.setValue(reportType);
    }

    public String getReportLabel() {
        return reportLabel;
    }

    public void setStartDate(DateTime date) {
        startDate.setValue(date);
    }

    public int getReportRange() {
        return reportRange;
    }

    public LiveData<DateTime> getStartDateLiveData() {
        return startDate;
    }

    public String getReportName() {
        return reportName;
    }

    public void requestReport() {
        reportRequested.setValue(true);
    }

    public Long getReportTimestamp() {
        return reportTimestamp;
    }

    @Nullable
    public DateTime getEndDate() {
        return endDate.getValue();
    }

    @Nullable
    public String getEndDateString() {
        if(endDate.getValue() == null){
            return null;
        }
        DateTime d = endDate.getValue();
        // Month, day and year are not zero-padded, so month 3, day 7 gives "3/7/" followed by the
        // year.
        return d.getMonthOfYear() +"/"+d.getDayOfMonth() +"/"+d.getYear();
    }

    public LiveData<ValidationResult> getValidationResult() {
        return validationResult;
    }

    public String getPdfFileName() {
        try {
            new File(AliveECGApp.getAppContext().getCacheDir() + File.separator + "exported");
            return "report.pdf";

        } catch (Exception e) {
            Logger2.error(e, "Downloaded PDF pdf file does not exist.");
        }
        return null;
    }

    public String getReportTitle() {
        // String concatenation prints "null" on the side of a missing date.
        return getStartDateString() + " - " + getEndDateString();

    }

    public List<CaregiverListItem> getSelectedCaregivers() {
        return selectedCaregivers;
    }

    public ReportType getReportType() {

        if(reportTypeLiveData.getValue() != null){
            return reportTypeLiveData.getValue();
        }
        // Default is reportMode
        return ReportType.GENERATE_REPORT;
    }

    /**
     * Start date getter method
     * @return start date
     */
    @Nullable
    public DateTime getStartDate() {
        return startDate.getValue();
    }

    @Nullable
    public String getStartDateString() {
        if(startDate.getValue() == null){
            return null;
        }
        DateTime d = startDate.getValue();
        return d.getMonthOfYear() +"/"+d.getDayOfMonth() +"/"+d.getYear();
    }

    /**
     * This method sends the recording identified by the recording key to the selected caregivers
     */
    @SuppressLint("LogConditional")
    public void sendRecordings() {
        List<String> workerList = new ArrayList<>();
        for(CaregiverListItem item : selectedCaregivers){
            workerList.add(item.getPublicId());
        }

        EcgRecord mRecord = null;
        // try-with-resources closes the cursor. Any exception while reading leaves mRecord null.
        try (Cursor cursor = getEcgCursorFactory().getEcgByUuid(recordingKey) ){
            cursor.moveToFirst();
            mRecord = EcgRecord.fromCursor(cursor);
        } catch (Exception e) {
            recordingsSent.postValue(false);
            Logger2.error(e, "Caregivers SendRecordings failed.");
        }

        // Sending needs at least one selected caregiver, a record that was read, and a non-empty
        // serverId. Otherwise recordingsSent is set to false.
        if(!workerList.isEmpty() && mRecord != null && !TextUtils.isEmpty(mRecord.serverId)){
            SendRecording recording = new SendRecording(workerList, mRecord.serverId, reportMessage);

            recordingsSubscription = CaregiverRepository
                    .getInstance(AliveECGApp
                            .getAppContext())
                    .submitRecording(recording)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onRecordingsSent, this::onRecordingsError);

        }else{
            recordingsSent.postValue(false);
            Logger2.warn("Caregivers SendRecordings failed. Required fields empty.");
        }
    }

    /**
     * Sends the report for the selected date range to the selected caregivers
     */
    public void sendReport() {
        ArrayList<String> workerList = new ArrayList<>();
        for(CaregiverListItem item : selectedCaregivers){
            workerList.add(item.getPublicId());
        }

        SendReport report = new SendReport();
        report.setCaregiverIds(workerList);
        // The country code is read from the stored profile at send time.
        report.setCountryCode(new UserProfile().load().country);
        if (startDate.getValue() != null) {
            report.setStartTime(DateTimeUtil.toServerTime(new DateTime(startDate.getValue()).withTimeAtStartOfDay()));
        } else {
            Logger2.warn("Caregivers SendReport failed. startDate is null");
        }
        if (endDate.getValue() != null) {
            report.setEndTime(DateTimeUtil.toServerTime(DateTimeUtil.endOfDay(endDate.getValue())));
        } else {
            Logger2.warn("Caregivers SendReport failed. endDate is null");
        }
        report.setMessage(reportMessage);
        report.setShareFields(getShareFieldsString());
        // The flag is sent as 1 or 0. An unset flag counts as 0.
        report.setSendUserEmail(isSendUserEmail() ? 1 : 0);

        CaregiverRepository
                .getInstance(AliveECGApp.getAppContext())
                .submitReport(report)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onReportSent, this::onReportError);
    }

    public LiveData<Boolean> getPdfDownloadedLiveData() {
        return pdfDownloaded;
    }

    /**
     * This method gives logic to the date range input
     */
    public boolean isValidDateRange(DateTime startDate, DateTime endDate) {
        // Ensure that end date is not before start date
        return endDate.getYear() > startDate.getYear()
                || (endDate.getYear() == startDate.getYear() && endDate.getDayOfYear() >= startDate.getDayOfYear());
    }

    public boolean isSendUserEmail() {
        if(sendUserEmail.getValue() == null){
            return false;
        }
        return sendUserEmail.getValue();
    }

    public LiveData<Boolean> getRecordingsSentLiveData() {
        return recordingsSent;
    }

    public LiveData<Boolean> getReportReadyLiveData() {
        return reportReady;
    }

    public LiveData<Boolean> getCaregiverReportSentLiveData() {
        return caregiverReportSent;
    }

    public LiveData<Boolean> getHasCaregiversLiveData() {
        return hasCaregivers;
    }

    /**
     * Fetches all caregivers and returns the current list.
     */
    public List<Caregiver> fetchAllCaregivers() {
        // Same as fetchCaregiversFromService, using fetchAllCaregivers. Deleted caregivers are
        // still dropped by postActiveCaregivers.
        CaregiverRepository
                .getInstance(AliveECGApp.getAppContext())
                .getCaregivers()
                .subscribeOn(Schedulers.io())
                .subscribe(caregiverListConsumer(),
                        SendReportViewModel::logCaregiverLoadError,
                        SendReportViewModel::logCaregiverLoadSuccess);
        if (caregivers.getValue() == null) {
            return (new ArrayList<>());
        }
        return caregivers.getValue();
    }

    /**
     * clear a field from a share field
     * @param field: the field to remove from list of fields
     */
    public void removeShareField(String field){
        // Removing a field that is not in the list changes nothing.
        shareFields.remove(field);
    }

    /**
     * add a field to the share fields
     * @param field: the field to ADD to list of fields
     */
    public void addShareField(String field){
        // Duplicates are ignored. The order of adding is the order of the fields in the
        // shareFields parameter.
        if(!shareFields.contains(field)) {
            shareFields.add(field);
        }
    }

    public void setReportLabel(String reportLabel) {
        this.reportLabel = reportLabel;
    }

    public void disposeSubscriptions() {
        // Only the caregiver refresh and the PDF download are cancelled here.
        if (caregiverSubscription != null && !caregiverSubscription.isDisposed()) {
            caregiverSubscription.dispose();
        }

        if (pdfSubscription != null && !pdfSubscription.isDisposed()) {
            pdfSubscription.dispose();
        }
    }

    public void setReportRange(int reportRange) {
        this.reportRange = reportRange;
    }

    public LiveData<List<Caregiver>> getCaregiversLiveData() {
        return caregivers;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportTimestamp(Long reportTimestamp) {
        this.reportTimestamp = reportTimestamp;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setRecordingKey(String recordingKey) {
        this.recordingKey = recordingKey;
    }


    /**
     * Validates the report inputs and posts the validation result.
     */
    public void validate(boolean showValidationResult){
        validateInputs(showValidationResult);
    }

    public void updateHasCaregivers(){
        // This reflects selectedCaregivers at the time of the call, not the fetched caregiver
        // list.
        hasCaregivers.postValue(!selectedCaregivers.isEmpty());
    }

    /**
     * Refreshes the repository and downloads the report when done
     */
    public void subscribeCaregivers() {
        // ignoreElements with onErrorComplete turns a failed refresh into completion, so
        // downloadReport runs after the refresh whether or not it succeeded. Results arrive on the
        // main thread.
        caregiverSubscription = BpRepository
                .getInstance(AliveECGApp.getAppContext())
                .getSharedRecords()
                .ignoreElements().onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCaregiverStreamComplete, this::onCaregiverStreamError);
    }

    /**
     * Used to manually set the recordings sent live data
     *
     * @param success if the send operation was a success
     */
    public void setRecordingsSent(Boolean success){
        recordingsSent.postValue(success);
    }

    /**
     * End date getter method.
     * @return the end date
     */

    public LiveData<DateTime> getEndDateLiveData() {
        return endDate;
    }

    /**
     * End date setter method.
     *
     * @param date the end date
     */
    public void setEndDate(@SuppressWarnings("NullableProblems") DateTime date) {
        endDate.setValue(date);
    }

    public void setReportMessage(String reportMessage) {
        this.reportMessage = reportMessage;
    }

    public List<String> getShareFields() {
        return shareFields;
    }

    public void setSendUserEmail(boolean b) {
        sendUserEmail.setValue(b);
    }

    public String getShareFieldsString() {
        // List.toString wraps the items in brackets with ", " between them. Dropping the first and
        // last character turns [ecg, bp] into "ecg, bp", and an empty list "[]" into "".
        String shareFields = getShareFields().toString();
        return shareFields.substring(1, shareFields.length() - 1);
    }

    /**
     * Setter method for selected caregiver list
     * @param selectedCaregivers: the selected caregiverList
     */
    public void setSelectedCaregivers(List<CaregiverListItem> selectedCaregivers){
        this.selectedCaregivers = selectedCaregivers;

        // A null list and an empty list both count as nothing selected.
        if(selectedCaregivers != null && selectedCaregivers.size() > 0){
            caregiversSelected.postValue(true);
        }else{
            caregiversSelected.postValue(false);
        }
    }

    /**
     * The kind of report flow that is running.
     */
    public enum ReportType{
        GENERATE_REPORT,
        SEND_REPORT,
        SEND_RECORDINGS
    }

    public enum ValidationResult {
        START_DATE,
        END_DATE,
        INVALID_DATE,
        REPORT_MODE,
        NO_ERROR
    }

    public interface CursorFactoryProvider{
        EcgCursorFactory ecgCursorFactory();
    }
}
