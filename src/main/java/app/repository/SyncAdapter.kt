/*
 * Pulls a date range of changes from the server through the v2 sync call and writes them into the
 * local Room database and the app preferences. syncRange is the public entry point: it runs the
 * request on the io scheduler, reports request errors and maps each response through writeItems.
 * writeItems sends each non-null section of the response to its writer: user profile, IP state,
 * overread partners, overread types, analysis definitions, tag categories, tags and recordings.
 * One shared instance comes from getInstance, and most writers catch failures per entry so one bad
 * entry doesn't stop the rest.
 */
package app.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.EventQueries
import app.data.dao.AppDao
import logging.Logger2
import app.util2.DateTimeUtil
import app.webapp.StartTokenStore
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.local.db.AliveRoomDatabase
import com.evdabex.data.local.model.AnalysisTermEntity
import com.evdabex.data.local.model.OverreadPartnersEntity
import com.evdabex.data.local.model.OverreadTypesEntity
import com.evdabex.data.models.EcgSyncV2Response
import com.evdabex.data.models.EventRestItem
import com.evdabex.data.models.Tag
import com.evdabex.data.models.TagCategory
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.text.ParseException

/**
 * A Class to read from the service using the v2 API
 */
class SyncAdapter(context: Context) {
    /**
     * Built in init from the key "key_sync_v2_token" and the application context passed to the
     * constructor.
     */
    private val tokenStore: StartTokenStore

    /**
     * The dates are passed to the service unchanged as strings, so their format is whatever
     * getSync expects.
     */
    private fun requestSync(startDate: String, endDate: String): Flowable<EcgSyncV2Response> {
        val flowable =
            WebAppService.getInstance().getSync(startDate, endDate)
        return flowable
    }

    /**
     * Always returns a profile, never null. On a ParseException it logs and returns the partly
     * filled profile without saving it.
     */
    private fun parseUserProfile(jsonResponse: JsonObject): UserProfile? {
        val up: UserProfile = UserProfile()
        try {
            up.updateFromJson(jsonResponse)

            // Only an emrStatus of exactly 2 sets the hide flag. Other values leave the flag as
            // updateFromJson set it.
            if (up.emrStatus == 2) {
                up.emrStatusHideNotice = true
            }

            // writeItems ignores the returned profile, so this save is the only lasting effect of
            // the call.
            up.save()

            Logger2.tree.debug("UserProfile from server. $jsonResponse")
            return up
        } catch (e: ParseException) {
            Logger2.tree.error(e, "Error parsing user profile. Very surprising")
        }
        return up;
    }

    /**
     * Proceses the server Analysis Defintions result
     */
    private fun updateAnalysisDefinitions(analysisDefinitions: JsonArray): Int {
        // An empty array returns 0 without opening the database.
        if (analysisDefinitions == null || analysisDefinitions.size() == 0) return 0
        Logger2.tree.debug("AliveSyncAdapter updateAnalysisDefinitions")
        val db: AppDao =
            AliveRoomDatabase.getInstance(AliveECGApp.getAppContext()).appDao()
        // The stored term is read once before the loop. An entry whose at_token matches it is
        // updated, and every other entry is inserted. For example, if the stored token is A and
        // the server sends A and B, A is updated, B is inserted and the method returns 2.
        val defaultOTEntity: AnalysisTermEntity? = db.getAnalysisTerm()
        var cnt = 0
        for (i in 0 until analysisDefinitions.size()) {
            val at = analysisDefinitions.get(i).getAsJsonObject()
            // Entries without a "term" field are skipped and not counted.
            if (!at.has("term")) continue
            try {
                val entity: AnalysisTermEntity =
                    Gson().fromJson<AnalysisTermEntity>(at, AnalysisTermEntity::class.java)

                if (entity.at_token == defaultOTEntity?.at_token) {
                    db.updateAnalysisTerm(entity)
                } else {
                    db.insertAnalysisTerm(entity)
                }
                cnt++
            } catch (ex: Exception) {
                Logger2.tree.warn(ex, "insertOverreadPartners failed")
            }
        }
        return cnt
    }

