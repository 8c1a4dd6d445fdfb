/*
 * Serves locked-device data (device serial numbers and their allowed plans) from the local
 * `sn_locked_devices` table and refreshes that table from the web service. Each database access
 * resolves the Hilt entry point again, so no database handle is kept between calls. Reads go
 * through the cursor factory on the IO scheduler. A refresh first clears the table, then inserts
 * rows aggregated per serial number, and only then emits the combined result.
 */
package app.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.EcgCursorFactory
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.local.model.SnDeviceLockEntity
import com.evdabex.data.models.LockedDevices
import com.evdabex.data.models.LockedDevicesResponse
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.Result

object LockedDeviceRepository {

    /**
     * Hilt entry point from which the writable database and the cursor factory are both obtained.
     */
    interface LockedDevicesDatabase {
        fun getWritableDatabase(): SupportSQLiteDatabase
        fun getRepository(): EcgCursorFactory
    }

    // ---- Plumbing --------------------------------------------------------

    private fun getAppContext(): Context = AliveECGApp.getAppContext()

    /**
     * Runs on every call to getDatabase and getDao, so a new entry-point lookup happens each time.
     */
    private fun buildDatabase(): LockedDevicesDatabase =
        EntryPointAccessors.fromApplication(getAppContext().applicationContext, LockedDevicesDatabase::class.java)

    private fun getDatabase(): SupportSQLiteDatabase =
        buildDatabase().getWritableDatabase()

    private fun getDao(): EcgCursorFactory =
        buildDatabase().getRepository()

    private fun fetchLockedDevicesResponse(): Flowable<Result<LockedDevicesResponse>> =
        WebAppService.getInstance().getLockedDevices()

    // ---- Public API ------------------------------------------------------

    /**
     * Reads the locked devices cached in the local database.
     */
    fun getLockedDevices2(): Flowable<LockedDevices> =
        getDao().observeEcgRows {
            // The lambda supplies the cursor whose rows fromCursorToLockedDevices turns into a
            // LockedDevices value.
            getDao().getAllRowsCursor()
        }
            .map { SnDeviceLockEntity.fromCursorToLockedDevices(it) }
            .subscribeOn(Schedulers.io())

    /**
     * Looks up the cached serial number and its comma-separated `allowed_plans`
     * for [sn]. The cursor is closed by `Flowable.doFinally`, also on error or
     * cancellation.
     */
    fun getAllowedPlans(sn: String): Flowable<Pair<String, String>?> =
        Flowable.defer { queryBySerialNumber(sn) }
            .subscribeOn(Schedulers.io())

    /**
     * Because getAllowedPlans defers this call, the cursor is opened at subscription time, and
     * each subscriber gets its own cursor.
     */
    private fun queryBySerialNumber(sn: String): Flowable<Pair<String, String>?> {
        val cursor = getDao().getCursorForKey(sn)

        return Flowable.just(cursor)
            .map { cIt ->
                if (cIt.moveToFirst()) {
                    // Columns are looked up by name, and getColumnIndexOrThrow throws if either is
                    // missing. That error flows down the stream, and doFinally still closes the
                    // cursor.
                    val serialNumber = cIt.getString(cursor.getColumnIndexOrThrow("sn"))
                    val allowedPlans = cIt.getString(cursor.getColumnIndexOrThrow("allowed_plans"))
                    Pair(serialNumber, allowedPlans)
                } else {
                    null
                }
            }
            .doFinally {
                cursor.close()
            }
    }

    /**
     * Fetches the locked devices from the server, replaces the local cache
     * with the response and emits the combined devices and distinct plans.
     * Errors are reported and the stream then completes without emitting.
     */
    fun refreshLockedDevices(): Flowable<LockedDevices> =
        fetchLockedDevicesResponse()
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                if (!response.isError && response.response() != null) {
                    val lockedDevices = response.response()?.body()
                    // An empty list is treated as an error, so the existing cache is left
                    // untouched.
                    if (lockedDevices != null && lockedDevices.list.isNotEmpty()) {
                        // Replace local cache with server response.
                        val db = getDatabase()
                        // A null where clause deletes every row before the fresh rows are
                        // inserted.
                        db.delete("sn_locked_devices", null, null)
                        insertLockedDevices(lockedDevices.list)

                        // For example, items {devices [A,B], plans [p1]} and {devices [B], plans
                        // [p1,p2]} emit devices [A,B,B] and plans [p1,p2]. Only the plans are
                        // deduplicated.
                        Flowable.just(
                            LockedDevices(
                                lockedDevices.list.flatMap { it.devices },
                                lockedDevices.list.flatMap { it.allowedPlans }.distinct()
                            )
                        )
                    } else {
                        Flowable.error<LockedDevices>(Throwable("LockedDevices Response list is null or empty"))
                    }
                } else {
                    // The code is null when there is no HTTP response at all, for example on a
                    // network failure.
                    Flowable.error<LockedDevices>(Throwable("LockedDevices Server returned error: ${response.response()?.code()}"))
                }
            }
            .doOnError { ErrorReporter.recordException(it) }
            .onErrorResumeNext { _: Throwable -> Flowable.empty<LockedDevices>() }

    private fun insertLockedDevices(lockedDevicesList: List<LockedDevices>) {
        val db = getDatabase()

        // 1) aggregate
        val aggregated = linkedMapOf<String, MutableSet<String>>()
        // The same example gives A→{p1} and B→{p1,p2}. The linked map and sets keep first-seen
        // order, so B is stored as "p1,p2".
        lockedDevicesList.forEach { item ->
            item.devices.forEach { sn ->
                val plans = aggregated.getOrPut(sn) { linkedSetOf() }
                plans.addAll(item.allowedPlans)
            }
        }

        val entities = aggregated.map { (sn, plans) ->
            SnDeviceLockEntity(sn, plans.joinToString(","))
        }

        // 2) insert within transaction
        val values = entities.map { it.toContentValues() }.toTypedArray()
        db.beginTransaction()
        try {
            for (value in values) {
                // With ROLLBACK conflict handling, a constraint clash on any row aborts the whole
                // transaction.
                db.insert("sn_locked_devices", SQLiteDatabase.CONFLICT_ROLLBACK, value)
            }
            db.setTransactionSuccessful()
        } finally {
            // This commits only if setTransactionSuccessful was reached; otherwise every insert in
            // this batch is rolled back.
            db.endTransaction()
        }
    }

}
