/*
 * Runs a two-way sync between the local recordings database and the web service, plus separate
 * jobs for event upload, audio upload and automatic overread ordering. In a full run,
 * onPerformSync calls canStartSync to clear per-run fields and check the account and connectivity.
 * getFirstPageResponse then POSTs locally dirty events, recordings and profile fields and gets
 * back the first page of server changes. applySyncPage writes each page into the database,
 * getSyncDataFromServer follows next_page links, and finishSync always resets sync statuses and
 * broadcasts the result. Rows move between sync status 0, status 1 while a single upload is in
 * flight, and status 2 while part of a batched POST.
 */
package com.evdabex.sync;

import app.util2.DateTimeUtil;

import dagger.hilt.android.EntryPointAccessors;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import app.attrs.DrawableIds;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventRestItem;
import com.evdabex.data.models.OverreadOrder;
import com.evdabex.data.models.OverreadType;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.ecg.record.ConsumerEkgViewModel;
import com.evdabex.fcm.AnalysisReportNotificationReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.data.RecordingRepository;
import app.data.CursorParser;
import app.data.EventQueries;
import app.data.EcgCursorFactory;

import io.reactivex.Completable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.repository.OverreadRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AnalyticsTracker;
import analytics.EcgContract;
import analytics.Gender;

import app.audio2.AudioFileUtils;
import app.database.wrapper.AliveDaoFacade;
import logging.Logger2;
import app.webapp.WebAppService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fields such as syncState, syncSucceeded, firstSync and serverSyncTimestamp carry state between
 * the steps of one run; resetSyncState clears them at the start of the next run, while
 * syncStartTime is overwritten rather than cleared.
 */
@Deprecated
public class AliveSyncAdapter {


    /**
     * The constructor's context, used for RecordingRepository, EventQueries and the profile
     * broadcast; getContext returns the application context instead.
     */
    private final Context context;
    /**
     * Account found by canStartSync; it holds the local and server sync markers and stays null
     * when no account exists, which is why every later step runs only after canStartSync returned
     * true.
     */
    private AccountHelper syncState;
    /**
     * Finish broadcast built lazily by getSyncFinishedIntent so steps of a run can add extras to
     * it before onSyncFinished sends it.
     */
    private Intent syncIntent;
	private final SharedPreferences prefs;
    /**
     * UTC wall-clock millis taken when a run or an event-upload job starts; saveEventAndRecording
     * compares row modification times against it to avoid overwriting edits made during upload.
     */
    private long syncStartTime;
    /**
     * Read from the first_sync preference with default true; finishSync writes it as false only
     * after a run that set syncSucceeded.
     */
    private boolean firstSync;
    private boolean syncSucceeded;
    /**
     * Last sync_timestamp seen in any applied page; 0 means none arrived, and finishSync then
     * leaves the server sync marker unchanged.
     */
    private long serverSyncTimestamp;
    private final Map<String, Object> pendingValues = new HashMap<>();
    private final Set<String> pendingIds = new HashSet<>();
    private final AccountLookup accountHelper;
    private final NetworkConnectivity connectivity;
	private final LocalBroadcastManager broadcaster;
	/**
	 * SyncManager singleton; uploadEvent calls SyncManager.getInstance() directly rather than
	 * reading this field.
	 */
	private final SyncManager flowState;
    /**
     * This cancel flag is shared with the caller. canStartSync resets it to false, and
     * interruptIfCanceled turns a set flag into an InterruptedException.
     */
    private final AtomicBoolean canceled;

    /**
     * The cancel flag belongs to the caller, which can set it at any time; the adapter only reads
     * it, except for the reset in canStartSync.
     */
    public AliveSyncAdapter(Context c, AtomicBoolean canceled) {
        this.context = c;
        this.prefs = AppPreferencesActivity.getDefaultPrefs();
        this.accountHelper = new AccountLookup(c);
        this.connectivity = new NetworkConnectivity(c);
		this.broadcaster = LocalBroadcastManager.getInstance(c);
		this.flowState = SyncManager.getInstance();
        this.canceled = canceled;
    }

    /**
     * Always the application context, regardless of the context passed to the constructor;
     * notifications, audio file paths and intents built here use it.
     */
    public Context getContext(){
        return AliveECGApp.getAppContext();
    }


    /**
     * Returns true only when an account exists and the network is connected. Per-run state is
     * reset before anything else, so no value from a previous run survives into this one.
     */
    private boolean canStartSync() {
        resetSyncState();
        canceled.set(false);
        Logger2.debug("Logged sync stats and cleared state");
        firstSync = prefs.getBoolean("first_sync", true);

        // A null account ends the run before any broadcast other than the finish intent from
        // finishSync.
        syncState = accountHelper.findAccount();
        if (syncState == null) {
            Logger2.info("No account");
            return false;
        }
        syncStartTime = DateTimeUtil.nowUtc().getMillis();

        // The local marker is stored before the connectivity check, so it is updated even when the
        // run then stops for lack of connection.
        syncState.setLocalSyncMarker(syncStartTime);

        boolean isConnected = connectivity.isConnected();
        Logger2.debug("Connectivity.isConnected()? " + isConnected);
        // Returning false still reaches finishSync through onPerformSync's finally block, so the
        // finish broadcast carries SyncFailedNoConnection.
        if(!isConnected) {
            this.getSyncFinishedIntent().putExtra("SyncFailedNoConnection", true);
            return false;
        }
        return true;
    }

    /**
     * Called between items in the event upload loop, the recording loop and the page loop, so
     * cancellation takes effect at those boundaries and never inside a single item's database
     * writes.
     */
    private void interruptIfCanceled() throws InterruptedException {
        if(canceled.get()) {
            Logger2.info("interruptIfCanceled(): interrupting");
            throw new InterruptedException();
        }
    }

    /**
     * True only when public_id is present and non-empty and deleted is true; for example
     * {"public_id":"p1","deleted":true} gives true, while an empty public_id or deleted false
     * gives false.
     */
    private boolean isDeletedRecord(JsonObject incoming) {
        if (incoming.has("public_id") &&
            incoming.has("deleted") &&
            incoming.get("deleted") != null &&
            !TextUtils.isEmpty(incoming.get("public_id").getAsString()) &&
            incoming.get("deleted").getAsBoolean()
        ){
            return true;
        }
        return false;
    }

    /**
     * Wraps uploadAudio so audioUploadCompletable can hand it to Completable.fromAction as a
     * method reference.
     */
    private void runUploadAudio() throws Exception {
        uploadAudio();
    }

    private void runUploadEvents() throws Exception {
        // This adapter never runs canStartSync, so the uploads' cutoff is recorded here.
        syncStartTime = DateTimeUtil.nowUtc().getMillis();
        uploadEvents();
    }

	/**
	 * Sends the same Intent instance that getSyncFinishedIntent built, so extras added during the
	 * run, such as SyncFailedNoConnection, reach receivers. Clearing syncIntent makes the next run
	 * start with a fresh intent. last_sync is written whether or not the run succeeded.
	 */
	private void onSyncFinished() {
		Logger2.info("onSyncFinished()");
		Logger2.info("onSyncFinished() sync intent is " + syncIntent);
		Intent intent = getSyncFinishedIntent();
        this.broadcaster.sendBroadcast(intent);
		syncIntent = null;
		long nowUtcMillis = DateTimeUtil.nowUtc().getMillis();
		prefs.edit().putLong("last_sync", nowUtcMillis).apply();
	}

