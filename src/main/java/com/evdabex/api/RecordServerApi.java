/*
 * Connects the record sync interface to the EKG repository and to an analytics events endpoint.
 * Each sync method passes its callbacks to a repository async call, mostly on the global coroutine
 * scope, wrapped in lambdas that return Unit. A connectivity callback registered in the
 * constructor retries pending EKG uploads whenever a default network becomes available. That path
 * and uploadUnsyncedData share uploadPendingEkgs, which sends a local broadcast on success.
 * Analytics events are queued as JSON in private shared preferences while offline, then sent with
 * the next event reported online.
 */
package com.evdabex.api;

import kotlin.Unit;

import app.model.ActivityLevelEntity;
import app.model.PendingActivityLevelEntity;
import app.model.PendingSymptom;
import app.model.Symptom2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdabex.ai.EvaluationResult;
import com.evdabex.ecg.record.RecordResult;
import com.evdabex.ecg.record.RecordSyncApi;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.GlobalScope;
import sdk.ekg.repository.EkgRepository;

public class RecordServerApi implements RecordSyncApi {
    private static final String LIST_JSON_KEY = "list_json";
    /**
     * Set only through setInstance; getInstance returns null until that call has run.
     */
    private static RecordServerApi instance;
    /**
     * This value is both the local broadcast action and the key of its boolean extra, so receivers
     * filter on this exact string.
     */
    public static String UPLOAD_PENDING_EKG_CALLBACK = "upload_pending_ekg";
    private final SdkRestHelper restHelper;
    private final Context context;

    protected RecordServerApi(Context context, SdkRestHelper restHelper) {
        this.context = context;
        this.restHelper = restHelper;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkCallback is a field initializer, and Java runs those before the constructor body,
        // so it is already non-null here even though it is declared further down.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public static RecordServerApi getInstance() {
        return instance;
    }

    /**
     * Returns false when no network is active or when the active one is not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    protected static void setInstance(RecordServerApi instance) {
        RecordServerApi.instance = instance;
    }

    @Override
    public void checkUnsyncedData(RecordSyncApi.Callback2<Boolean> onSuccess, RecordSyncApi.Callback2<Throwable> onFail) {
        // Repository callbacks need a return value, so each lambda in this class returns Unit.INSTANCE.
        EkgRepository.Companion.getInstance(context).hasUnsyncedDataAsync(GlobalScope.INSTANCE, unit -> {
            onSuccess.onResult(unit);
            return Unit.INSTANCE;
        });
    }

    /**
     * A null or empty id only writes a debug log, and neither callback is called, so the caller
     * gets no answer in that case.
     */
    public void deleteEkg(final String ekgPublicId, final RecordSyncApi.Callback2<Boolean> onSuccess, final RecordSyncApi.Callback2<Throwable> onFail) {
        if(!TextUtils.isEmpty(ekgPublicId)) {
            EkgRepository.Companion.getInstance(context).deleteUploadedEkg(ekgPublicId, GlobalScope.INSTANCE, numberOfEkgDeleted -> {
                onSuccess.onResult(numberOfEkgDeleted);
                return Unit.INSTANCE;
            }, throwable -> {
                onFail.onResult(throwable);
                return Unit.INSTANCE;
            });
        } else {
            Logger2.debug("ekgPublicId is null");
        }
    }

    @Override
    public void getActivityLevels(RecordSyncApi.Callback2<List<ActivityLevelEntity>> onSuccess) {
        // Failures are only logged, and this method takes no failure callback, so on error the
        // caller receives nothing.
        EkgRepository.Companion.getInstance(context).getAllActivityLevelsAsync(GlobalScope.INSTANCE, activityLevels -> {
            onSuccess.onResult(activityLevels);
            return Unit.INSTANCE;
        }, throwable -> {
            Logger2.error(throwable, "Failed to download activity levels");
            return Unit.INSTANCE;
        });
    }

    @Override
    public void getSymptoms(RecordSyncApi.Callback2<List<Symptom2>> onSuccess) {
        // As with activity levels, a failed download is only logged and onSuccess is never called.
        EkgRepository.Companion.getInstance(context).getAllSymptomsAsync(GlobalScope.INSTANCE, symptoms -> {
            onSuccess.onResult(symptoms);
            return Unit.INSTANCE;
        }, throwable -> {
            Logger2.error(throwable, "Failed to download symptoms");
            return Unit.INSTANCE;
        });
    }

