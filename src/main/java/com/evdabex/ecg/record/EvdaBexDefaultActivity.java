/*
 * Recording screen that stores each ECG result and then syncs pending records. onEcgResult builds
 * an entity tagged with the intent's patient id and the session's first team, then saves it on the
 * io scheduler. On success it calls onRecordingComplete, which subscribes to the repository's
 * dirty entities on the main thread. The save and the sync each start only when no earlier one of
 * the same kind is still active, so overlapping requests are dropped, not queued. The static
 * handlers only log outcomes, and a failed save is also published.
 */
package com.evdabex.ecg.record;

import android.os.Bundle;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EvdaBexKit;
import com.evdabex.api.EvdaBexKitUtil;
import com.evdabex.pro.KardiaEcgEntity;
import com.evdabex.pro.KardiaSdk;
import com.evdabex.pro.TeamMember;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger2;
import logging.LogPublisher;

public class EvdaBexDefaultActivity extends SoldaTecAdapter {
    /**
     * Obtained in onCreate and used by both the save path and the sync path.
     */
    private KardiaSdk kardiaSdk;
    /**
     * Kept so that onDestroy can dispose a save still running and so that a second save is not
     * started while one is active.
     */
    private Disposable saveSubscription;
    private Disposable syncSubscription;

    private static void onSynced(KardiaEcgEntity entity) throws Exception {
        Logger2.debug("Synced %s", entity);
    }

    private static void onSyncFailed(Throwable throwable) throws Exception {
        Logger2.warn(throwable, "Failed Sync");
    }

    private static void onEntitySaved(KardiaEcgEntity entity) throws Exception {
        Logger2.debug("Saved Ecg Entity %s", entity);
    }

    /**
     * Logged and also published with code -1.
     */
    private static void onSaveFailed(Throwable error) throws Exception {
        Logger2.error(error, "Error saving ECG to database!");
        LogPublisher.INSTANCE.log(LogPublisher.LogLevel.ERROR, -1,
                "Error saving ECG to database! " + error.getMessage());
    }

    private void saveRecord(EvdaBexEcg result) {
        Logger2.debug("Saving %s", result);

        // A missing patient id is only logged, and the entity is still saved with a null
        // participantId.
        String patientId = getIntent().getStringExtra("patientId");
        if (patientId == null) {
            Logger2.notice("Record has no patient ID! Will not be uploaded");
        }
        KardiaEcgEntity entity = EvdaBexKitUtil.entityFromRecordResult(result);
        TeamMember session = kardiaSdk.getSession();
        entity.getMetadata().put("participantId", patientId);
        // Assumes the session has at least one team, and uses the id of the first one.
        String team = ((TeamMember.Team) session.getTeams().get(0)).getId();
        entity.getMetadata().put("itemId", team);
        // Marked dirty before saving; onRecordingComplete later subscribes to the repository's
        // dirty entities.
        entity.setDirty(true);
        entity.setSourceName(result.getEcgEvaluation().getAlgorithmPackage());

        // While an earlier save is still active, this result is skipped.
        if ((saveSubscription == null) || saveSubscription.isDisposed()) {
            // The write runs on the io scheduler, off the main thread, and both callbacks run on
            // the main thread.
            saveSubscription = kardiaSdk.getRepository()
                    .saveAndReturn(entity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> {
                        onEntitySaved(saved);
                        // The sync starts once the result is kept, so that it finds it.
                        onRecordingComplete();
                    }, EvdaBexDefaultActivity::onSaveFailed);
        }
    }

    private static void onSyncComplete() throws Exception {
        Logger2.debug("Sync Complete!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once each time the activity is created.
        kardiaSdk = EvdaBexKit.get().getEcgBackend();
    }

    @Override
    public void onDestroy() {
        // A save still pending when the screen goes away is abandoned. The sync subscription is left running.
        if ((saveSubscription != null) && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onEcgResult(EvdaBexEcg result) {
        saveRecord(result);
    }

    @Override
    protected void onRecordingError(PermissionType type) {
        // no-op
    }

    @Override
    protected void onRecordingComplete() {
        Logger2.debug("Recording complete.  Attempting sync");

        // A sync that is still running absorbs this request. Otherwise a new subscription passes
        // each dirty entity to onSynced and ends in either onSyncComplete or onSyncFailed.
        if ((syncSubscription == null) || syncSubscription.isDisposed()) {
            syncSubscription = kardiaSdk.getRepository().getDirtyEntities()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(EvdaBexDefaultActivity::onSynced, EvdaBexDefaultActivity::onSyncFailed,
                            EvdaBexDefaultActivity::onSyncComplete);
        }
    }

    @Override
    protected void onUserCancelled() {

    }

    @Override
    protected void onRetry() {
    }
}