    /**
     * Proceses the overread partners sent by the server in the sync.
     *
     *
     * Returns the count of objects written
     */
    private fun updateOverreadPartners(overreadPartners: JsonArray): Int {
        if (overreadPartners == null || overreadPartners.size() == 0) return 0
        Logger2.tree.debug("AliveSyncAdapter updateOverreadPartners")
        val db: AppDao =
            AliveRoomDatabase.getInstance(AliveECGApp.getAppContext()).appDao()
        // The default partner is read once. Only an entry with the same op_id is updated, and the
        // rest are inserted.
        val defaultPartnerEntity: OverreadPartnersEntity? = db.getDefaultPartner()
        var cnt = 0
        for (i in 0 until overreadPartners.size()) {
            val op = overreadPartners.get(i).getAsJsonObject()
            // Entries without an "id" field are skipped and not counted.
            if (!op.has("id")) continue
            // This parse sits outside the try. A malformed entry, or a non-object element at
            // getAsJsonObject, throws out to writeItems' outer catch, and that skips every later
            // section.
            val entity =
                Gson().fromJson<OverreadPartnersEntity>(op, OverreadPartnersEntity::class.java)
            try {
                if (entity.op_id == defaultPartnerEntity?.op_id) {
                    db.updatePartner(entity)
                } else {
                    db.insertOverreadPartner(entity)
                }
                cnt++
            } catch (ex: Exception) {
                Logger2.tree.warn(ex, "insertOverreadPartners failed")
            }
        }
        return cnt
    }

    /**
     * Proceses the overread types sent by the server in the sync.
     *
     *
     * Returns the count of objects written
     */
    private fun updateOverreadTypes(overreadTypes: JsonArray): Int {
        if (overreadTypes == null || overreadTypes.size() == 0) return 0
        Logger2.tree.debug("AliveSyncAdapter updateOverreadTypes.size %s" + overreadTypes.size())
        val db: AppDao =
            AliveRoomDatabase.getInstance(AliveECGApp.getAppContext()).appDao()
        // The selected type is read once, and only an entry with the same ot_public_id is updated.
        val selectedOverreadTypesEntity: OverreadTypesEntity? = db.getOverreadType()
        var cnt = 0
        for (i in 0 until overreadTypes.size()) {
            val op = overreadTypes.get(i).getAsJsonObject()
            val publicId: JsonElement? = op.get("public_id")
            // Entries whose public_id is missing or is JSON null are skipped.
            if (publicId == null || publicId.isJsonNull) continue
            try {
                val entity: OverreadTypesEntity =
                    Gson().fromJson<OverreadTypesEntity>(op, OverreadTypesEntity::class.java)
                if (entity.ot_public_id == selectedOverreadTypesEntity?.ot_public_id) {
                    db.updateOverreadType(entity)
                } else {
                    db.insertOverreadType(entity)
                }
                cnt++
            } catch (ex: Exception) {
                Logger2.tree.warn(ex, "insertOverreadTypes failed")
            }
        }
        return cnt
    }

    /**
     * Only updates existing rows of the "ecg" table matched by _id. A recording with no matching
     * row changes nothing, because nothing is inserted here.
     */
    private fun writeRecordings(recordings: List<JsonObject>) {
        val context = AliveECGApp.getAppContext()

        // obtain the database instance before writing the recordings
        AliveRoomDatabase.getInstance(context)
        for (jsonObject in recordings) {
            try {
                val entity = Gson().fromJson(jsonObject, EcgRecord::class.java)

                val osd: SupportSQLiteDatabase = AliveRoomDatabase.getInstance(
                    AliveECGApp.getAppContext().getApplicationContext()
                ).openHelper.writableDatabase
                // Each recording is its own update, so a failure is logged and the loop moves on
                // to the next one.
                osd.update(
                    "ecg", SQLiteDatabase.CONFLICT_ROLLBACK, entity.toContentValues(),
                    "_id=" + entity.rowId, null
                )
                Logger2.tree.debug("entity=%s", entity)
            } catch (ex: Exception) {
                Logger2.tree.warn(ex, "insertOverreadTypes failed")
            }
        }
    }

    /**
     * writes the tag categories to the database
     */
    private fun writeTagCategories(tagCategories: List<TagCategory>) {
        // Categories are written one at a time with blockingGet. An exception propagates to the
        // inner catch in writeItems, which also skips writing the tags.
        val eq = EventQueries.getInstance(AliveECGApp.getAppContext().getApplicationContext())
        for (tc in tagCategories) {
            val catId = eq.insertTagCategory(tc).blockingGet()
            Logger2.tree.debug("Wrote TagCategory: %s", catId)
        }
    }

