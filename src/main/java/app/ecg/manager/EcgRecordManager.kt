package app.ecg.manager

import dagger.hilt.android.EntryPointAccessors
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.DeterminationMapper
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.attrs.DrugListener
import app.attrs.EcgRecordListener
import app.attrs.EcgRecordsListener
import app.attrs.FragmentHost
import app.attrs.IntListener
import app.attrs.OverreadListener
import app.attrs.ResultListener
import app.attrs.ServiceComponent
import app.attrs.SettingsListener
import app.attrs.ViewErrorListener
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.EcgStripViewOld
import com.evdabex.data.local.db.AliveRoomDatabase
import com.evdabex.data.models.OverreadOrder
import com.evdabex.ecg.tagsandnotes.TagsAndNotesFragment
import com.evdabex.overread.AnalysisReportActivity
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.EcgRecordDetail
import com.evdabex.telekardia.models.OverreadData
import com.evdabex.telekardia.models.clinicianreview.OverreadDataItem
import com.evdabex.telekardia.models.network.intake.TCDrug
import com.evdabex.telekardia.utils.ErrorDialogHandler
import com.evdabex.telekardia.utils.ErrorDialogHandler.ErrorType
import timber.log.Timber
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import app.repository.DrugRepository
import app.repository.OverreadRepository
import app.data.CursorParser
import app.data.EcgCursorFactory
import app.util2.DateTimeUtil

object EcgRecordManager : ServiceComponent, SettingsListener, ResultListener, DrugListener {

