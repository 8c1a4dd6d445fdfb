/*
 * Downloads an over-read report as a PDF and fetches a post-encounter summary through
 * EncounterApi, running requests on the io scheduler and calling back on the Android main thread.
 * A report request carries the call id, patient id and time-zone data. For a successful response,
 * DownloadHelper writes the base64 payload to a file, and the response is rewritten to hold the
 * file's URL in place of the payload before it reaches the callback. downloadReport is the
 * non-preview shortcut to downloadReportFile.
 */
package app.appointment.api;

import app.attrs.DownloadHelper;

import app.api.EncounterApi;
import app.api.OverReadReportCallback;
import app.api.PostEncounterCallback;

import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummaryResult;
import com.evdabex.telekardia.models.network.DownloadOverReadReportRequestInfo;
import com.evdabex.telekardia.models.network.DownloadOverReadReportResult;
import com.evdabex.telekardia.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ReportRepository {

    private EncounterApi reportService;

    public ReportRepository ( EncounterApi encounterApi ){
        this.reportService = encounterApi;
    }

    public void downloadReport( String authToken, String appointmentId, String patientId, OverReadReportCallback callback ){
        // The appointment id is used as the call id, and isPreview is fixed to false.
        downloadReportFile( authToken, appointmentId, patientId, false, callback );
    }

    public void downloadReportFile( String authToken, String callId, String patientId, boolean isPreview, OverReadReportCallback callback ){

        final Integer tzOffset = AppUtils.getTimeZoneOffsetMinutes();
        final String ianaTimezone = AppUtils.getTimeZoneId();

        // The label decides the file name: call id abc gives Welnonia-report-preview-abc.pdf for a
        // preview and Welnonia-report-abc.pdf otherwise; trim() leaves both labels unchanged.
        String previewLabel = isPreview? "-preview-": "-";
        final String fileName =  "Welnonia-report" + previewLabel.trim() + callId + ".pdf";


        DownloadOverReadReportRequestInfo overReadReportRequest
                = new DownloadOverReadReportRequestInfo( callId, patientId, tzOffset, ianaTimezone );

        this.reportService.downloadOverReadReport( authToken, overReadReportRequest )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<DownloadOverReadReportResult>() {

                    @Override
                    public void onNext ( @NonNull DownloadOverReadReportResult downloadReportResult ) {
                        if (downloadReportResult.getSuccess()) {

                            String fileUrl;
                            // The file is written on the main thread, since onNext runs after
                            // observeOn.
                            fileUrl=DownloadHelper.instance.saveBase64File(downloadReportResult.getResult(),fileName, isPreview);

                            // Clearing the base64 result drops the payload from the response once
                            // it is on disk; the callback reads the location from the file URL set
                            // next.
                            downloadReportResult.setResult(null);
                            downloadReportResult.setFileUrl(fileUrl);
                        }
                        // This also runs for failed responses, with the result left untouched and
                        // no file URL set, so the callback must check getSuccess().
                        callback.onOverReadReport(downloadReportResult);

                    }

                    @Override
                    public void onComplete ( ) {}

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError(e);
                    }

                } );
    }

    public void fetchPostEncounterSummary(String callId, String auth, PostEncounterCallback callback){

        final Integer timezoneOffsetMinutes = AppUtils.getTimeZoneOffsetMinutes();
        final String timezoneIANA = AppUtils.getTimeZoneId();

        // The time-zone values read just before are sent along with the call id and token; the
        // summary is passed through unchecked.
        this.reportService.getPostEncounterSummary(callId,auth,timezoneOffsetMinutes,timezoneIANA)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<AppointmentPostEncounterSummaryResult>() {
                    @Override
                    public void onNext ( @NonNull AppointmentPostEncounterSummaryResult postEncounterSummaryResult ) {
                        callback.onPostEncounterSummary( postEncounterSummaryResult );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                });

    }
}