    /**
     * Uses the same action as the finish broadcast; receivers tell start from finish by the
     * SyncStarted or SyncFinished extra.
     */
    private void onSyncStarted() {
        Logger2.info("onSyncStarted()");
        Intent intent = new Intent("com.evdabex.aliveecg.sync.broadcast");
        intent.putExtra("SyncStarted", true);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Places an unlock overread order for the given recording and stores it locally.
     * @param ecgRecord The ecg Record
     * @param authToken The auth token passed to the order request
     */
    public static Integer placeUnlockOverreadOrder(EcgRecord ecgRecord, String authToken) throws WebAppService.ApiException2, IOException {
        // Sends the recording's server id with the enhanced filter, maps the returned order JSON
        // and stores it in orders. When the response carries a non-null lock_status_v2, the parsed
        // value is stored through UserProfile.setLockStatusV2 and returned; otherwise the result
        // is null. A null mapping result throws IOException and nothing is inserted.
        Bundle params = new Bundle();
        params.putString("ecg_public_id", ecgRecord.serverId);
        params.putString("ecg_preferred_filter", "enhanced");
        JsonObject jsonOrder = WebAppService.getInstance().placeUnlockOverreadOrder("RestController.autoAuthtoken", params, authToken);

        Logger2.info("handleSaveComplete() .run() jsonOrder: %s", jsonOrder);
        ContentValues orderValues = EcgJsonMapper.toOverreadOrderValues(jsonOrder, ecgRecord.serverId);
        Logger2.debug("AliveSyncAdapter placeUnlockOverreadOrder");
        if (orderValues != null) {
            getDatabase().insert("orders", 1, orderValues);

            if (jsonOrder != null && !jsonOrder.get("lock_status_v2").isJsonNull()) {
                int lockStatusV2 = new UserProfile().parseLockStatus(jsonOrder.get("lock_status_v2").getAsString());
                UserProfile.setLockStatusV2(lockStatusV2);
                return lockStatusV2;
            }
        }
        else {
            throw new IOException("First EKG: Failed to save overread order.");
        }

        return null;
    }

    /**
     * Applies one page of server changes in a fixed order. Tags are written before events because
     * updateEventTags looks tags up by public id. Events are written before recordings because
     * updateRecordings resolves each recording's event_public_id through a local event lookup.
     */
    private void applySyncPage(JsonObject incoming, long lastTimestamp) throws OperationApplicationException, RemoteException, JSONException, InterruptedException {
        updateUserProfile(incoming);
        final JsonArray overreadPartnerJsonArray = incoming.getAsJsonArray("overread_partners");
        updateOverreadConfig(incoming.getAsJsonArray("overread_types"), overreadPartnerJsonArray, incoming.getAsJsonArray("analysis_definitions"));
        updateTagCategories(incoming.getAsJsonArray("tag_categories"));

        updateTags(incoming.getAsJsonArray("tags"));

        // A missing or JSON-null user_ip_state clears the stored value rather than keeping the old
        // one.
        if (incoming.has("user_ip_state") && !incoming.get("user_ip_state").isJsonNull()) {
            AppPreferencesActivity.setUserIpState(incoming.get("user_ip_state").getAsString());
        } else {
            AppPreferencesActivity.setUserIpState(null);
        }

        // applySyncPage runs once per page, so on a first sync every page sets tags_synced and
        // sends SyncTagsFinished again.
        if (firstSync) {
            prefs.edit().putBoolean("tags_synced", true).apply();
            Intent intent = new Intent("SyncTagsFinished");
            broadcaster.sendBroadcast(intent);
        }

        updateEvents(incoming.getAsJsonArray("events"));
        updateRecordings(incoming.getAsJsonArray("recordings"), lastTimestamp);

        // The value arrives as a string and is parsed to a long; a non-numeric value throws
        // NumberFormatException and ends the run. Each page overwrites the field, so the last page
        // that carries one wins.
        if (incoming.has("sync_timestamp")) {
            serverSyncTimestamp = Long.parseLong(incoming.get("sync_timestamp").getAsString());
        }

		// SyncPageSynced is sent only for pages that point to a further page; the final page does
		// not trigger it.
		if (incoming.has("next_page")) {
			Intent intent = new Intent("SyncPageSynced");
            broadcaster.sendBroadcast(intent);
		}


    }

    /**
     * Save a created Event and corresponding recording from the given JsonObject and set their flags
     * accordingly.
     *
     * @param jsonObject         JsonObject that contains the event to be created
     */
    public static void saveEventAndRecording(long eid, EcgRecord o, JsonObject jsonObject, long lastTimestamp) throws ParseException {
        // Applies an upload response that holds an "event" object and optionally a "recording"
        // object. Rows are touched only when the event is present. A missing recording still lets
        // the ECG row be updated with only the sync columns.
        Logger2.debug("AliveSyncAdapter saveEventAndRecording");
        boolean hasEcg;
        boolean hasEvent;

        final ContentValues eventContentValues = new ContentValues();
        JsonObject event = jsonObject.getAsJsonObject("event");
        if (event != null) {
            eventContentValues.putAll(EcgJsonMapper.toEventContentValues(event));
            hasEvent = true;
        } else {
            hasEvent = false;
        }

        final ContentValues ecgContentValues = new ContentValues();
        JsonObject ecg = jsonObject.getAsJsonObject("recording");
        if (ecg != null) {
            ecgContentValues.putAll(EcgJsonMapper.toEcgContentValues(ecg));
            hasEcg = true;
        } else {
            hasEcg = false;
        }

        // update flags
        if (hasEvent) {
            Logger2.debug("Event Uploaded");
            if (hasEcg) {
                Logger2.debug("Recording Uploaded");
            }
            // The conditional update succeeds only if the row is still in status 1 and was last
            // modified before lastTimestamp. For example, with lastTimestamp 1000 and a row edited
            // at 1200, zero rows match and the fallback runs.
            if (o != null) {
                ecgContentValues.put("ecg_sync_status", "0");
                ecgContentValues.put("ecg_dirty", 0);
                int rowsUpdated = getDatabase().update("ecg", 1, ecgContentValues, "_id = " + o.rowId + " AND ecg_sync_status = '1' AND last_mod_time < " + lastTimestamp, null);
                // The fallback stores only server_id and algorithm_package, leaving the dirty flag
                // set. Later syncs then send the local edit against the server copy instead of
                // uploading it again as a new recording.
                if (rowsUpdated != 1) {
                    Logger2.debug("Recording may have been edited while uploading. Just saving public id");
                    ContentValues publicIdValues = new ContentValues();
                    publicIdValues.put("server_id", ecgContentValues.getAsString("server_id"));
                    publicIdValues.put("algorithm_package", UserProfile.getKaiVersion());
                    rowsUpdated = getDatabase().update("ecg", 1, publicIdValues, "_id=" + o.rowId, null);
                    if (rowsUpdated != 1) {
                        Logger2.debug("Recording not saved");
                    }
                }
            }

            // Same pattern as for the ECG row: the full server values and a clean status apply
            // only if the event was not edited after lastTimestamp; otherwise only ev_public_id is
            // written.
            eventContentValues.put("ev_sync_status", "0");
            eventContentValues.put("ev_dirty", 0);
            int rowsUpdated = getDatabase().update("events",1,eventContentValues, "_id=" + eid + " AND ev_sync_status='1' AND ev_last_modified < " + lastTimestamp, null);
            if (rowsUpdated != 1) {
                Logger2.debug("Event may have been edited while uploading. Just saving public id.");
                ContentValues publicIdValues = new ContentValues();
                publicIdValues.put("ev_public_id", eventContentValues.getAsString("ev_public_id"));
                rowsUpdated = getDatabase().update("events",1,publicIdValues, "_id=" + eid, null);
                if (rowsUpdated != 1) {
                    Logger2.debug("Event not saved");
                }
            }
        } else {
            Logger2.debug("Upload event failed.");
        }
    }

    /**
     * Sends an analysis report {@link Notification} for the order at the cursor's current row.
     */
    private void sendAnalysisReportNotification(Cursor cursor, final NotificationManager notificationManager) {
        // Reads the order and recording columns from the cursor's current row, with defaults when
        // a column is missing; the caller moves the cursor.
        Logger2.debug("sendAnalysisReportNotification: ");
        long ecgId = AppUtils.getLong(cursor, "_id", -1L);
        String orderId = AppUtils.getString(cursor, "oo_public_id", "");
        String publicId = AppUtils.getString(cursor, "oo_ecg_id", "");
        String firstName = AppUtils.getString(cursor, "firstname", "");
        String lastName = AppUtils.getString(cursor, "lastname", "");
        String dateTime = AppUtils.logDateInfo(AppUtils.getLong(cursor, "date_recorded", Long.MIN_VALUE),
                AppUtils.getLong(cursor, "timezone_offset", Long.MIN_VALUE));
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getContext(), AnalysisReportNotificationReceiver.class);
        intent.setAction("com.evdabex.aliveecg.intent.action.ANALYSIS_NOTIFICATION");
        intent.putExtra("order_public_id", orderId);
        intent.putExtra("ecg_public_id", publicId);
        intent.putExtra("ecg_rowid", ecgId);

        // Setting the order id as the intent type makes each order's PendingIntent distinct. All
        // of them share request code 1, and FLAG_UPDATE_CURRENT would otherwise overwrite one
        // shared PendingIntent's extras.
        intent.setType(orderId);
        PendingIntent pendingIntent;
        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        pendingIntent = PendingIntent.getBroadcast(getContext(), 1, intent, flags);

        Logger2.debug("Adding Notification for order:%s", orderId);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "analysis_reports")
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(getContext().getString(StringResources.analysisReportTitle))
                .setTicker(getContext().getString(StringResources.analysisReportTitle))
                .setContentText(getContext().getString(StringResources.analysisReportMessage))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (notificationSound != null) {
            notificationBuilder.setSound(notificationSound);
        }

