package app.attrs;

import android.content.Context;

import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem;

/**
 * The application's data that TeleKardia screens read: recent EKGs, EKG records and their graphs,
 * clinician reviews, and tags and notes.
 */
public interface ServiceComponent extends ApiCallback {
    boolean isAppointmentsEnabled();

    /**
     * Gives the number of EKGs recorded in the last 30 days.
     */
    void loadRecentEcgs(IntListener callBack);

    void loadGraphView(Context context, String ecgRecordServerId, ViewErrorListener callback);

    void openAnalysisReport(OverreadDataItem overreadDataItem);

    void loadOverreadData(OverreadListener callBack);

    void loadTagsAndNotes(String ecgRecordedId, FragmentHost callback);

    void loadEcgRecordById(String ecgRecordServerId, EcgRecordListener callback);

    void loadEcgRecords(EcgRecordsListener callback, String language);
}