    @Override
    public void reportEvent(String name) {
        // Online, all queued events plus this one are posted in one batch; offline, this event is
        // appended to the stored queue instead.
        AnalyticsEvent event = AnalyticsEvent.newEvent(name);
        if (isOnline(context)) {
            List<AnalyticsEvent> events = loadEvents();
            // The stored queue is removed before the post, and postEvents only logs the outcome,
            // so events in a failed post are not written back.
            preferences().edit().remove(LIST_JSON_KEY).apply();
            events.add(event);
            postEvents(events);
        } else {
            saveEvent(event);
        }
    }

    @Override
    public void uploadPendingActivityLevels(List<PendingActivityLevelEntity> activityLevelEntities,
            String recordId, RecordSyncApi.Callback2<List<PendingActivityLevelEntity>> onSuccess,
            RecordSyncApi.Callback2<Throwable> onFail) {
        // Without a record id the levels cannot be uploaded, so they are stored in the database
        // instead. Even when the store succeeds, onFail is called with null, so its argument may
        // be null.
        if(TextUtils.isEmpty(recordId)) {
            Logger2.warning("EKG was not uploaded (or something). Saving levels for later");
            EkgRepository.Companion.getInstance(context).storePendingActivityLevelsToDbAsync(activityLevelEntities, GlobalScope.INSTANCE, result -> {
                Logger2.debug("Stored symptoms to DB but calling failure callback since the Activity API cannot be called without synced ECG public Id");
                onFail.onResult(null);
                return Unit.INSTANCE;
            }, throwable -> {
                onFail.onResult(throwable);
                return Unit.INSTANCE;
            });
        } else {
            // With a record id, the repository uploads the levels and reports the uploaded list to
            // onSuccess.
            EkgRepository.Companion.getInstance(context).cachingUploadActivityLevelsAsync(recordId, activityLevelEntities, GlobalScope.INSTANCE,
                    uploadActivityLevels -> {
                        onSuccess.onResult(uploadActivityLevels);
                        return Unit.INSTANCE;
                    }, throwable -> {
                        onFail.onResult(throwable);
                        return Unit.INSTANCE;
                    });
        }
    }