        Notification notification = notificationBuilder.build();
        // The notification is keyed by the recording's row id as tag and id 1. A second completed
        // order for the same recording replaces the earlier notification instead of adding one.
        notificationManager.notify(String.valueOf(ecgId), 1, notification);
    }

    /**
     * Does nothing for a null or empty set. Otherwise it posts one notification per row that
     * queryByCompletedOrders returns, and closes the cursor even if posting throws.
     */
    private void sendAnalysisReportNotifications(Set<String> completedOrders) throws  RemoteException {
        Logger2.debug("sendAnalysisReportNotifications: completedOrders: "+ completedOrders);
        if(completedOrders == null || completedOrders.isEmpty()){
            return;
        }
        Cursor cursor = null;
        try {
            Logger2.debug("AliveSyncAdapter sendAnalysisReportNotification");
            cursor = getRepository().queryByCompletedOrders(completedOrders);

            if(cursor == null || cursor.getCount() == 0){
                return;
            }
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            while(cursor.moveToNext()) {
                sendAnalysisReportNotification(cursor, notificationManager);
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * Places automatic overread orders for recordings still marked OFFLINE, using the cardiologist
     * overread type. Only recordings dated strictly after the subscription start qualify. With no
     * subscription start date, nothing is sent.
     */
    private void autoPlaceOverreadOrders(){
        OverreadType bestType = getOverreadStore().findCardiologistType();

        //Read the offline records
        Cursor cursor = getRepository().queryRecordingsByStateCursor(
                ConsumerEkgViewModel.OverreadSendStatus.OFFLINE.toString()
        );

        List<EcgRecord> list = CursorParser.parseRecords(cursor);

        String subscriptionPurchaseDate = UserProfile.load().load2().getSubscriptionStartsAt();
        if(TextUtils.isEmpty(subscriptionPurchaseDate)) return;
        // java.sql.Date.valueOf expects yyyy-[m]m-[d]d and throws IllegalArgumentException
        // otherwise. The resulting time is local midnight of that day, so a recording made later
        // that same day counts as after it.
        Date date = java.sql.Date.valueOf(subscriptionPurchaseDate);
        for(EcgRecord record:list){
            if( record.getDateRecorded() > date.getTime()){
                Map<String,String> bodyParams = new HashMap<String,String>();
                bodyParams.put("recording_public_id",record.getServerId());
                bodyParams.put("overread_type_public_id",bestType.getPublicId());
                bodyParams.put("use_credit", Boolean.TRUE.toString());
                bodyParams.put("automatic_send",Boolean.TRUE.toString());
                Call<OverreadOrder> call = WebAppService.getInstance().humanService().placeOverreadOrder("RestController.autoAuthtoken", bodyParams);
                // Each recording is handled on its own: success stores the order and marks the
                // recording SENT. A 400 reply naming the not-eligible flag marks it NOT_ELIGIBLE.
                // Any other reply or an IOException leaves it OFFLINE, so it is tried again on the
                // next run.
                try {
                    Response<OverreadOrder> response_order = call.execute();
                    if(response_order.isSuccessful() && response_order.body() != null) {
                        OverreadOrder order = response_order.body();
                        getOverreadStore().saveOrder(order);
                        getRepository().markSent(
                                ConsumerEkgViewModel.OverreadSendStatus.SENT.toString(),
                                record.uuid
                        );
                    }else if(response_order.code() == 400) {
                        if(response_order.errorBody().string().contains(EcgContract.OverreadFlags.notAutoOverreadEligible))
                        getRepository().markSent(
                                ConsumerEkgViewModel.OverreadSendStatus.NOT_ELIGIBLE.toString(),
                                record.uuid
                        );
                    }
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
        }

    }

    /**
     * Returns how many definitions were inserted with a positive row id. Items without term are
     * skipped, and an item that fails to convert or insert is logged and skipped without stopping
     * the rest. Conflict mode 5 is SQLite REPLACE, so a definition whose key already exists
     * replaces the older row.
     */
    private int updateAnalysisDefinitions(JsonArray analysisDefinitions) {
        if (analysisDefinitions == null || analysisDefinitions.size() == 0) {
            return 0;
        }

        Logger2.debug("AliveSyncAdapter updateAnalysisDefinitions");
        final SupportSQLiteDatabase db = getDatabase();

        int rows = 0;
        for (int i = 0; i < analysisDefinitions.size(); i++) {
            JsonObject defJson = analysisDefinitions.get(i).getAsJsonObject();
            if (!defJson.has("term")) {
                continue;
            }
            ContentValues values = new ContentValues();
            try {
                values.put("at_token", defJson.get("term").getAsString());

                if (defJson.has("title")) values.put("at_title", defJson.get("title").getAsString());
                if (defJson.has("definition")) values.put("at_def", defJson.get("definition").getAsString());
                long updateStatus = db.insert("analysis_terms", 5, values);
                if (updateStatus > 0) {
                    rows++;
                }
            }
            catch (Exception e) {
                Logger2.logError(e, "Insert Analysis Definition failed, wrong format");
            }
        }
        return rows;
    }

    /**
     * Needs both tags_data and local_id; otherwise it returns without changes. Each tag is looked
     * up locally by public id, and tags not found locally are left out. Each found tag gets
     * eventDate as its recent-use time and is saved. The event, identified only by its local id,
     * is then tagged with the collected list, blocking until that finishes.
     */
    private void updateEventTags(JsonObject jsonObject, ContentValues values, long eventDate) {
        if ( !jsonObject.has("tags_data") || !jsonObject.has("local_id")) {
            Logger2.debug("updateEventTags: Nothing to update");
            return;
        }

        String eventLocalId = jsonObject.get("local_id").getAsString();
        JsonArray tagsArray = jsonObject.get("tags_data").getAsJsonArray();
        List<Tag> tags = new ArrayList<>(tagsArray.size());
        Logger2.debug("AliveSyncAdapter updateEventTags");
        Tag tag = null;
        for (int i = 0; i < tagsArray.size(); i++) {
            String public_id = tagsArray.get(i).getAsJsonObject().get("public_id").getAsString();
            Cursor cursor = getRepository().queryTagByPublicIdCursor(public_id);
            tag = CursorParser.parseTagAt(cursor, 0, false);
            if ( tag != null ) {
                tags.add(tag);
                tag.setRecentUse(eventDate);
                getTagStore().saveTag(tag);
                getTagStore().saveRecentUsedTag(tag);
            }
            // The lookup cursor is closed on every pass, so a long tags_data array does not keep
            // cursors open.
            cursor.close();
        }
        Event event = new Event();
        event.setLocalId(eventLocalId);

        RecordingRepository.getInstance(context).tagEvent(event, tags).blockingGet();
    }

    /**
     * Saves each server event, blocking on each save in turn. An event without a local id is never
     * saved; if it is also marked deleted, the local copy with that public id is removed. Each
     * saved event's date becomes the recent-use time for its tags.
     */
    private void updateEvents(JsonArray updates) throws RemoteException, InterruptedException, OperationApplicationException {
        if (updates == null || updates.size() == 0) {
            return;
        }

        RecordingRepository db = RecordingRepository.getInstance(this.context);

        for (JsonElement update : updates) {
            EventRestItem eventRest = AliveECGApp.getGson().fromJson(update, EventRestItem.class);
            if (eventRest.getLocalId() == null) {
                if (isDeletedRecord(update.getAsJsonObject())) {
                    AppUtils.deleteEventByPublicId(update.getAsJsonObject().get("public_id").getAsString());
                }
                Logger2.info("Event %s has no local ID! Skipping.", eventRest);
                continue;
            }

            Event event = db.saveEventAsync(eventRest.toEvent()).blockingGet();
            ContentValues values = new ContentValues();
            long eventDate = DateTimeUtil.eventDateTime(event).getMillis();
            updateEventTags(update.getAsJsonObject(), values, eventDate);
        }

    }

    /**
     * Partners are written before types because each type row can reference a partner through
     * ot_partner_id.
     */
    private void updateOverreadConfig(JsonArray overreadTypes, JsonArray overreadPartners, JsonArray analysisDefinitions) throws RemoteException, OperationApplicationException {
        updateOverreadPartners(overreadPartners);
        updateOverreadTypes(overreadTypes);
        updateAnalysisDefinitions(analysisDefinitions);
    }

    /**
     * Inserts the recording's overread orders with REPLACE and returns how many inserts produced a
     * row. Orders whose oo_state is 4, the same state updateRecordings queries as completed, have
     * their public ids added to completedOrders. For example, three orders in states 2, 4 and 4
     * add two ids. An empty recordingPublicId skips all of them.
     */
    private int updateOverreadOrders(JsonObject object, String recordingPublicId, Set<String> completedOrders) {

        int rows = 0;
        final JsonArray overreadOrders = object.getAsJsonArray("overread_orders");

        if (TextUtils.isEmpty(recordingPublicId)) {
            Logger2.warning("Overread order(s) without an ecg public_id.");
            Logger2.warning(overreadOrders.toString());
            return rows;
        }

        for (int i = 0; i < overreadOrders.size(); i++) {
            JsonObject jsonObject = overreadOrders.get(i).getAsJsonObject();
            ContentValues values = EcgJsonMapper.toOverreadOrderValues(jsonObject, recordingPublicId);
            if (values != null) {
                Logger2.debug("AliveSyncAdapter updateOrders");
                int status = getDatabase().insert("orders", 5, values) > 0 ? 1 : 0;
                if(status==1) rows+=1;
                Integer state = values.getAsInteger("oo_state");
                if(state != null && state == 4){
                    String public_id = values.getAsString("oo_public_id") ;
                    completedOrders.add(public_id);
                }
            }
        }


        return rows;
    }

    /**
     * Upserts partners by op_id: an update that changes no row is followed by an insert. The
     * returned count includes every item that has an id, whether or not its write took effect.
     */
    private int updateOverreadPartners(JsonArray overreadPartners) {
        int partners = 0;

        if (overreadPartners == null || overreadPartners.size() == 0) {
            return partners;
        }

        Logger2.debug("AliveSyncAdapter updateOverreadPartners");
        for (int i = 0; i < overreadPartners.size(); i++) {
            JsonObject partnerJson = overreadPartners.get(i).getAsJsonObject();
            if (!partnerJson.has("id")) {
                continue;
            }
            partners++;

            ContentValues values = new ContentValues();
            values.put("op_id", partnerJson.get("id").getAsString());
            if(partnerJson.has("logo_url") && !partnerJson.get("logo_url").isJsonNull()) {
                values.put("op_logo_url", partnerJson.get("logo_url").getAsString());
            }

            // The update runs first so an existing partner keeps its row; logo_url is only
            // included when present, so a missing logo leaves the stored one unchanged.
            if (getDatabase().update("overread_partners", 1, values, "op_id = ?",
                    new String[] { values.getAsString("op_id") }) <= 0) {
                getDatabase().insert("overread_partners", 5, values);
            }

        }

        return partners;
    }

    /**
     * Upserts overread types by ot_public_id and returns how many items had a non-null public id.
     * Only fields present and non-null in the JSON are written, so absent fields keep their stored
     * values on update.
     */
    private int updateOverreadTypes(JsonArray overreadTypes) {
        int types = 0;

        if (overreadTypes == null || overreadTypes.size() == 0) {
            return types;
        }

        Logger2.debug("AliveSyncAdapter updateOverreadTypes");
        final SupportSQLiteDatabase db = getDatabase();
        for (int i = 0; i < overreadTypes.size(); i++) {
            JsonObject typeJson = overreadTypes.get(i).getAsJsonObject();
            JsonElement publicId = typeJson.get("public_id");
            if (publicId == null || publicId.isJsonNull()) {
                continue;
            }
            types++;

            ContentValues values = new ContentValues();
            values.put("ot_public_id", publicId.getAsString());
            if (typeJson.has("display_name") && !typeJson.get("display_name").isJsonNull()) {
                values.put("ot_display_name", typeJson.get("display_name").getAsString());
            }
            if (typeJson.has("description") && !typeJson.get("description").isJsonNull()) {
                values.put("ot_description", typeJson.get("description").getAsString());
            }
            if (typeJson.has("price") && !typeJson.get("price").isJsonNull() && typeJson.get("price").getAsDouble() != Double.NaN) {
                values.put("ot_price",typeJson.get("price").getAsDouble());
            }
            if(typeJson.has("currency") && !typeJson.get("currency").isJsonNull()) {
                values.put("ot_currency", typeJson.get("currency").getAsString());
            }
            if (typeJson.has("overread_partner_id") && !typeJson.get("overread_partner_id").isJsonNull()) {
                values.put("ot_partner_id", typeJson.get("overread_partner_id").getAsString());
            }
            if (typeJson.has("marketing_label") && !typeJson.get("marketing_label").isJsonNull()) {
                values.put("ot_marketing_label", typeJson.get("marketing_label").getAsString());
            }

            int rows = db.update("overread_types", 1, values, "ot_public_id = ?",
                    new String[] { values.getAsString("ot_public_id") });
            // If neither update nor insert stores the type, SQLException propagates out of
            // applySyncPage. The run then ends without setting syncSucceeded, and finishSync still
            // runs.
            if (rows == 0 && db.insert("overread_types", 1, values) <= 0) {
                throw new SQLException("Failed to insert row into overread_types");
            }
        }

        return types;
    }

    /**
     * Writes server recordings and their overread orders, then notifies about orders that became
     * complete during this run. It snapshots completed order ids before processing and compares
     * them with those seen afterwards.
     */
    private void updateRecordings(JsonArray recordingsArray, long lastTimestamp) throws RemoteException, InterruptedException, OperationApplicationException {
        Logger2.debug("updateRecordings");
        if (recordingsArray == null || recordingsArray.size() == 0) {
            return;
        }
        Logger2.debug("Number of recordings to process = " + recordingsArray.size());
        final RecordingRepository db = RecordingRepository.getInstance(this.context);

        Logger2.debug("AliveSyncAdapter updateRecordings");
        // Snapshot of orders already in state 4 before this page is applied; the try block closes
        // the cursor whatever happens below.
        try (Cursor c = getRepository().queryByState(String.valueOf(4))) {
            Set<String> completedOrders = new HashSet<>();
            Set<String> newCompletedOrders = new HashSet<>();
            while (c.moveToNext()) {
                String public_id = c.getString(c.getColumnIndexOrThrow("oo_public_id"));
                completedOrders.add(public_id);
            }
            Logger2.debug("updateRecordings: Had %d completed orders", completedOrders.size());
            Logger2.debug("updateRecordings: After Removal: %d completed orders", completedOrders.size());


            for (int i = 0; i < recordingsArray.size(); i++) {
                interruptIfCanceled();
                JsonObject rJson = recordingsArray.get(i).getAsJsonObject();
                if (!rJson.has("public_id")) {
                    Logger2.info("Incoming ECG Record %s had no Server ID.  Skipping", rJson);
                    continue;
                }

                try {
                    EcgRecord record = EcgJsonMapper.parseEcgRecord(rJson);

                    // The linked event must already exist locally, which applySyncPage ensures by
                    // saving events first. A recording without a uuid is not saved, so its
                    // overread orders are not saved either.
                    if (rJson.has("event_public_id")) {
                        Event event = db.getEventByLocalId(rJson.get("event_public_id").getAsString()).blockingGet();
                        record.eventRowId = event.getId();

                        if (!TextUtils.isEmpty(record.uuid)) {
                            EcgRecord saved = db.saveRecordAsync(record).blockingGet();
                            String recordingPublicId = saved.serverId;
                            updateOverreadOrders(rJson, recordingPublicId,newCompletedOrders);
                        }
                        else {
                            Logger2.warning("Ecg with null UUID %s ", record);
                        }
                    }
                    else {
                        // Recordings without event_public_id are never written; the only action
                        // taken is deleting a local copy when the server marks it deleted.
                        if (isDeletedRecord(rJson)) {
                            AppUtils.deleteRecordingByPublicId(rJson.get("public_id").getAsString());
                        }
                        Logger2.info("ECG Record %s did not have an %s.  Skipping write", rJson,
                                "event_public_id");
                    }

                } catch (ParseException e) {
                    Logger2.warning("Failed to parse ECG Record from server %s", rJson);
                    throw new RuntimeException(e);
                }
            }

            // On the first sync no notifications are sent; otherwise notify only about orders completed since the last sync.
            if (lastTimestamp == 0L){
                Logger2.debug("udpateRecordings: WAS syncing for the first time, according to this random timestamp we got passed in from like 1000 lines above ");
                completedOrders.clear();
            } else {
                Logger2.debug("updateRecordings: OLD completed orders: %s", completedOrders);
                Logger2.debug("updateRecordings: NEW completed orders: %s", newCompletedOrders);
                // Only ids new in this run are notified. For example, with {A} completed before
                // and A and B completed in the page, only B gets a notification.
                newCompletedOrders.removeAll(completedOrders);
                Logger2.debug("updateRecordings: FINAL completed orders: %s", newCompletedOrders);
                sendAnalysisReportNotifications(newCompletedOrders);
            }
        }
    }

    /**
     * Saves each category that has a public_id, blocking on each save; items without one are
     * skipped silently.
     */
    private void updateTagCategories(JsonArray tagCategories) throws RemoteException, OperationApplicationException {
        if (tagCategories == null || tagCategories.size() == 0) {
            return;
        }
        for (int i = 0; i < tagCategories.size(); i++) {
            JsonObject tagCategoryJson = tagCategories.get(i).getAsJsonObject();
            if (!tagCategoryJson.has("public_id")) {
                continue;
            }
            TagCategory cat = TagCategory.fromJson(tagCategoryJson);
            TagCategory holder = EventQueries.getInstance(context).saveTagCategory(cat).blockingGet();

            Logger2.debug("Wrote TagCategory: %s", holder);
        }
    }

    /**
     * Each tag with a public_id is mapped from its full JSON by Gson and saved, one blocking save
     * at a time; tags without one are logged and skipped.
     */
    private void updateTags(JsonArray tags) throws RemoteException, OperationApplicationException {
        if (tags == null || tags.size() == 0) {
            return;
        }

        Gson gson = AliveECGApp.getGson();
        for (int i = 0; i < tags.size(); i++) {
            JsonObject tagJson = tags.get(i).getAsJsonObject();
            if (!tagJson.has("public_id")) {
                Logger2.info("Tag with JSON %s has no public ID.  Not writing", tagJson);
                continue;
            }

            Tag tag = gson.fromJson(tagJson.toString(), Tag.class);
            Tag holder = EventQueries.getInstance(this.getContext()).saveTag(tag).blockingGet();
        }
    }

    /**
     * Server values are applied only when there are no unsent local edits. Otherwise local edits
     * win until they are uploaded. The lock keeps this from interleaving with getDirtyUser.
     */
    private void updateUserProfile(JsonObject incoming) {
        if (!incoming.has("user")) {
            return;
        }
        JsonObject user = incoming.get("user").getAsJsonObject();
        synchronized (UserProfile.lock) {
            UserProfile profile = new UserProfile();
            profile.load2();

            if (!profile.dirty) {
                // The profile is reset in memory before the server JSON is applied; a
                // ParseException from updateFromJson skips both save and the profile broadcast.
                profile.reset();
                try {
                    profile.updateFromJson(user);
                    profile.save();
                    Intent intent = new Intent("com.evdabex.aliveecg.sync.profile.broadcast");
                    context.sendBroadcast(intent);
                    Logger2.debug("UserProfile updated from server. %s", user.toString());
                } catch (ParseException e) {
                    Logger2.logError(e, "Unexpected Error parsing User profile");
                }
            }
        }
    }

    /**
     * Uploads voice notes for every recording whose transcription status is NEED_UPLOAD. An
     * IOException for one record is logged and the loop moves on, so one failing file does not
     * block the others.
     */
    private void uploadAudio() {
        Logger2.debug("AliveSyncAdapter uploadAudio");
        try (Cursor cursor = getRepository().queryByStatusCursor(TranscriptionStatus.NEED_UPLOAD.ordinal())) {
            Logger2.debug("uploadAudio: Attempting to upload %d records", cursor.getCount());
            if (cursor.getCount() <= 0) {
                Logger2.debug("uploadAudio: No audio records to upload");
                return;
            }
            while (cursor.moveToNext()) {
                EcgRecord record = EcgRecord.fromCursor(cursor);
                Logger2.debug("uploadAudio: Encoding/Uploading voice for recording ID %s", record.serverId);
                try {
                    encodeAndUploadVoice(record);
                } catch (IOException e) {
                    Logger2.logError(e, "uploadAudio: Error encoding vx for id %s", EcgRecord.fromCursor(cursor).serverId);
                }
            }
        }
    }

    /**
     * Clears the dirty flag only on events still in status 2 with a POSTed public id. An event
     * edited while the POST ran is no longer in status 2 and stays dirty for the next sync.
     */
    private void markEventsSynced(List<String> POSTed, SupportSQLiteDatabase db) throws RemoteException {
        if (POSTed == null || POSTed.isEmpty()) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("ev_dirty", 0);
        values.put("ev_sync_status", 0);
        // One placeholder per id; for three ids the clause ends in IN (?,?,?), and the ids are
        // bound as arguments rather than pasted into the SQL.
        final String where = "ev_sync_status='2' AND ev_public_id IN (" + TextUtils.join(",", Collections.nCopies(POSTed.size(), "?")) + ")";
        final int markedSynced = db.update("events", 1, values, where, POSTed.toArray(new String[0]));
        if (POSTed.size() != markedSynced) {
            Logger2.debug("There may have been local edits while POSTing changes. " + POSTed.size() + " events POSTed, " + markedSynced + " records synced");
        }
    }

    /**
     * Uploads a single event that has no public id yet, together with its recording. It first
     * moves the row to status 1; zero updated rows mean the row is gone and nothing is sent. A
     * null parsed event also ends the upload quietly.
     */
    private void uploadEvent(long id) throws RemoteException, ParseException, AuthenticatorException, IOException, JSONException {
        final ContentValues values = new ContentValues();
        values.put("ev_sync_status", "1");
        Logger2.debug("AliveSyncAdapter uploadEvent");
        if (getDatabase().update("events",1, values, "_id=" + id, null) != 1) {
            Logger2.debug("Failed to update record sync_status to 1. This will occur if record has just been deleted.");
            return;
        }

        Event event = null;
        try (Cursor eventCursor = getRepository().queryByIdCursor(id)) {
            if(eventCursor!=null && eventCursor.moveToFirst()) {
                event = CursorParser.parseEventFull(eventCursor, false, true);
            }
        }


        if(event==null){
            return;
        }

        EcgRecord record = AppUtils.getRecordByEventId(id);
        // A record blocked for upload is never sent. It is deleted together with its event unless
        // a recording flow is active, in which case deletion waits for a later run.
        if (record != null && record.gdprBlocked) {
            Logger2.info("uploadEvent(): Record %d/%s was blocked from upload.", record.rowId, record.uuid);
            if (SyncManager.getInstance().isRecording()) {
                Logger2.debug("uploadEvent(): User must be in Recording Flow.  Skipping delete for now");
            }
            else {
                Logger2.info("uploadEvent(): Deleting Blocked ECG Record: %d/%s", record.rowId, record.uuid);
                AppUtils.deleteEventAndRecord(event.getId(), record.rowId);
            }
            return;
        }
        // A null response leaves the row in status 1 and without a public id. finishSync later
        // resets the status, so the event is picked up again by a later upload pass.
        JsonObject jsonObject = WebAppService.getInstance().uploadEvent(event, record);
        if (jsonObject != null) {
            saveEventAndRecording(id, record, jsonObject, syncStartTime);
        } else {
            Logger2.debug("Upload event failed. Null response.");
        }
    }

    /**
     * Same rule as markEventsSynced for ECG rows: only rows still in status 2 with a POSTed
     * server_id lose their dirty flag, so edits made during the POST survive.
     */
    private void markRecordingsSynced(List<String> POSTed, SupportSQLiteDatabase db) throws RemoteException {
        if (POSTed == null || POSTed.isEmpty()) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("ecg_dirty", 0);
        values.put("ecg_sync_status", 0);
        final String where = "ecg_sync_status='2' AND server_id IN (" + TextUtils.join(",", Collections.nCopies(POSTed.size(), "?")) + ")";
        final int markedSynced = db.update("ecg", 1, values, where, POSTed.toArray(new String[0]));
        if (POSTed.size() != markedSynced) {
            Logger2.debug("There may have been local edits while POSTing changes. " + POSTed.size() + " records POSTed, " + markedSynced + " records synced");
        }
    }

    private void uploadEvents() throws RemoteException, InterruptedException, AuthenticatorException, IOException, ParseException, JSONException {
        // Only events never uploaded (no public id) are sent here, newest first. Already-known
        // events go through getDirtyEvents.
        List<Long> records = getLocalRecordsToUpload("events", "_id", "ev_public_id IS NULL", "ev_date DESC");

        Logger2.debug("uploadEvents()      total: " + records.size());
        // The cancel check runs before each event, so events already uploaded keep their saved
        // results when the loop stops.
        for (long id : records) {
            Logger2.debug("uploadEvents(): Uploading rowid %d", id);
            interruptIfCanceled();
            uploadEvent(id);
        }

    }

    /**
     * Puts every ECG row back to status 0. Errors are logged rather than thrown, so finishSync
     * still reaches the finish broadcast.
     */
    private void resetEcgSyncStatus(SupportSQLiteDatabase db) {

        try {
            ContentValues ecgRecordValues = new ContentValues();
            ecgRecordValues.put("ecg_sync_status", 0);
            int updated = db.update("ecg", 1, ecgRecordValues, "ecg_sync_status!='0'", null);
            if (updated > 0) {
                Logger2.debug("Sync status reset to 0 after syncing, on " + updated + " records.");
            }
        } catch (Exception x) {
            Logger2.logError(x, "Exception resetting sync status on ECGs");
        }

    }

    /**
     * Event counterpart of resetEcgSyncStatus; it also swallows errors so the finish broadcast is
     * still sent.
     */
    private void resetEventSyncStatus(SupportSQLiteDatabase db) {
        try {
            ContentValues eventValues = new ContentValues();
            eventValues.put("ev_sync_status", 0);
            int updated = db.update("events", 1, eventValues, "ev_sync_status!='0'", null);
            if (updated > 0) {
                Logger2.debug("Sync status reset to 0 after syncing, on " + updated + " events.");
            }
        } catch (Exception x) {
            Logger2.logError(x, "Exception resetting sync status on events");
        }
    }

    /**
     * Clears the profile's pending-sync marker under the profile lock and returns all rows to
     * status 0. Dirty flags are not touched, so anything not confirmed by the server is sent again
     * on the next sync.
     */
    private void resetSyncStatuses(SupportSQLiteDatabase db) {
        synchronized (UserProfile.lock) {
            UserProfile.clearSyncState();
        }

        resetEcgSyncStatus(db);
        resetEventSyncStatus(db);


    }

    /**
     * Encodes a recording's voice file and uploads it, moving the transcription status from
     * NEED_UPLOAD to NEED_CLEANUP on a 202 reply and then to DONE after the local audio files are
     * deleted. A non-202 reply leaves NEED_UPLOAD in place, so the next audio upload tries again.
     */
    private void encodeAndUploadVoice(EcgRecord record) throws IOException {
        TranscriptionStatus status = TranscriptionStatus.NO_VOICE;
        if(record != null) {
            final ContentValues ecgPendingStatus = new ContentValues();
            ecgPendingStatus.put("ecg_sync_status", "1");
            Logger2.debug("AliveSyncAdapter encodeVoice");
            if (getDatabase().update("ecg", 1, ecgPendingStatus, "_id=" + record.rowId, null) != 1) {
                Logger2.debug("encodeVoice(): Failed to update ECG record sync_status to 1. This will occur if record has just been deleted.");
            }

            status = record.transcriptionStatus;
        }

        boolean encodeSuccess = false;
        // Encoding runs only for NEED_UPLOAD; an encoder exception is logged and reported, and
        // encodeSuccess stays false so no upload is attempted.
        if(status == TranscriptionStatus.NEED_UPLOAD){
            Logger2.debug("encodeVoice(): Need to upload voice for this recording.  Giving to VoiceM4aTask methods");
            try {
                encodeSuccess = AudioFileUtils.encodeAac(
                        AudioFileUtils.wavFile(getContext(), record.uuid),
                        AudioFileUtils.aacFile(getContext(), record.uuid),
                        AudioFileUtils.getWavFile(getContext(), record.uuid),
                    AppUtils.getEncodeBitrate()
                );
            } catch( Exception x) {
                Logger2.logError(x,"Vx encode failed! Just dumb codec shit?");
                FirebaseCrashlytics.getInstance().recordException(x);
            }
        }

        if (status == TranscriptionStatus.NEED_UPLOAD && encodeSuccess) {
            Logger2.debug("encodeVoice(): Attempting upload");
            String ecgPublicId = record.serverId;
            File file =  AudioFileUtils.getWavFile(getContext(), record.uuid);
            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(MediaType.parse("audio/mp4"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("audio_file", file.getName(), requestFile);
            // Unlike the other server calls here, this one passes the auth token of the account
            // found through AccountHelper.
            Response response = WebAppService.executeOrThrow(WebAppService.getInstance().humanService()
                    .postAudio(AccountHelper.findAccount(AliveECGApp.getAppContext()).getAuthToken(), ecgPublicId, body));
            // Only 202 counts as success; the status is saved before cleanup so the NEED_CLEANUP
            // branch below runs in the same call.
            if (response.code() == 202) {
                Logger2.debug("encodeVoice(): Successfully uploaded vx for Red ID %s", record.serverId);
                status = TranscriptionStatus.NEED_CLEANUP;
                AudioFileUtils.updateTranscriptionStatus(status, record.rowId);
            } else {
                Logger2.info("encodeVoice(): Failed to upload vx file: %d %s", response.code(), response.message());
            }
        } else {
            Logger2.warning("encodeVoice(): Couldn't upload vx file for %s[%s]", record.serverId, status);
        }

        if (status == TranscriptionStatus.NEED_CLEANUP) {
            Logger2.debug("encodeVoice(): cleaning up");
            // FIXME: This part is not recoverable in the case that the files are removed but the database update fails.
            AudioFileUtils.aacFile(getContext(), record.uuid).delete();
            AudioFileUtils.getWavFile(getContext(), record.uuid).delete();
            AudioFileUtils.wavFile(getContext(), record.uuid).delete();
            AudioFileUtils.updateTranscriptionStatus(TranscriptionStatus.DONE, record.rowId);
        }
    }

    /**
     * Runs at the end of every run, successful or not. Only a successful run clears first_sync,
     * refreshes the analytics user properties and moves the server sync marker forward. Sync
     * statuses are always reset and the finish broadcast is always sent.
     */
    private void finishSync(SupportSQLiteDatabase db) {
        Logger2.debug("finishSync");

        if (this.syncSucceeded) {
            if (firstSync) {
                prefs.edit().putBoolean("first_sync", false).apply();
            }

            AnalyticsTracker.setTotalRecordings(AnalyticsTracker.countRecordings());
            UserProfile userProfile = new UserProfile().load2();
            if(userProfile.dob!=0) {
                Calendar dobCalendar = Calendar.getInstance();
                dobCalendar.setTimeInMillis(userProfile.dob);
                AnalyticsTracker.setYearOfBirth(dobCalendar.get(Calendar.YEAR));
            }
            AnalyticsTracker.setGender(Gender.Companion.fromCode(userProfile.gender).toString());
            AnalyticsTracker.setName(userProfile.publicId);
            AnalyticsTracker.setUserName(userProfile.publicId);
            // The marker advances only when some page carried sync_timestamp; otherwise the next
            // run asks the server for changes since the old marker again.
            if (this.serverSyncTimestamp != 0) {
                this.syncState.setSyncMarker(this.serverSyncTimestamp);
            }
        }
        this.resetSyncStatuses(db);
        // Notify receivers we're done for now.
        onSyncFinished();
    }

    /**
     * Builds one change entry for the sync POST; for example ("p1", "note", "hi", 1700) gives
     * {"timestamp":1700,"value":"hi","field":"note","public_id":"p1"}.
     */
    public static JSONObject buildChangeRecord(String public_id, String field, Object value, long changeTime) throws JSONException {
        JSONObject change = new JSONObject();
        change.put("timestamp",changeTime);
        change.put("value",value);
        change.put("field",field);
        change.put("public_id",public_id);
        return change;
    }

    /**
     * Each call resolves the Hilt entry point again, so these static helpers keep no database
     * reference of their own.
     */
    private static SupportSQLiteDatabase getDatabase() {
        return getProvider().getWritableDatabase();
    }

    private static AliveDaoFacade getRepository(){
        return getProvider().dbRepository();
    }

    private static EcgCursorFactory getTagStore() {
        return getProvider().getTagDao();
    }

    private OverreadRepository getOverreadStore() {
        return getProvider().getOverreadDao();
    }

    /**
     * Looks up DatabaseProvider on the application component through Hilt's EntryPointAccessors.
     */
    private static DatabaseProvider getProvider() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext(), DatabaseProvider.class);
    }


    /**
     * Marks every dirty event that has a public id as status 2, then turns each row into change
     * entries. Returns an empty array when nothing was dirty. Each event becomes one entry per
     * field, so an event with note and date changed yields two entries sharing its public id and
     * timestamp.
     */
    private JSONArray getDirtyEvents() throws RemoteException, JSONException {
        int eventsToUpdate;
        final ContentValues values = new ContentValues();
        values.put("ev_sync_status", "2");

        Logger2.debug("AliveSyncAdapter getDirtyEvents");
        eventsToUpdate = getDatabase().update("events",1, values,
                "ev_public_id IS NOT NULL AND ev_dirty='1'",null);

        if (eventsToUpdate == 0) {
            Logger2.debug("getDirtyEvents()    total: 0");
            return new JSONArray();
        }

        Cursor cursor = null;
        try {
            JSONArray eventList = new JSONArray();
            cursor = getRepository().queryDirtyEventRowsCursor();
            Logger2.debug("getDirtyEvents()   to sync: " + cursor.getCount());
            while (cursor.moveToNext()) {
                Event event = CursorParser.parseEventFull(cursor, false, true);
                String public_id = event.getPublicId();
                // Change timestamps are in seconds, while the sync markers elsewhere use
                // milliseconds.
                long uploadTimestamp = System.currentTimeMillis() / 1000;
                JSONObject json = event.jsonRecordForUpload(false);
                // as a special case, if it's deleted, we need to handle that before anything else
                if (json.getBoolean("deleted")) {
                    eventList.put(buildChangeRecord(public_id, "deleted", json.getBoolean("deleted"), uploadTimestamp));
                    continue;
                }

                // The identifiers are removed so they are not sent as field changes; public_id is
                // already carried in each entry.
                json.remove("public_id");
                json.remove("local_id");
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject change = buildChangeRecord(public_id, key, json.get(key), uploadTimestamp);
                    eventList.put(change);
                }
            }
            return eventList;
        } finally {
            AppUtils.closeQuietly(cursor);
        }
    }

    /**
     * Marks every dirty ECG row that has a server_id as status 2, then lets each row read from
     * queryHeaderCursor append its own change entries. Returns an empty array when nothing was
     * marked or the query yields no rows.
     */
    private JSONArray getDirtyRecords() throws RemoteException, JSONException {
        JSONArray ret = new JSONArray();

        int ecgToUpdate;
        final ContentValues values = new ContentValues();
        values.put("ecg_sync_status", "2");
        Logger2.debug("AliveSyncAdapter getDirtyRecords");
        ecgToUpdate = getDatabase().update("ecg",1, values,
                "server_id IS NOT NULL AND ecg_dirty='1'",null);

        if (ecgToUpdate > 0) {
            Cursor cursor = null;
            try {
                cursor = getRepository().queryHeaderCursor();
                if(cursor == null || cursor.getCount() == 0){
                    Logger2.warning("getDirtyRecords()   expected " + ecgToUpdate + " records with sync_status = 2 but got 0");
                    return new JSONArray();
                }
                while (cursor.moveToNext()){
                    EcgRecord record = new EcgRecord();
                    if(record.readFromCursor(cursor)) {
                        record.addSyncItems(ret);
                    }
                }
            } finally {
                AppUtils.closeQuietly(cursor);
            }
        }
        Logger2.debug("getDirtyRecords()   total: " + ret.length());
        return ret;
    }

    /**
     * Returns an array of dirty profile changes
     *
     * @return the changed profile fields, or null if the profile is not dirty
     * @throws JSONException
     */
    private JSONArray getDirtyUser() throws JSONException {

        // Marking the profile sync-pending under the lock pairs with clearSyncStateAndDirty in
        // getFirstPageResponse. Returns null when nothing changed.
        synchronized (UserProfile.lock) {
            UserProfile userProfile = new UserProfile();
            userProfile.load2();

            if (userProfile.dirty) {
                JSONArray profileDirtyFields = new JSONArray();
                userProfile.appendSyncFields(profileDirtyFields);
                UserProfile.markSyncPending();
                return profileDirtyFields;
            } else {
                Logger2.debug("getDirtyUser()      none.   ");
                return null;
            }
        }
    }

    /**
     * Uploads the dirty events, recordings and profile fields and returns the first sync page.
     */
    private JsonObject getFirstPageResponse(SupportSQLiteDatabase db) throws RemoteException, IOException, JSONException {
        // POSTs dirty events, recordings and profile fields and returns the server's first page of
        // changes. Dirty flags are cleared only for items whose rows are still in status 2
        // afterwards. If the POST throws, nothing is marked synced, and finishSync returns the
        // rows to status 0 with dirty flags still set, so the next run sends them again.
        Logger2.info("getFirstPageResponse() initialize is false, so upload everything first");
        Logger2.info("getFirstPageResponse() upload dirty parts");

        final JSONArray dirtyEvents = getDirtyEvents();

        final JSONArray dirtyRecords = getDirtyRecords();

        final JSONArray dirtyUser = getDirtyUser();


        // The stored server marker from the last successful run, which asks the server for changes
        // since then.
        final long lastTimestamp = syncState.getSyncMarker();

        JsonObject jsonObject = WebAppService.getInstance().postChanges("RestController.autoAuthtoken",dirtyUser, dirtyEvents, dirtyRecords, lastTimestamp);

        // update synced status of events (only for POSTed)
        List<String> POSTed = new ArrayList();
        // Ids are collected from change entries, so an event with several changed fields appears
        // several times in the list.
        for (int i = 0; i < dirtyEvents.length(); ++i) {
            POSTed.add(dirtyEvents.getJSONObject(i).getString("public_id"));
        }
        markEventsSynced(POSTed, db);

        // update synced status of recordings (only for POSTed)
        POSTed = new ArrayList();
        for (int i = 0; i < dirtyRecords.length(); ++i) {
            POSTed.add(dirtyRecords.getJSONObject(i).getString("public_id"));
        }
        markRecordingsSynced(POSTed, db);

        // profile update the same
        if(jsonObject!=null && dirtyUser!=null) {

            synchronized (UserProfile.lock) {
                UserProfile.clearSyncStateAndDirty();
            }


        }

        return jsonObject;
    }

    /**
     * Returns the values of one column for the rows matching where_clause, in orderBy order, as a
     * list of longs. An empty result gives an empty list. The arguments are concatenated into the
     * SQL text, and the only caller passes fixed strings.
     */
    private List<Long> getLocalRecordsToUpload(String table,String column,String where_clause, String orderBy) throws RemoteException {
        List<Long> list = new ArrayList();
        Cursor recordCursor = null;
        try {
            Logger2.debug("AliveSyncAdapter getLocalRecordsToUpload");
            recordCursor = getDatabase().query("SELECT * FROM " + table + " WHERE " + where_clause + " ORDER BY " + orderBy);

            if (recordCursor == null || recordCursor.getCount() == 0) {
                return list;
            }

            while (recordCursor.moveToNext()) {
                list.add(recordCursor.getLong(recordCursor.getColumnIndex(column)));
            }
        } finally {
            AppUtils.closeQuietly(recordCursor);
        }

        return list;
    }

	/**
	 * Returns null when the page has no next_page or it is empty, which ends the paging loop.
	 * Otherwise it fetches that URL and returns the response body.
	 */
	private JsonObject getNextSyncPage(JsonObject jsonObject, String authToken) throws IOException, HttpException {
		String nextPageUrl = jsonObject.has("next_page") ? jsonObject.get("next_page").getAsString() : null;
		if (TextUtils.isEmpty(nextPageUrl)) return null;

		Logger2.info("getNextSyncPage() page: %s", nextPageUrl);
		Call<JsonObject> call = WebAppService.getInstance().humanService().getChangesOld(nextPageUrl,authToken);
		Response<JsonObject> response = WebAppService.executeOrThrow(call);
		return response.body();
	}

    /**
     * The page passed in has already been applied by onPerformSync; this loop only fetches and
     * applies the pages after it. lastTimestamp is read once, so every page is compared against
     * the marker from before this run.
     */
    private void getSyncDataFromServer(SupportSQLiteDatabase db, JsonObject jsonObject) throws RemoteException, OperationApplicationException, InterruptedException, JSONException, ExecutionException, IOException {
        JsonObject nextPage = jsonObject;
        long lastTimestamp = syncState.getSyncMarker();
        Logger2.info("getSyncDataFromServer() lastSyncTimeStamp: " + lastTimestamp);
        while (nextPage != null) {
            interruptIfCanceled();
            nextPage = getNextSyncPage(nextPage,"RestController.autoAuthtoken");
            if (nextPage != null) {
                Logger2.debug("Got sync page from /sync/");
                applySyncPage(nextPage, lastTimestamp);
            } else {
                Logger2.debug("Got LAST page from /sync/");
            }
        }
    }

    /**
     * Creates the finish intent once per run and returns the same instance afterwards, so extras
     * added by any step are kept until onSyncFinished sends it.
     */
    private Intent getSyncFinishedIntent() {
        Logger2.debug("getSyncFinishedIntent: the current intent is : " + this.syncIntent);
        if (this.syncIntent == null) {
            this.syncIntent = new Intent("com.evdabex.aliveecg.sync.broadcast");
            this.syncIntent.putExtra("SyncFinished", true);
        }

        return this.syncIntent;
    }

    /**
     * Clears per-run fields. syncStartTime and syncIntent are not touched here; canStartSync and
     * onSyncFinished set those.
     */
    private void resetSyncState() {
        this.firstSync = false;
        this.syncState = null;
        this.syncSucceeded = false;
        this.pendingValues.clear();
        this.pendingIds.clear();
        this.serverSyncTimestamp = 0;
    }

    /**
     * The account argument is only logged; the account actually used is the one canStartSync
     * finds. finishSync runs even when canStartSync returns false or a step throws, so a finish
     * broadcast is sent for every call.
     */
    public void onPerformSync(Account account) throws RemoteException,
            OperationApplicationException, JSONException, InterruptedException, ExecutionException, IOException {
        Logger2.info("onPerformSync() account: " + account.name);
        Logger2.debug("AliveSyncAdapter onPerformSync");
        SupportSQLiteDatabase db = getDatabase();
            try {
                if (!this.canStartSync()) {
                    Logger2.info("onPerformSync() sync not needed");
                    return;
                }

                this.onSyncStarted();

                JsonObject jsonObject = getFirstPageResponse(db);
                // The first page is applied with the stored server marker, which stays unchanged
                // until finishSync.
                this.applySyncPage(jsonObject, this.syncState.getSyncMarker());
                this.getSyncDataFromServer(db, jsonObject);
                this.syncSucceeded = true;
            } finally {
                this.finishSync(db);
            }
    }

    /**
     * Completable.fromAction defers each job until subscription and reports any exception thrown
     * by the job as an error to the subscriber.
     */
    Completable overreadOrdersCompletable() {
        return Completable.fromAction(this::autoPlaceOverreadOrders);
    }

    Completable audioUploadCompletable() {
        return Completable.fromAction(this::runUploadAudio);
    }

    Completable eventUploadCompletable() {
        return Completable.fromAction(this::runUploadEvents);
    }

    /**
     * Hilt entry point through which the static helpers obtain the DAOs and the writable database.
     */
    public interface DatabaseProvider {
        EcgCursorFactory getTagDao();

        AliveDaoFacade dbRepository();

        OverreadRepository getOverreadDao();

        SupportSQLiteDatabase getWritableDatabase();
    }
}