    private fun writeTags(tags: List<Tag>, events: List<EventRestItem>?) {
        val eq = EventQueries.getInstance(AliveECGApp.getAppContext().getApplicationContext())

        // Later events overwrite earlier ones for the same tag, so the value is the time of the
        // last event in list order, not the latest time. For example, events at 100 then 50 that
        // both use tag X store 50.
        val mostRecentUse: MutableMap<String, Long> = LinkedHashMap()
        // map each tag's public id to the time of the last event using it
        if (events != null) {
            for (restItem in events) {
                for (t in restItem.getTags()) {
                    val id = t.getTagPublicId()
                    mostRecentUse.put(
                        id,
                        DateTimeUtil.eventDateTime(restItem.toEvent()).getMillis()
                    )
                }
            }
        }

        // A tag used by an event gets its recentUse set and is updated. Unused tags keep whatever
        // recentUse they already carry.
        for (tag in tags) {
            // check if this tag has been used by an event and store its use time
            if (mostRecentUse.containsKey(tag.publicId)) {
                val `val` = mostRecentUse.get(tag.publicId)
                // Falls back to 0 if the map holds null for the id.
                tag.recentUse = if (`val` == null) 0L else `val`
                eq.updateTag(tag).blockingGet()
            }

            // insertTag runs for every tag, including one that was just updated above.
            val glgId = eq.insertTag(tag).blockingGet()
            Logger2.tree.debug("Wrote Tag: %s", glgId)
        }
    }

    /**
     * writes the items of the sync result into the local database
     */
    private fun writeItems(syncResult: EcgSyncV2Response): EcgSyncV2Response {
        // Any exception that escapes a section stops the remaining sections. syncResult is still
        // returned, so the stream does not fail.
        try {
            // save the user profile
            Logger2.tree.debug("v2/sync UserProfile" + syncResult.user)

            if (syncResult.user != null) {
                parseUserProfile(syncResult.user!!)
            }

            Logger2.tree.debug("v2/sync user_ip_state" + syncResult.user_ip_state)
            if (syncResult.user_ip_state != null) {
                Logger2.tree.debug("v2/sync user_ip_state" + syncResult.user_ip_state)
                AppPreferencesActivity.setUserIpState(syncResult.user_ip_state)
            }

            if (syncResult.overreadPartners != null) {
                updateOverreadPartners(syncResult.overreadPartners!!)
            }

            if (syncResult.overreadTypes != null) {
                updateOverreadTypes(syncResult.overreadTypes!!)
            }

            if (syncResult.analysisDefinitions != null) {
                updateAnalysisDefinitions(syncResult.analysisDefinitions!!)
            }


            // The separate try lets a tag failure skip only the tag writes, so recordings are
            // still written afterwards.
            try {
                if (syncResult.tagCategories != null) {
                    writeTagCategories(syncResult.tagCategories!!)
                }
                if (syncResult.tags != null) {
                    writeTags(syncResult.tags!!, syncResult.events)
                }
            } catch (ex: Exception) {
                Logger2.tree.error(ex, "Error writing tags into DB")
            }
            if (syncResult.recordings != null) {
                writeRecordings(syncResult.recordings!!)
            }
        } catch (ex: Exception) {
            Logger2.tree.error(ex, "Error writeItems into DB")
        }

        // The same response object is passed on to syncRange's subscriber after the writes.
        return syncResult
    }

    /**
     * requests the changes between the given dates from the server and writes them into the local database
     */
    fun syncRange(
        startDate: String,
        endDate: String
    ): Flowable<EcgSyncV2Response> {
        // writeItems catches its own exceptions, so doOnError mainly sees failures from the
        // request itself.
        return requestSync(startDate, endDate)
            .subscribeOn(Schedulers.io())
            .doOnError { e -> ErrorReporter.recordException(e) }
            .map { t -> writeItems(t) }
    }

    /**
     * Double-checked locking on the volatile field creates only one instance. The first caller's
     * context is used, and later contexts are ignored.
     */
    companion object {
        @Volatile
        private var instance: SyncAdapter? = null
        fun getInstance(context: Context): SyncAdapter {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so no activity is held by the singleton.
                instance ?: SyncAdapter(context.applicationContext).also { instance = it }
            }
        }
    }

    init {
        tokenStore = StartTokenStore(
            "key_sync_v2_token",
            context
        )
    }
}