    @Override
    public void uploadPendingEkg(RecordResult resultsRecord, EvaluationResult evaluationResult,
            RecordSyncApi.Callback2<String> onSuccess, RecordSyncApi.Callback2<Throwable> onFail) {
        EkgRepository.Companion.getInstance(context).cachingUploadEkgAsync(resultsRecord, evaluationResult, uploadedEkgPublicId -> {
            Logger2.info("UploadPendingEkg EKG %s", uploadedEkgPublicId);
            onSuccess.onResult(uploadedEkgPublicId);
            return Unit.INSTANCE;
        }, throwable -> {
            Logger2.warning(throwable, "SDK could not upload the EKG");
            onFail.onResult(throwable);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void uploadPendingSymptoms(List<PendingSymptom> pendingSymptoms,
            String recordId, RecordSyncApi.Callback2<List<PendingSymptom>> onSuccess,
            RecordSyncApi.Callback2<Throwable> onFail) {
        // Same rule as for activity levels: with no record id the symptoms are stored, and onFail
        // then receives null even when storing succeeded.
        if(TextUtils.isEmpty(recordId)) {
            Logger2.warning("EKG was not uploaded (or something). Saving levels for later");
            EkgRepository.Companion.getInstance(context).storePendingSymptomsToDbAsync(pendingSymptoms, GlobalScope.INSTANCE, result -> {
                Logger2.debug("Stored symptoms to DB but calling failure callback since the Symptoms API cannot be called without synced ECG public Id");
                onFail.onResult(null);
                return Unit.INSTANCE;
            }, throwable -> {
                onFail.onResult(throwable);
                return Unit.INSTANCE;
            });
        } else {
            EkgRepository.Companion.getInstance(context).cachingUploadSymptomsAsync(recordId, pendingSymptoms, GlobalScope.INSTANCE, result -> {
                onSuccess.onResult(result);
                return Unit.INSTANCE;
            }, throwable -> {
                onFail.onResult(throwable);
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void uploadUnsyncedData(RecordSyncApi.Callback2<Void> onSuccess, RecordSyncApi.Callback2<Throwable> onFail) {
        // The online check runs first, so when offline no repository call is made and onFail gets
        // an IOException at once.
        if(!isOnline(context)) {
            onFail.onResult(new IOException("Offline. Can't sync"));
        } else {
            uploadPendingEkgs(context, onSuccess, onFail);
        }
    }

    /**
     * A missing key yields the empty-string default and so a fresh empty list. Otherwise Gson
     * reads the eventList wrapper written by saveEvent.
     */
    private List<AnalyticsEvent> loadEvents() {
        String stringList = preferences().getString(LIST_JSON_KEY, "");
        if (TextUtils.isEmpty(stringList)) {
            return new ArrayList<>();
        } else {
            EventList list = new Gson().fromJson(stringList, EventList.class);
            return list.events;
        }
    }

    //----- Network callback -----//
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // Runs each time a default network becomes available. It passes null callbacks, which
        // uploadPendingEkgs checks for, and any exception is caught so it is only logged.
        @Override
        public void onAvailable(Network n) {
            try {
                uploadPendingEkgs(context, null, null);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
        // Nothing to do on loss; the next onAvailable starts the pending uploads again.
        @Override
        public void onLost(Network n) {}
    };

    /**
     * The callbacks may be null when called from the network callback, so each is null-checked
     * before use. On success the local broadcast is sent before onSuccess runs.
     */
    private void uploadPendingEkgs(Context context, RecordSyncApi.Callback2<Void> onSuccess, RecordSyncApi.Callback2<Throwable> onFail) {
        EkgRepository.Companion.getInstance(context).uploadAllPendingEkgsAsync(uploadedEkgPublicIds -> {
            Logger2.info("Successfully uploaded pending EKGs: %s", uploadedEkgPublicIds);
            // The extra is always true here; failures send no broadcast, only a log and onFail.
            Intent intent = new Intent(UPLOAD_PENDING_EKG_CALLBACK);
            intent.putExtra(UPLOAD_PENDING_EKG_CALLBACK, true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if(onSuccess != null){
                onSuccess.onResult(null);
            }
            return Unit.INSTANCE;
        }, throwable -> {
            Logger2.warning(throwable, "Could not upload pending EKGs");
            if(onFail != null){
                onFail.onResult(throwable);
            }
            return Unit.INSTANCE;
        });
    }
    //----- Network callback end -----//

    private void postEvents(List<AnalyticsEvent> events) {
        // Sends the batch with this device's id on the io scheduler. The response or error is only
        // logged and never reported back to reportEvent.
        EventPostBody body = new EventPostBody();
        body.deviceId = BaseEvdabexApi.getDeviceId(context);
        body.events = events;
        restHelper.getApi()
                .events("RestController.autoAuthtoken", body)
                .subscribeOn(Schedulers.io())
                .subscribe(RecordServerApi::logResponse, RecordServerApi::logError);

    }

    private static void logResponse(String response) throws Exception {
        Log.d("RecordApi", "Response " + response);
    }

    private static void logError(Throwable throwable) throws Exception {
        Log.e("RecprdApi", "Error", throwable);
    }

    /**
     * A read-modify-write of the stored JSON list; synchronized keeps two saveEvent calls on this
     * instance from reading the same list and losing one append.
     */
    private synchronized void saveEvent(AnalyticsEvent event) {
        List<AnalyticsEvent> events = loadEvents();
        events.add(event);
        EventList list = new EventList();
        list.events = events;
        String stringList = new Gson().toJson(list);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next loadEvents already sees this list.
        preferences().edit().putString(LIST_JSON_KEY, stringList).apply();
    }

    private SharedPreferences preferences() {
        final String PREFS_NAME = "evdabex.sdk";
        // One private preferences file under this fixed name holds the analytics event queue.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Wrapper so the queue is stored as a JSON object with an eventList array rather than as a
     * bare array.
     */
    private static class EventList {
        @SerializedName("eventList") List<AnalyticsEvent> events;
    }
}
