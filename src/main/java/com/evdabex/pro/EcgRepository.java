/*
 * Uploads locally stored ECG recordings and tracks their sync state in the database. An upload
 * checks that the session holds a token, marks the entity dirty and saves it, maps it to a web
 * entity with its file contents, and posts it. It then stores the server id, clears the dirty flag
 * and saves again. Saving dirty before the request means a failed upload leaves the row dirty, so
 * the next getDirtyEntities pass picks it up again.
 */
package com.evdabex.pro;

import android.content.Context;

import com.evdabex.rest.RestController;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class EcgRepository {
    private final KardiaEcgDatabase database;
    private final Context context;
    private final RestController restService;
    private final TeamMemberRepository session;

    EcgRepository(
            Context context,
            KardiaEcgDatabase database,
            TeamMemberRepository session,
            RestController restService) {
        this.database = database;
        this.context = context;
        this.restService = restService;
        this.session = session;
    }

    private KardiaEcgEntity markClean(KardiaEcgEntity entity, String remoteId) {
        entity.setDirty(false);
        entity.setPublicId(remoteId);

        return entity;
    }

    /**
     * defer makes hasToken run at subscription, so a stream built before login still checks the
     * token held when it starts.
     */
    private Completable checkLoggedIn() {
        return Completable.defer(this::verifySession);
    }

    private Single<EcgWebEntity> autoAuthToken(EcgWebEntity recording, String teamId, String participantId) {
        return restService.getWebService(EcgApi.class).uploadRecording(
                "RestController.autoAuthtoken",
                recording,
                teamId,
                participantId);
    }

    private static void markDirty(KardiaEcgEntity entity) throws Exception {
        entity.setDirty(true);
    }

    private void saveEntity(KardiaEcgEntity entity) throws Exception {
        database.ecgDao().insert(entity);
    }

    private CompletableSource verifySession() throws Exception {
        return session.hasToken() ? Completable.complete() : Completable.error(new IllegalStateException("You must be logged in to interact with the backend"));
    }

    private List<KardiaEcgEntity> loadEntities() throws Exception {
        return database.ecgDao().findDirty();
    }

    /**
     * The Authorization header gets the fixed string shown. The team segment comes from the
     * "itemId" metadata entry and the participant segment from "participantId"; a missing key
     * passes null.
     */
    private SingleSource<EcgWebEntity> uploadRecording(KardiaEcgEntity entity, EcgWebEntity data) throws Exception {
        return autoAuthToken(
                data,
                entity.getMetadata().get("itemId"),
                entity.getMetadata().get("participantId"));
    }

    private KardiaEcgEntity markUploaded(KardiaEcgEntity entity, EcgWebEntity data) throws Exception {
        return markClean(
                entity,
                data.serverId);
    }

    public Flowable<KardiaEcgEntity> getEntities() {
        return Single.fromCallable(this::loadEntities).flatMapPublisher(Flowable::fromIterable).subscribeOn(Schedulers.io());
    }

    /**
     * Fails with IllegalStateException before reading the database when no token is held.
     * flatMapSingle lets uploads overlap and emits saved entities in completion order, and the
     * first failed upload ends the whole stream.
     */
    public Flowable<KardiaEcgEntity> getDirtyEntities() {
        return checkLoggedIn()
                .andThen(getEntities())
                .flatMapSingle(this::uploadEntity)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The same object e is mutated and saved at both ends. A file read or HTTP error after the
     * first save leaves it stored as dirty.
     */
    public Single<KardiaEcgEntity> uploadEntity(KardiaEcgEntity e) {
        return  checkLoggedIn()
                .andThen(Single.just(e))
                .doOnSuccess(EcgRepository::markDirty)
                .flatMap(this::saveAndReturn)
                .map(EcgWebEntityMapper::toWebEntity)
                .flatMap(data -> uploadRecording(e, data))
                .map(data -> markUploaded(e, data))
                .flatMap(this::saveAndReturn)
                .subscribeOn(Schedulers.io());
    }

    public Single<KardiaEcgEntity> saveAndReturn(KardiaEcgEntity e) {
        return Completable.fromAction(() -> saveEntity(e)).andThen(Single.just(e));
    }
}
