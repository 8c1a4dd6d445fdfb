/*
 * Saves medication (DrugLog) records to the web API and mirrors them into the local
 * drug_log_records table, reporting to callers only through a Completable. Each record the API
 * returns is upserted by client_uuid. When the API call fails, the caller's own list is
 * bulk-inserted locally instead, and the Completable completes normally unless that insert fails.
 * A PageFetcher is built from an initial request and a continuation-token request over the
 * fromDate/toDate fields. Database handles come from a Hilt entry point looked up on every call.
 */
package app.repository;

import android.content.ContentValues;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.EcgCursorFactory;
import app.webapp.PageFetcher;
import app.webapp.StartTokenStore;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.data.models.DrugLog;

import logging.Logger2;

import dagger.hilt.android.EntryPointAccessors;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

public class MedicationRepository {

    private final PageFetcher<List<DrugLog>> medicationListSubject;
    private String fromDate;
    private String toDate;
    /**
     * Token store keyed with the "medication_" prefix, built from the application context when the
     * repository is constructed.
     */
    private final StartTokenStore medicationStore = new StartTokenStore("medication_", AliveECGApp.getAppContext());

    public MedicationRepository() {
        // fetchInitial() is called right away, so the first request is built with the values
        // fromDate and toDate hold at construction time. fetchFor reads them only when a
        // continuation token is requested.
        medicationListSubject = new PageFetcher<List<DrugLog>>(fetchInitial(), this::fetchFor);
    }

    private SupportSQLiteDatabase getWritableDb() {
        return getDbComponent().getWritableDatabase();
    }

    private EcgCursorFactory getDao() {
        return getDbComponent().getRepository();
    }

    private MedicationRepository.MedicationDependencies getDbComponent() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(),MedicationRepository.MedicationDependencies.class );
    }

    public interface MedicationDependencies {
        SupportSQLiteDatabase getWritableDatabase();
        EcgCursorFactory getRepository();
    }

    /**
     * Inserts every ContentValues in one DAO bulk call, without the update-first step used by
     * saveMedication.
     */
    private void insertRecords(Collection<ContentValues> list) {
        getDao().bulkInsertIntoTable("drug_log_records", list);
    }

    public static class MedicationDirtyMapper {
        private static DrugLog markDirty(DrugLog record) throws Exception {
            record.setDirty(true);
            return record;
        }

        public static Flowable<DrugLog> markAllDirty(Flowable<DrugLog> values) {
            return values.map(MedicationDirtyMapper::markDirty);
        }
    }

    /**
     * Each record the API returns is upserted locally. On failure the original items are stored
     * through fallback, so the Completable only errors if that local write fails.
     */
    public Completable syncList(List<DrugLog> items) {
        return WebAppService.getInstance().saveDrugLogs(items)
                .flatMap(Flowable::fromIterable)
                .doOnNext(this::saveMedication)
                .onErrorResumeNext((Throwable err) -> recoverFromFetchError(items, err))
                .ignoreElements();
    }

    public Completable submitMedicationList(List<DrugLog> medications) {
        if(medications.size() == 0){
            Logger2.tag("AcmeREST").d("MedicationItemRepository:submitMedicationListEntry SAVE MEDICATION TO API medicationss list length=0");
        }
        else{Logger2.tag("AcmeREST").d("MedicationItemRepository:submitMedicationListEntry SAVE MEDICATION TO API medication=%s", medications);}
        // Records returned by the post are flagged dirty before saving, unlike those in syncList,
        // which are saved exactly as the API returns them.
        return WebAppService.getInstance().postDrugLogs(medications)
                .flatMap(Flowable::fromIterable)
                .compose(MedicationDirtyMapper::markAllDirty)
                .doOnNext(this::saveMedication)
                .onErrorResumeNext((Throwable err) -> recoverFromSubmitError(medications, err))
                .ignoreElements();
    }

    /**
     * Prints the stack trace and swaps the failed call for a local save of the items the caller
     * passed in.
     */
    private Publisher<DrugLog> recoverFromFetchError(List<DrugLog> items, Throwable err) throws Exception {
        err.printStackTrace();
        return fallback(items).flatMap(Flowable::fromIterable);
    }

    private Publisher<DrugLog> recoverFromSubmitError(List<DrugLog> items, Throwable err) throws Exception {
        err.printStackTrace();
        return fallback(items).flatMap(Flowable::fromIterable);
    }

    private void saveList(List<ContentValues> fetchItems) throws Exception {
        insertRecords(fetchItems);
    }

    private Flowable<Result<List<DrugLog>>> fetchInitial() {
        return WebAppService.getInstance().getMedicationRecords(null, fromDate, toDate);
    }

    private Flowable<Result<List<DrugLog>>> fetchFor(String continuationToken) {
        return WebAppService.getInstance().getMedicationRecords(continuationToken, fromDate, toDate);
    }


    /**
     * Update-then-insert on client_uuid. Saving the same record twice leaves a single row.
     */
    private void saveMedication(DrugLog medication) throws SQLException {
        Logger2.tag("AcmeREST").d("MedicationItemRepository:writeDb SAVE MEDICATION TO DB medication =%s", medication);
        ContentValues values = medication.toContentValues();
        // conflict algorithm 1 is CONFLICT_ROLLBACK; insert when no row was updated
        int count = getWritableDb().update("drug_log_records", 1, values, "client_uuid=?", new String[]{medication.getClientUuid()});
        if (count <= 0) {
            getDao().insertIntoNamedTable("drug_log_records",values);

        }
    }

    /**
     * Collects all items into one list so they are written with a single bulk insert, then emits
     * the original list only after the insert has completed.
     */
    private Flowable<List<DrugLog>> fallback(List<DrugLog> items) {
        return Flowable.fromIterable(items)
                .map(DrugLog::toContentValues)
                .toList().toFlowable()
                .doOnNext(this::saveList)
                .ignoreElements()
                .andThen(Flowable.just(items));
    }
}