    /**
     * Two worker threads named with a running suffix (EcgProcessor-1, EcgProcessor-2) are shared
     * by every strip view that loadGraphView creates and are passed into loadRecord.
     */
    private val executor: Executor = Executors.newFixedThreadPool(2, object : ThreadFactory {
        private var count = 0

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "EcgProcessor-" + ++count)
        }
    })
    /**
     * Maps finished overread orders to OverreadData, keeping input order and dropping any order
     * that lacks a statement, public id or ECG public id.
     */
    private fun toOverreadData(finished: List<OverreadOrder>): List<OverreadData> {
        val out = ArrayList<OverreadData>()
        for (o in finished) {
            // A null reportDate gives a date at epoch millisecond 0 instead of skipping the order.
            val reqDate: Date = Date().apply { time = o.reportDate?.toLong() ?: 0L }
            val item: OverreadData? = o.statement?.let { st ->
                o.publicId?.let { orderId ->
                    o.ecgPublicId?.let { ecgId ->
                        OverreadData(orderId, ecgId, reqDate, st, EcgRecordDetail.ECGDateType.EKG_UNKNOWN)
                    }
                }
            }
            // Orders with any of the three fields missing leave item null and are not added.
            item?.let(out::add)
        }
        return out
    }
    /**
     * Resolves the provider on every call, so each repository access goes through the Hilt entry
     * point again.
     */
    private fun getRepository() : EcgCursorFactory = getProvider().getRepository()

    /** Builds record details for every stored ECG record that has a server id. */
    private fun getRecordDetails(language: String?): List<EcgRecordDetail> {
        val out = mutableListOf<EcgRecordDetail>()
        // Reads every stored ECG row; records whose serverId is null are skipped below, so an
        // empty table or one with only local records yields an empty list.
        val cursor = getRepository().getAllEcgRows()
        val list: List<EcgRecord> = CursorParser.parseRecords(cursor)
        list.forEach { rec ->
            if (rec.serverId != null) {
                out.add(toRecordDetail(rec, language))
            }
        }
        return out
    }
    private fun getProvider(): RepositoryProvider {
       // The entry point is looked up from the application context, so it works without an
       // Activity or Fragment.
       val e= AliveECGApp.getAppContext().applicationContext
        return EntryPointAccessors.fromApplication(e, RepositoryProvider::class.java)
    }
    override fun isAppointmentsEnabled():Boolean {
        // Builds a new TelekardiaManager on each call and asks it for full access.
        return TelekardiaManager().isFullAccess()
    }

    override fun loadRecentEcgs(callBack: IntListener) {
        // minusDays(29) plus startOfDay/endOfDay spans 30 calendar days including today; for
        // example, on the 30th at noon the range runs from the 1st at 00:00 to the 30th at end of
        // day.
        val now = DateTime.now()
        val oneMonthAgo = now.minusDays(29)
        val toDate = DateTimeUtil.endOfDay(now).millis
        val dao = AliveRoomDatabase.getInstance(AliveECGApp.getAppContext()).appDao()
        // The count is read and the callback is invoked on the calling thread.
        callBack.onValueChanged(dao.countRecordingsBetween(DateTimeUtil.startOfDay(oneMonthAgo).millis, toDate) )
    }
    /**
     * Resolves the analysis tag and colour string resources for the record and packs them with
     * uuid, serverId, date and formatted heart rate; uuid and serverId must be non-null or the !!
     * assertions throw.
     */
    fun  toRecordDetail(details: EcgRecord, language: String? = null): EcgRecordDetail {
        val status: String
        // A null language resolves the status with the app's current locale.
        if (language == null) {
            status = AliveECGApp.getAppContext().getString(DeterminationMapper.getRecordAnalysisTag(details))
        } else {
            val context: Context = AliveECGApp.getAppContext()
            val res = context.resources
            // Any non-null language selects English here, because the value itself is not read;
            // this also changes the JVM default locale and the app resources' configuration for
            // later lookups.
            val locale = Locale("en")
            Locale.setDefault(locale)
            val config = Configuration()
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
            status = res.getString(DeterminationMapper.getRecordAnalysisTag(details))
        }
        // The colour is always resolved after the locale branch, so it uses whatever configuration
        // is then active.
        val colorStr: String = AliveECGApp.getAppContext().getString(DeterminationMapper.getRecordAnalysisColor(details))
        return  EcgRecordDetail(
            details.uuid!!,
            details.serverId!!,
            details.dateRecorded,
            status,
            colorStr,
            AppUtils.formatHeartRate(details.heartRate)
        )
    }
    override fun onSettings(data: HashMap<String, String>?) {
        // Null or empty settings maps are ignored; otherwise the map is handed to
        // AppointmentManager with this object as a listener.
        if (data != null && !data.isEmpty()) {
            AppointmentManager.getInstance().trackEvent(
                AppointmentManager.getInstance().context,
                TkAuthManager,
                this,
                data, false
            )
        }
    }
    override fun loadGraphView(
        context: Context?,
        ecgRecordServerId: String,
        callback: ViewErrorListener?
    ) {
        // The view is built on the calling thread, which therefore has to be the main thread; only
        // the database read moves to IO.
        val view = EcgStripViewOld(context, null)
        view.setHorizontalScrollBarEnabled(true)
        view.setDrawEnabled(true)
        CoroutineScope(Dispatchers.IO).launch {
            // Read the record off the main thread and close the cursor right away
            val cursor = getRepository().getCursorForId(ecgRecordServerId)
            // A null cursor or zero rows both lead to the "not found" error; only the first row is
            // used if several match.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val ecgRecord = EcgRecord.fromCursor(cursor)
                cursor.close()

                // Back to main thread for view work + callbacks
                withContext(Dispatchers.Main) {
                    // Soft-deleted records are reported as not found instead of being drawn.
                    if (!ecgRecord.deleted) {
                        // Drawing work is passed to the shared two-thread executor, and the view
                        // is handed to the callback immediately after loadRecord returns.
                        view.loadRecord(ecgRecord, executor)
                        callback?.onViewReady(view)
                    } else {
                        callback?.onError(
                            ErrorDialogHandler(
                                ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND,
                                "ECG data not found (deleted)"
                            )
                        )
                    }
                }
            } else {
                // Closes the cursor when it exists but is empty, so the cursor is released on
                // every path.
                cursor?.close()
                withContext(Dispatchers.Main) {
                    callback?.onError(
                        ErrorDialogHandler(
                            ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND,
                            "ECG data not found"
                        )
                    )
                }
            }
        }
    }
    override fun onStatus(booked: Boolean?, ecgRecordServerId: String?) {
        Timber.d(
            "OnCreatingAppointment, " + booked + " " + ecgRecordServerId
        )
        // A null booked value counts as not booked; both a true flag and a server id are needed
        // before the recording is posted.
        if (booked==true && ecgRecordServerId!=null)
            TelekardiaManager().postRecordingToTK(ecgRecordServerId)

    }

    override fun openAnalysisReport(overreadDataItem: OverreadDataItem) {
        // Without overreadData nothing happens; the two ids inside it may still be null and are
        // then put into the bundle as null strings.
        if (overreadDataItem.overreadData != null) {
            val context: Context = AliveECGApp.getAppContext()
            val bundle = Bundle()
            val overreadData =
                overreadDataItem.overreadData
            bundle.putString("order_public_id", overreadData?.publicId)
            bundle.putString(
                "ecg_public_id",
                overreadData?.ecgPublicId
            )
            val intent = Intent(context, AnalysisReportActivity::class.java)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun loadOverreadData(callBack: OverreadListener) {
        // Runs on the calling thread and delivers the converted list synchronously, which may be
        // empty.
        callBack.onOverreadsLoaded(toOverreadData(OverreadRepository().finishedOrders))
    }

    override fun fetchDrugs(searchInput: String): List<TCDrug> {

       // blockingFirst blocks the calling thread until the repository emits its first result, so
       // this must not be called on the main thread if the search is slow.
       val rippleList = DrugRepository.getInstance(AliveECGApp.getAppContext()).searchDrugs(searchInput).blockingFirst()
        val list =ArrayList<TCDrug>()
        // Each result is reduced to its public id and name.
        rippleList?.forEach { i->
            list.add(TCDrug(i.getPublicId(), i.getName()))
        }
      return list
    }

    override fun onResult(eventName: String, properties: HashMap<String, Any>?) {
       // Forwards the event and its properties to the analytics tracker.
       AnalyticsTracker.sendEvent(eventName, properties)
    }
    override fun loadTagsAndNotes(ecgRecordedId: String, callback: FragmentHost) {
        // The fragment is created with the record id and a true flag; the host becomes its
        // callback before it is shown.
        val fragment = TagsAndNotesFragment.createWithArgs(ecgRecordedId, true)
        fragment.setCallback(callback)
        callback.showFragment(fragment)
    }
    override fun loadEcgRecordById(ecgRecordServerId: String?, callback: EcgRecordListener?) {
        // Same IO read and main-thread delivery as loadGraphView, but the callback receives an
        // EcgRecordDetail built with the default locale.
        CoroutineScope(Dispatchers.IO).launch {
            val cursor = getRepository().getCursorForId(ecgRecordServerId)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val ecgRecord = EcgRecord.fromCursor(cursor)
                cursor.close()

                withContext(Dispatchers.Main) {
                    if (!ecgRecord.deleted) {
                        // toRecordDetail is called with no language, so the status follows the
                        // current resources configuration.
                        val detail = toRecordDetail(ecgRecord)
                        callback?.onRecordLoaded(detail)
                    } else {
                        callback?.onError(
                            ErrorDialogHandler(
                                ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND,
                                "ECG data not found - deleted"
                            )
                        )
                    }
                }
            } else {
                cursor?.close()
                withContext(Dispatchers.Main) {
                    callback?.onError(
                        ErrorDialogHandler(
                            ErrorType.EKG_GRAPH_DATA_RECORD_NOT_FOUND,
                            "ECG data not found"
                        )
                    )
                }
            }
        }
    }
    override fun loadEcgRecords(callback: EcgRecordsListener?, language: String?) {
        // The details are built synchronously on the calling thread before the Observable exists;
        // subscribeOn only affects emission of the finished list, and observeOn moves delivery to
        // the main thread.
        val data = getRecordDetails(language)
        Observable.just<List<EcgRecordDetail>>(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<EcgRecordDetail>> {


            override fun onSubscribe(d: Disposable) {}

            override fun onNext(records: List<EcgRecordDetail>) {
                // An empty list is reported as EKG_LIST_EMPTY rather than passed to
                // onRecordsLoaded.
                if (records.size > 0) {
                   callback?.onRecordsLoaded(records)
                } else {
                    callback?.onError(
                        ErrorDialogHandler(
                            ErrorType.EKG_LIST_EMPTY,
                            "No ECGs List found"
                        ))
                }
            }

            // Only errors raised inside the stream arrive here; exceptions from getRecordDetails
            // happen before subscription and propagate to the caller.
            override fun onError(e: Throwable) {
                Timber.e(e)
                callback?.onError(
                    ErrorDialogHandler(
                        ErrorType.EKG_LIST_LOADING_ERROR,
                        "Unable to load ECG Records"
                    )
                )
            }

                override fun onComplete() {}
            })
    }

    /** Entry point that supplies the ECG record repository from the app context. */
    interface RepositoryProvider {
        fun getRepository(): EcgCursorFactory
    }
}
