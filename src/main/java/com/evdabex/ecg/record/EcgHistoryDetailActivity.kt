/*
 * Shows one stored ECG recording in detail: date, heart rate, determination, waveform strip,
 * favorite star, tags and notes footer, clinician review banners and a more-options bar. On each
 * resume a cursor loader opens the record list, and onLoadFinished scans it on the IO dispatcher
 * for the row id or UUID from the intent. The matching row is read into an EcgRecord and put into
 * the detail view model, whose observer calls setResultView to fill the screen. setResultView then
 * starts the event tag lookup and rebuilds the bottom bar, while pending and complete review
 * states come back through observers that redraw the banners. The top-level helper classes are
 * function objects that route view model lookups, comparisons, callbacks and coroutine bodies into
 * the activity.
 */
package com.evdabex.ecg.record

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.ClinicianReviewOderType
import com.evdabex.data.models.Event
import com.evdabex.data.models.EventTag
import com.evdabex.data.models.Tag
import app.data.EcgCursorFactory
import java.util.concurrent.ThreadFactory
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import logging.Logger2
import app.review.Complete
import app.review.Pending
import app.util2.ClickListener
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.ChipFactory
import analytics.DeterminationMapper
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.EventQueries
import app.data.RecordingRepository
import app.database.wrapper.AliveDaoFacade
import app.ui.binding2.DummyEcgHistoryDetailBinding
import app.util.Pair2 as DataPair
import app.util2.DateTimeUtil
import sdk.ekg.repository.DebouncedClickListener
import app.util2.GoogleFitRepository
import app.util2.UpSellNavigator
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.RhythmClassification
import com.evdabex.aliveecg.automaticreview.WelcomeToHTKCACR
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.ecg.tagsandnotes.EKGTagsAndNotesActivity
import com.evdabex.overread.AnalysisReportActivity
import com.skydoves.balloon.Balloon
import database.loader.RoomCursorLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Inject
import payments.OnboardingCodeDialog
import share.ShareMenu
import timber.log.Timber
import app.alarm.CustomSnackbar

/**
 * Returns the activity's default view model factory on each invocation, for places that take a
 * factory producer function.
 */
class ViewModelFactoryGetter(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

/**
 * Returns the activity's own view model store on each invocation.
 */
class ViewModelStoreGetter(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

/**
 * Uses the extras from the given getter when that getter exists and returns non-null; otherwise
 * falls back to the activity's default creation extras.
 */
class CreationExtrasGetter(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return ((getter?.invoke() ?: activity.defaultViewModelCreationExtras))
    }
}

/**
 * Same lookup as ViewModelFactoryGetter: the activity's default factory, read on each call.
 */
class ViewModelFactoryLookup(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

/**
 * Returns the activity's view model store, read on each call.
 */
class ViewModelStoreLookup(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

/**
 * A null getter, or a getter that returns null, yields the activity's default creation extras.
 */
class CreationExtrasLookup(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return (getter?.invoke() ?: activity.defaultViewModelCreationExtras)
    }
}

/**
 * Returns the activity's default view model factory whenever invoked.
 */
class ViewModelFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

/**
 * Returns the activity's view model store whenever invoked.
 */
class ViewModelStoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

/**
 * Prefers the supplied extras and falls back to the activity defaults when they are missing.
 */
class CreationExtrasProducer(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return (getter?.invoke() ?: activity.defaultViewModelCreationExtras)
    }
}

/**
 * Orders tags by name with compareValues, which places a null name before any non-null name.
 */
class TagNameComparator<T> : Comparator<Tag> {
    override fun compare(a: Tag, b: Tag): Int =
        compareValues(a.name, b.name)
}

/**
 * Only the Pending half of the pair is read. An UNLOCK order opens the advanced detection What's
 * New screen, an AUTOMATIC order opens the HTKC welcome screen, and any other order type makes the
 * click do nothing.
 */
class ClinicianReviewClickListener internal constructor(
    private val pair: Pair<Boolean, Pending>,
    private val activity: EcgHistoryDetailActivity
) : ClickListener() {
    override fun doClick(view: View) {
        if (pair.second.clinicianReviewOderType == ClinicianReviewOderType.UNLOCK) {
            activity.startWhatsNewActivity()
        } else if (pair.second.clinicianReviewOderType == ClinicianReviewOderType.AUTOMATIC) {
            activity.startHtkcWelcome()
        }
    }
}

/**
 * Builds a new UserProfile and returns the result of its load2 call on every invocation, so
 * nothing is cached between calls.
 */
internal object UserProfileSupplier :
    Function0<UserProfile?> {
    override fun invoke(): UserProfile? {
        return UserProfile().load2()
    }
}

// Reloads the event by its row id and links the tag to it
internal class EventTagMapper(private val eventRef: Ref.ObjectRef<Event>) :
    Function1<Tag, EventTag> {
    /**
     * Runs once for each emitted tag. Each call reads the event again and overwrites the shared
     * ref, so the ref ends up holding the most recently read copy, which EventTagsLoadedHandler
     * later uses for the note. The link is built from that reloaded event's localId.
     */
    override fun invoke(tag: Tag): EventTag {
        val reader = EcgCursorFactory()
        eventRef.element = reader.readEventByRowId(eventRef.element.id)
        val eventTag = EventTag(tag.id, eventRef.element.localId)
        eventTag.tag = tag
        return eventTag
    }
}

internal class EventTagsLoadedHandler(
    private val eventRef: Ref.ObjectRef<Event>,
    private val activity: EcgHistoryDetailActivity
) : Function1<List<EventTag>, Unit> {
    /**
     * Receives all tags in one list. The note comes from the event the mapper last stored in the
     * ref, or an empty string when there is no event or note. The !! relies on EventTagMapper
     * always setting tag before the item reaches this list.
     */
    override fun invoke(eventTags: List<EventTag>) {
        Logger2.debug("Loaded EventTags %s", eventTags)
        val notes = eventRef.element?.note ?: ""
        val tags: MutableList<Tag> = ArrayList()
        for (tag in eventTags) {
            tags.add(tag.tag!!)
        }
        activity.updateTagsAndNotesView(tags, notes)
    }
}

/**
 * Stateless error callback shared by every tag subscription; it only writes the throwable to
 * Logger2.
 */
internal object LoadErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        Logger2.error(throwable, "Could not loadEventTags for event!")
    }
}

internal class ClinicianReviewPendingAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<Pair<Boolean, Pending>?, Unit> {
    /**
     * Passes the pair on unchanged; a null pair makes updateCrPendingState hide the pending
     * banner.
     */
    fun handleClinicianReviewPending(pair: Pair<Boolean, Pending>?) {
        receiver.updateCrPendingState(pair)
    }

    override fun invoke(pair: Pair<Boolean, Pending>?) {
        handleClinicianReviewPending(pair)
    }
}

internal class ClinicianReviewDoneAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<Pair<Boolean, Complete>?, Unit> {
    /**
     * Passes the pair on unchanged; a null pair makes updateCrCompleteState hide the complete
     * banner.
     */
    fun handleClinicianReviewDone(pair: Pair<Boolean, Complete>?) {
        receiver.updateCrCompleteState(pair)
    }

    override fun invoke(pair: Pair<Boolean, Complete>?) {
        handleClinicianReviewDone(pair)
    }
}

internal class ResultViewAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<EcgRecord, Unit> {
    /**
     * Forwards the record to setResultView, which redraws the whole screen from it.
     */
    fun handleResultView(record: EcgRecord) {
        receiver.setResultView(record)
    }

    override fun invoke(ecgRecord: EcgRecord) {
        handleResultView(ecgRecord)
    }
}

internal class ClinicianReviewUpdateAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<DataPair<Boolean, Pending>?, Unit> {
    /**
     * A null pair is dropped here; a non-null pair goes through the activity to the detail view
     * model's postOverreadState.
     */
    fun handleClinicianReviewUpdate(pair: DataPair<Boolean, Pending>?) {
        pair?.let { receiver.handleClinicianReviewUpdate(it) }
    }

    override fun invoke(pair: DataPair<Boolean, Pending>?) {
        handleClinicianReviewUpdate(pair)
    }
}

/**
 * Returns a coroutine body that puts the record into the detail view model. That assignment
 * triggers the ecgRecord observer from onCreate and therefore setResultView. The body does no
 * thread switching itself, so the dispatcher it is launched on decides which thread sets the
 * value.
 */
internal fun onLoadFinishedCoroutine(
    activity: EcgHistoryDetailActivity,
    record: EcgRecord
): suspend CoroutineScope.() -> Unit = {
    activity.detailViewModel.ecgRecord.value = record
}

/**
 * Names threads EcgProcessor-1, EcgProcessor-2 and so on. The counter is pre-incremented, so the
 * first thread gets 1, and it is kept per factory instance.
 */
class EcgProcessorThreadFactory internal constructor() : ThreadFactory {
    private var threadCount = 0
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "EcgProcessor-" + ++threadCount)
    }
}

// Adapts a Kotlin function to a LiveData observer
internal class FunctionObserver<T>(private val function: Function1<T, Unit>) : Observer<T>, FunctionAdapter {
    /**
     * Two observers are equal when both are FunctionAdapters wrapping equal functions, so wrapping
     * the same function twice gives equal observers; hashCode uses the same delegate to keep the
     * equals and hashCode contract.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    /**
     * Hands every new value, null included, straight to the wrapped function.
     */
    override fun onChanged(value: T) {
        function.invoke(value)
    }
}

/**
 * Returns a coroutine body that logs the record id and stores the activity's starred flag as 1 or
 * 0. The flag is read when the body runs, not when it is built, so a toggle made before the launch
 * is the value that gets saved.
 */
internal fun setFavoriteCoroutine(
    id: Long,
    activity: EcgHistoryDetailActivity
): suspend CoroutineScope.() -> Unit = {
    Logger2.debug(
        "EcgReviewActivityStarred,mEcgRec.id=" + id + " and starred " +
                activity.starred
    )
    activity.dbRepository.updateStarred(if (activity.starred) 1 else 0, id)
}

class AnalysisClickListener internal constructor(
    private val record: EcgRecord,
    private val activity: EcgHistoryDetailActivity
) : ClickListener() {
    /**
     * Any determination other than SHORT or NO_ANALYSIS opens the details screen, and a null
     * determination counts as other. For example, AFIB opens details, while SHORT opens the
     * general determination screen.
     */
    override fun doClick(view: View) {
        val determination = record.algorithmDetermination
        if (determination != AlgorithmDetermination.SHORT && determination != AlgorithmDetermination.NO_ANALYSIS) {
            activity.openDeterminationDetails()
        } else {
            activity.startDeterminationActivity()
        }
    }
}

open class EcgHistoryDetailActivity : HiltEcgHistoryDetailBase(), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The view binding is inflated in onCreate, so every method that touches views must run after
     * that.
     */
    private lateinit var binding: DummyEcgHistoryDetailBinding

    /**
     * Field-injected, so it is set only after injection and must not be read earlier.
     */
    @Inject
    lateinit var dbRepository: AliveDaoFacade

    /**
     * viewModels() returns lazy delegates. They are read through the getter properties below and
     * must only be read once the activity is attached, in practice from onCreate on.
     */
    private val detailViewModelLazy = viewModels<EcgHistoryDetailViewModel>()
    private val consumerEkgViewModelLazy = viewModels<ConsumerEkgViewModel>()
    private val mainViewModelLazy = viewModels<MainActivityViewModel>()
    /**
     * UserProfile.load() runs once, on the first read of userProfile, and that profile is reused
     * for the activity's lifetime; showMoreOptions loads its own fresh profile each time.
     */
    private val userProfileLazy = lazy { UserProfile.load() }

    /**
     * Determinations for which setResultView shows the footer text that opens the details screen.
     * Any determination not listed, such as SHORT or NO_ANALYSIS, hides that footer.
     */
    private val showableDeterminations: List<AlgorithmDetermination> = listOf(
            AlgorithmDetermination.NORMAL,
            AlgorithmDetermination.AFIB,
            AlgorithmDetermination.UNCLASSIFIED,
            AlgorithmDetermination.BRADYCARDIA,
            AlgorithmDetermination.TACHYCARDIA,
            AlgorithmDetermination.UNREADABLE,
            AlgorithmDetermination.SINUS_RHYTHM,
            AlgorithmDetermination.SINUS_RHYTHM_PACS,
            AlgorithmDetermination.SINUS_RHYTHM_PVCS,
            AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS,
    )

    /**
     * Fixed pool of two threads; the factory adds no names or settings beyond the Thread defaults.
     */
    private val executor: Executor = Executors.newFixedThreadPool(2, ThreadFactory { runnable -> Thread(runnable) })

    /**
     * Mirrors the star shown on screen. updateFavoriteUi sets it, and toggleFavoriteStatus writes
     * it to the database after flipping it.
     */
    internal var starred = false
    /**
     * Ordinal sent to DeterminationDetailsActivity. It starts at the UNCLASSIFIED screen and is
     * replaced in setResultView only for non-HealthKit records.
     */
    private var detailsScreenIndex = DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal

    /**
     * Row id and UUID from the launching intent that onLoadFinished matches against. Once a record
     * is found, both are overwritten with that record's own values, so later loader runs match the
     * same record.
     */
    private var rowId: Long = 0
    private var ekgUuid: String? = null
    /**
     * When it is non-empty, onCreateLoader picks the filtered record query with this text.
     */
    private var query: String? = null
    /**
     * Shown by onCreateLoader and dismissed by bottomBarUI, by onLoadFinished when no record
     * matches, or in onDestroy.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * While this balloon is showing, onBackPressed ignores Back.
     */
    private var tooltipBalloon: Balloon? = null
    /**
     * The current tag subscription; subscribeToEventTags disposes and replaces it, and onDestroy
     * disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * The event found for the shown record, or null when the lookup returned none; refreshLauncher
     * reloads it by row id.
     */
    private var currentEvent: Event? = null

    /** Returns lazy-initialized [UserProfile]. */
    private val userProfile: UserProfile
        get() = userProfileLazy.value

    /** Returns lazy-initialized [MainActivityViewModel]. */
    private val mainViewModel: MainActivityViewModel
        get() = mainViewModelLazy.value

    /** Returns lazy-initialized [ConsumerEkgViewModel]. */
    open val consumerEkgViewModel: ConsumerEkgViewModel
        get() = consumerEkgViewModelLazy.value

    /** Returns lazy-initialized [EcgHistoryDetailViewModel]. */
    open val detailViewModel: EcgHistoryDetailViewModel
        get() = detailViewModelLazy.value

    /**
     * Both branches convert the account type with toString, so a null planStatus or account type
     * yields the text "null" rather than an empty label.
     */
    private val accountTypeLabel: String
        get() = if (userProfile == null) {
            var accountTypeLabel: String = ""
            val profile = UserProfile.load()
            if (!TextUtils.isEmpty(profile.planStatus?.accountType.toString())) {
                accountTypeLabel = profile.planStatus?.accountType.toString()
            }
            accountTypeLabel
        } else {
            var accountTypeLabel: String = ""
            if (!TextUtils.isEmpty(userProfile.planStatus?.accountType.toString())) {
                accountTypeLabel = userProfile.planStatus?.accountType.toString()
            }
            accountTypeLabel
        }

    private val pdfShareReceiver = object: BroadcastReceiver() {
        // Listens for the local PDF_SHARING broadcast registered in onCreate and unregistered in
        // onDestroy; a null intent is ignored.
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return

            ShareMenu.handleSharePdf(this@EcgHistoryDetailActivity, intent)
        }
    }

    /**
     * Any earlier tag subscription is disposed first, so only one stream feeds the footer at a
     * time. Because of toList, the footer updates only once the tag source completes, with all
     * tags at once. Errors are only logged and leave the footer as it was.
     */
    private fun subscribeToEventTags(ev: Event) {
        // Disposing before replacing matters because the field holds only one reference, and a
        // replaced subscription could no longer be disposed in onDestroy.
        subscription?.let {
            if (!it.isDisposed) it.dispose()
        }
        // The ref lets the mapper and the result handler share one event slot, so the handler
        // reads the copy the mapper last reloaded rather than ev.
        val eventRef = Ref.ObjectRef<Event>().apply { element = ev }
        subscription = EventQueries.getInstance(AliveECGApp.getAppContext())
            .observeEventTags(ev.localId)
            .map(EventTagMapper(eventRef)::invoke)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .subscribe(EventTagsLoadedHandler(eventRef, this)::invoke, LoadErrorLogger::invoke)
    }

    /**
     * Runs whatever the result code is. On return from the tags and notes editor the current
     * event is read again by its row id, so its saved note shows along with its tags.
     */
    private val refreshLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // currentEvent itself keeps its old copy; only the new subscription receives the freshly
        // read event.
        currentEvent?.let { subscribeToEventTags(EcgCursorFactory().readEventByRowId(it.id)) }
    }

    /**
     * Handles the return from the upsell flow started by launchRedeemFlow. Only an OK result whose
     * data carries KC_CODE_REDEEMED_SUCCESS as true shows the redeemed snackbar. When
     * userProfile.isKardiaCare is true, subscribeNewUserSetting is called first.
     */
    private val redeemLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it?.resultCode == Activity.RESULT_OK) {
            it.data?.let { intent ->
                if (intent.getBooleanExtra("KC_CODE_REDEEMED_SUCCESS", false)) {
                    if (userProfile.isKardiaCare) {
                        mainViewModel.subscribeNewUserSetting(9)
                    }
                    showSnackBarWithIcon(ContextCompat.getDrawable(this, R.drawable.ic_code_redeemed), getString(R.string.code_redeemed_success), null)
                }
            }
        }
    }

    /**
     * Called once from onCreate, before the loader has delivered, so the record and order may
     * still be null. In that case leads falls back to 1, the review status to NO_CLINICIAN_REVIEW,
     * the analysis tag to the text "null", and a missing selected action also gives "null".
     */
    private fun logEcgResultScreen() {
        val accountType = accountTypeLabel
        val selectedOption = detailViewModel.selectedAction?.name ?: "null"
        val leads = if (detailViewModel.ecgRecord.value?.isTriangleSixDevice() == true) 6 else 1
        val reviewStatus = if (detailViewModel.overreadOrder.value != null) {
            AnalyticsTracker.CLINICIAN_REVIEW_REQUESTED
        } else {
            AnalyticsTracker.NO_CLINICIAN_REVIEW
        }
        val analysisTag = detailViewModel.ecgRecord.value?.let { DeterminationMapper.getRecordAnalysisTag(it) }.toString()
        AnalyticsTracker.logEcgResultScreen(analysisTag, reviewStatus, selectedOption, leads, starred, accountType)
    }

    /**
     * The placeholder description shows only when there are no tags and the note is blank;
     * otherwise the chip group, the edit label and the added icon show. For example, two tags and
     * a null note give chips and the edit label with the note line hidden.
     */
    internal fun updateTagsAndNotesView(tags: List<Tag>, note: String?) {
        val hasMetaInfo = !tags.isEmpty() || !AppUtils.isBlank(note)
        binding.footerInclude.tvTagsNotesDesc.visibility = if (hasMetaInfo) View.GONE else View.VISIBLE
        binding.footerInclude.chipGroupTags.visibility = if (hasMetaInfo) View.VISIBLE else View.GONE
        binding.footerInclude.tvEditTagsNotes.setText(if (hasMetaInfo) R.string.edit_tags_and_notes else R.string.add_tags_and_notes)

        binding.footerInclude.tvNotes.visibility = if (TextUtils.isEmpty(note)) View.GONE else View.VISIBLE
        if (!TextUtils.isEmpty(note)) {
            binding.footerInclude.tvNotes.text = "\u201c$note\u201d"
        }
        binding.footerInclude.tvEditTagsNotes.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (hasMetaInfo) R.drawable.ic_tags_added else R.drawable.ic_tags_add, 0, 0, 0)

        binding.footerInclude.chipGroupTags.removeAllViews()
        // Clearing the chips first keeps repeated calls, such as after returning from the editor,
        // from stacking duplicate chips; tags are sorted by name before they are added.
        ChipFactory.addTagChips(binding.footerInclude.chipGroupTags.context, binding.footerInclude.chipGroupTags, tags.sortedWith(compareBy { it.name }).toList())
    }

    /**
     * Receives consumerEkgViewModel's overread result, observed in onCreate, and hands it to the
     * detail view model.
     */
    internal fun handleClinicianReviewUpdate(pair: DataPair<Boolean, Pending>) {
        detailViewModel.postOverreadState(pair)
    }

    /**
     * A true flag shows the complete banner with texts from the Complete data; false or null hides
     * it. The report button opens the loaded overread order, or logs and reports an error when no
     * order is loaded yet.
     */
    internal fun updateCrCompleteState(crCompleteData: Pair<Boolean, Complete>?) {
        if (crCompleteData?.first == true) {
            binding.crCompleteLayout.root.visibility = View.VISIBLE
            binding.crCompleteLayout.tvHeader.text = getString(crCompleteData.second.messageId)
            binding.crCompleteLayout.tvMessage.text = getString(crCompleteData.second.titleId)
            binding.crCompleteLayout.tvDescription.text = getString(crCompleteData.second.verbiageId)
            binding.crCompleteLayout.btnViewReport.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    detailViewModel.overreadOrder.value?.let { order ->
                        AnalysisReportActivity.start(this@EcgHistoryDetailActivity, order)
                    } ?: run {
                        Timber.e("EcgHistoryDetailActivity overreadOrder is null")
                        ErrorReporter.logError("EcgHistoryDetailActivity overreadOrder is null")
                    }
                }
            })
            // The bar is rebuilt because a complete review state makes showMoreOptions drop the
            // clinician review item.
            detailViewModel.ecgRecord.value?.let { bottomBarUI(it) }
        } else {
            binding.crCompleteLayout.root.visibility = View.GONE
        }
    }

    /**
     * Sends the index last computed in setResultView, or the UNCLASSIFIED ordinal if none has been
     * computed yet.
     */
    internal open fun openDeterminationDetails() {
        val intent = Intent(this, DeterminationDetailsActivity::class.java)
        intent.putExtra("details_screen_index", detailsScreenIndex)
        startActivity(intent)
    }

    /**
     * A true flag shows the pending banner. The message uses messageId only when the learn-more
     * button is visible and otherwise a fixed review-sent text. UNLOCK orders get their own
     * background, and a learn-more banner opens the HTKC welcome when tapped. Apart from the pair,
     * the review-sent snackbar shows on every call while the consumer view model reports SENT and
     * showConsentHint is true.
     */
    internal fun updateCrPendingState(crPendingData: Pair<Boolean, Pending>?) {
        if (crPendingData?.first == true) {
            binding.crPendingLayout.root.visibility = View.VISIBLE
            binding.crPendingLayout.tvHeader.text = getString(crPendingData.second.titleId)
            binding.crPendingLayout.tvMessage.text = getString(if (crPendingData.second.isLearnMoreBtnVisible) crPendingData.second.messageId else R.string.clinician_review_sent)
            binding.crPendingLayout.tvDescription.text = getString(crPendingData.second.verbiageId)
            binding.crPendingLayout.tvLearnMore.visibility =
                    if (crPendingData.second.isLearnMoreBtnVisible) View.VISIBLE else View.GONE
            if (crPendingData.second.clinicianReviewOderType === ClinicianReviewOderType.UNLOCK) {
                binding.crPendingLayout.layoutBackground.background = ContextCompat.getDrawable(this, R.drawable.bg_unlock_review)
            }
            if (crPendingData.second.isLearnMoreBtnVisible) binding.crPendingLayout.root.setOnClickListener { startHtkcWelcome() }
            detailViewModel.ecgRecord.value?.let { bottomBarUI(it) }
        } else {
            binding.crPendingLayout.root.visibility = View.GONE
        }
        if (consumerEkgViewModel.overreadStatus.value == ConsumerEkgViewModel.OverreadSendStatus.SENT &&
                consumerEkgViewModel.showConsentHint.value == true) {
            // LightingColorFilter multiplies each channel by white and then adds white, so every
            // channel clamps at 255 and the icon draws plain white while keeping its alpha.
            val drawable = ContextCompat.getDrawable(AliveECGApp.getAppContext(), R.drawable.ic_review_sent)
            if (drawable != null) {
                drawable.colorFilter = LightingColorFilter(Color.WHITE, Color.WHITE)
                CustomSnackbar.makeCustomColor(drawable, getString(R.string.clinician_review_sent), null, null, binding.root, R.color.review_sent_snackbar).show()
            }
        }
    }

    /**
     * Opens What's New directly on the advanced detection fragment with its back button hidden.
     */
    internal fun startWhatsNewActivity() {
        val intent = Intent(this, WhatsNewActivity::class.java)
        intent.putExtra("show_aiv2_advanced_detection_fragment", true)
        intent.putExtra("hide_back_button", true)
        startActivity(intent)
    }

    internal fun startHtkcWelcome() {
        startActivity(Intent(this, WelcomeToHTKCACR::class.java))
    }

    internal fun startDeterminationActivity() {
        startActivity(Intent(this, DeterminationActivity::class.java))
    }

    /**
     * Inserts the heart rate at the recording time into Google Fit only when fit permissions are
     * granted; without permission nothing happens. It runs every time setResultView does,
     * including each reload after onResume.
     */
    protected open fun saveHeartRateToFitness(heartRate: Float, dateOfRecording: Long) {
        val fitnessService = GoogleFitRepository
        val context: Context = AliveECGApp.getAppContext()
        if (fitnessService.hasFitPermissions(context)) {
            val historyClient = fitnessService.getHistoryClient(AliveECGApp.getAppContext())
            val heartRateDataSet = fitnessService.buildHeartRateSet(AliveECGApp.getAppContext(), heartRate, dateOfRecording)
            fitnessService.insertData(historyClient, heartRateDataSet)
        }
    }

    /**
     * Logs the lead count, 6 for a six-lead device and 1 otherwise, and then opens the full trace
     * by UUID; with no record loaded, the UUID extra is null.
     */
    private fun startExpandedEcgView() {
        if (detailViewModel.ecgRecord.value?.isTriangleSixDevice() == true) {
            AnalyticsTracker.sendEvent("Expand ECG View", AppUtils.eventProperties("number of leads", 6))
        } else {
            AnalyticsTracker.sendEvent("Expand ECG View", AppUtils.eventProperties("number of leads", 1))
        }
        val intent = Intent(this, EcgHistoryDetailTraceActivity::class.java)
        intent.putExtra("ekg_uuid", detailViewModel.ecgRecord.value?.uuid)
        startActivity(intent)
    }

    /** Rebuilds the more-options bar on the main thread and then dismisses the loading dialog. */
    protected open fun bottomBarUI(record: EcgRecord) {
        // Passing Dispatchers.Main to launch replaces the scope's IO dispatcher, so
        // showMoreOptions and the dismiss both run on the main thread. The scope is not bound to
        // the activity lifecycle, which is why isFinishing is checked before the dismiss.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
            showMoreOptions(record)
            // showMoreOptions commits with commitNow, so the bar is already attached during this
            // 160 ms wait and when the dialog goes away.
            delay(160)
            try {
                if (!isFinishing && progressDialog != null) {
                    progressDialog?.dismiss()
                }
            } catch (iex: Exception) {
                Timber.d("Cancellation Exception to fill UI due to delay in the coroutine.")
            }
        }
    }

    /**
     * updateFavoriteUi flips starred before the write is launched, so the database gets the new
     * value: a record at false becomes true and 1 is written.
     */
    private fun toggleFavoriteStatus(id: Long) {
        updateFavoriteUi(!starred)
        lifecycleScope.launch(Dispatchers.IO) { dbRepository.updateStarred(if (starred) 1 else 0, id) }
    }

    /**
     * A true flag shows the onboarding code dialog and then sets showPromptA to false. The
     * observer then receives false and does nothing, so the dialog is not shown twice; a setting
     * is also fetched by id.
     */
    private fun showWelcomeToKcDialog(flag: Boolean) {
        if (flag) {
            OnboardingCodeDialog().show(supportFragmentManager, "WelcomeToKC")
            mainViewModel.showPromptA.setValue(false)
            mainViewModel.fetchSettingById(9)
        }
    }

    /**
     * Scans for the first row whose _id equals rowId or whose uuid equals ekgUuid in any letter
     * case, checking the row id first on each row. For example, with rowid 0 and a UUID extra, the
     * row with that uuid is the one read. The read happens on the IO dispatcher, and only the view
     * model assignment switches to the main thread.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        lifecycleScope.launch(Dispatchers.IO) {
            Timber.d("onLoadFinished: Searching for Row ID %d and UUID %s", rowId, ekgUuid)
            if (cursor != null && !cursor.isClosed()) {
                Timber.d("onLoadFinished: Cursor count %d", cursor.count)

                try {
                // The closed check runs on every step because the cursor can be closed while this
                // IO coroutine is still scanning; an exception from that ends the coroutine after
                // a warning.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    // Check for match
                    val id = cursor.getLong(cursor.getColumnIndex("_id"))
                    if (id == rowId) {
                        Timber.d("onLoadFinished: Found by Row ID %d", rowId)
                        invalidateOptionsMenu()
                        break
                    }
                    val uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"))
                    if (uuid != null && uuid.equals(ekgUuid, ignoreCase = true)) {
                        Timber.d("onLoadFinished: Found by UUID %s", ekgUuid)
                        break
                    }
                }
                } catch (e: Exception) {
                    Timber.w(e, "onLoadFinished(): Cursor closed during scan")
                    return@launch
                }
                // If the loop ran to the end without a break, moveToNext has left the cursor after
                // the last row, which isAfterLast reports as no record found. isBeforeFirst covers
                // a scan that never moved.
                if (cursor.isClosed() ||
                    cursor.count == 0 ||
                    cursor.isAfterLast ||
                    cursor.isBeforeFirst) {
                    Timber.w("onLoadFinished(): No ECG Record found")
                    withContext(Dispatchers.Main) { progressDialog?.dismiss() }
                    return@launch
                } else {
                    var c: EcgRecord
                    try {
                        c = EcgRecord()
                        c.readFromCursor(cursor)

                        // Keep track of the record's row ID and UUID
                        rowId = c.rowId
                        ekgUuid = c.uuid

                        Timber.d("onLoadFinished(): Ecg Record found")
                        // Setting the value fires the ecgRecord observer from onCreate, which
                        // calls setResultView.
                        withContext(Dispatchers.Main) { detailViewModel.ecgRecord.value = c }
                    } catch (e: Throwable) {
                        Timber.e(e, "onLoadFinished(): error while reading ecg record")
                    }
                }
            } else {
                Timber.w("updateView(): Cursor was unexpectedly null/closed")
            }
        }
    }

    /**
     * A null determination is treated as NO_ANALYSIS for the footer and label choices. HealthKit
     * records take their header from resolveDetermination and hide the info button and title.
     * Other records have the view model set the label and update the details screen index.
     */
    open fun setResultView(record: EcgRecord) {
        val dateTime = DateTimeUtil.formatDayDateTimeLocale(record.toDateTime(), this)
        binding.chartInclude.tvDateTime.text = dateTime
        updateFavoriteUi(record.starred)
        var currentAlgorithm = record.algorithmDetermination
        if (currentAlgorithm == null) {
            currentAlgorithm = AlgorithmDetermination.NO_ANALYSIS
        }

        binding.chartInclude.tvDetermination.setText(DeterminationMapper.getRecordAnalysisTag(record))
        binding.chartInclude.viewDeterminationColor.setBackgroundResource(
                DeterminationMapper.getRecordAnalysisColor(record)
        )
        if (record.isHealthKit) {
            binding.chartInclude.btnDeterminationInfo.visibility = View.GONE
        } else {
            binding.chartInclude.btnDeterminationInfo.visibility = View.VISIBLE
        }
        val heartRateFmt: String = getString(R.string.heart_rate_format, AppUtils.formatHeartRate(record.heartRate))
        binding.chartInclude.tvHeartRate.text = heartRateFmt
        renderEcgStrip(record)

        // For example, AFIB shows the footer link, while a null determination, counted as
        // NO_ANALYSIS, hides it.
        if (showableDeterminations.contains(currentAlgorithm)) {
            binding.footerText.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    openDeterminationDetails()
                }
            })
            binding.footerText.visibility = View.VISIBLE
        } else {
            binding.footerText.visibility = View.GONE
        }

        if (record.isHealthKit) {
            val classification = record.resolveDetermination()

            // NOT_SET and UNRECOGNIZED have no header text, so the header is hidden; any other
            // classification is mapped together with the heart rate to a string.
            if (classification == RhythmClassification.NOT_SET || classification == RhythmClassification.UNRECOGNIZED) {
                binding.headerText.visibility = View.GONE
            } else {
                binding.headerText.text = getString(detailViewModel.mapDeterminationToTextRes(record.resolveDetermination(), record.heartRate))
            }
            binding.subtitleText.text = getString(R.string.health_kit_recording)
            binding.titleText.visibility = View.GONE
        } else {
            detailViewModel.setDeterminationLabel(currentAlgorithm, record.algorithm)

            detailsScreenIndex = EcgUtils.getDetailsIndex(currentAlgorithm, record.algorithm)
        }

        // The KAIv2 check comes first, so a record with that package shows the KAIv2 label even
        // when it is also HealthKit.
        if ("KAIv2" == record.algorithmPackage) {
            binding.chartInclude.layoutAlgorithmInfo.visibility = View.VISIBLE
            binding.chartInclude.tvKaiV2Label.visibility = View.VISIBLE
        } else if (record.isHealthKit) {
            binding.chartInclude.layoutAlgorithmInfo.visibility = View.VISIBLE
            binding.chartInclude.tvHealthKitLabel.visibility = View.VISIBLE
        } else {
            binding.chartInclude.layoutAlgorithmInfo.visibility = View.GONE
            binding.chartInclude.tvKaiV2Label.visibility = View.GONE
            binding.chartInclude.tvHealthKitLabel.visibility = View.GONE
        }
        saveHeartRateToFitness(record.heartRate, record.dateRecorded)
        // Only for non-HealthKit NORMAL or SINUS_RHYTHM records, and only while neither tooltip
        // has been shown yet, is the view model asked to check for a normal determination.
        if (!record.isHealthKit && !AppPreferencesActivity.isEcgDetailsTooltipShown() && !AppPreferencesActivity.isEcgHistoryTooltipShown()) {
            if (record.algorithmDetermination == AlgorithmDetermination.NORMAL ||
                    record.algorithmDetermination == AlgorithmDetermination.SINUS_RHYTHM) {
                lifecycleScope.launch(Dispatchers.Main) {
                    detailViewModel.containsNormalDetermination()
                }
            }
        }
        // The info button opens What's New for KAIv2 records and the general determination screen
        // for all others.
        binding.chartInclude.btnDeterminationInfo.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if ("KAIv2" == record.algorithmPackage) {
                    startWhatsNewActivity()
                } else {
                    startDeterminationActivity()
                }
            }
        })

        // The event lookup runs on the IO dispatcher. Its tags and note then fill the footer
        // through subscribeToEventTags.
        lifecycleScope.launch {
            // blockingGet runs inside withContext, so it blocks an IO worker and not the main
            // thread.
            currentEvent = withContext(Dispatchers.IO) { RecordingRepository.getInstance(AliveECGApp.getAppContext()).getEvent(record.eventRowId).blockingGet() }
            currentEvent?.let { subscribeToEventTags(it) }
        }

        // Built here as well as from the banner updates, so the bar appears even when no review
        // flag is true.
        bottomBarUI(record)

        detailViewModel.loadOverreadOrder(record)
    }

    /**
     * Swaps which star is visible and stores the flag. Every call sends a marked or un-marked
     * analytics event, including the call from setResultView that only displays the saved state,
     * so loading an unstarred record also sends Un-marked favorite.
     */
    protected open fun updateFavoriteUi(starred: Boolean) {
        if (starred) {
            binding.chartInclude.ivStarred.visibility = View.VISIBLE
            binding.chartInclude.ivUnstarred.visibility = View.GONE
            AnalyticsTracker.sendEvent("Marked as favorite", AppUtils.eventProperties("EKG Analysis", detailViewModel.ecgRecord.value?.let { DeterminationMapper.getRecordAnalysisTag(it) }))
        } else {
            binding.chartInclude.ivStarred.visibility = View.GONE
            binding.chartInclude.ivUnstarred.visibility = View.VISIBLE
            AnalyticsTracker.sendEvent("Un-marked favorite", AppUtils.eventProperties("EKG Analysis", detailViewModel.ecgRecord.value?.let { DeterminationMapper.getRecordAnalysisTag(it) }))
        }
        this.starred = starred
    }

    /**
     * The base options depend on whether the record is HealthKit. CLINICIAN_REVIEW is removed when
     * a review is pending or complete, or when a freshly loaded profile is not overread eligible.
     * Removing an item that is already absent changes nothing, so several checks can apply safely
     * together. commitNow attaches the fragment before the method returns.
     */
    protected open fun showMoreOptions(record: EcgRecord) {
        val fragment: Fragment = MoreOptionsFragment()
        var options: MoreOptionsFragment.MoreOptions
        if (!record.isHealthKit) {
            options = detailViewModel.getButtonBarOptionsForAlgorithm(record)
        } else {
            options = detailViewModel.getButtonBarOptionsForStatus(record)
        }
        if (detailViewModel.awaitingOverreadState.value?.first == true) {
            options.menuItems.remove(MoreOptionsFragment.ActionType.CLINICIAN_REVIEW)
        } else if (detailViewModel.completeOverreadState.value?.first == true) {
            options.menuItems.remove(MoreOptionsFragment.ActionType.CLINICIAN_REVIEW)
        }
        if (!UserProfile.load().isOverreadEligible) {
            options.menuItems.remove(MoreOptionsFragment.ActionType.CLINICIAN_REVIEW)
        }
        val bundle = Bundle()
        bundle.putSerializable("MORE_OPTIONS", options)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainerMoreOptions, fragment).commitNow()
    }

    /**
     * Loads the waveform by UUID on the shared AsyncTask pool, inverted only for a single-lead
     * record flagged inverted; without a UUID no waveform is loaded. Six-lead records show the
     * second label and hide the flip row. Single-lead records get a flip row whose tap toggles the
     * record flag through the view model.
     */
    @Suppress("DEPRECATION")
    protected fun renderEcgStrip(record: EcgRecord) {
        val ecgStripView = binding.analysisResultEcgview
        val uuid = record.uuid
        if (uuid != null) {
            ecgStripView.loadWaveform(uuid, record.inverted && !record.isTriangleSixDevice(), AsyncTask.THREAD_POOL_EXECUTOR)
        }
        binding.analysisResultEcgview.setTouchEnabled(
            true
        )
        if (record.isTriangleSixDevice()) {
            binding.labelTwo.visibility = View.VISIBLE
            binding.labelOne.visibility = View.GONE
            binding.infoRow.visibility = View.GONE
        } else {
            binding.labelTwo.visibility = View.GONE
            binding.labelOne.visibility = View.VISIBLE
            binding.infoRow.visibility = View.VISIBLE

            // Before layout the strip's height is 0, and the scroll then stays at the top.
            binding.secondaryScroll.scrollTo(0, ecgStripView.height / 3)
            // Determine if we should show flipped
            if (record.inverted && !record.isTriangleSixDevice()) {
                binding.valueOne.text = getString(R.string.auto_flipped_ecg)
                binding.valueTwo.text = getString(R.string.flip_back_hint)
                binding.analysisResultEcgview.setInvertedECG(true)
            } else {
                binding.valueOne.text = getString(R.string.flipped_ecg_info)
            }
            binding.infoRow.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    detailViewModel.toggleRecordFlag()
                    binding.valueTwo.text = getString(R.string.ecg_flipped)
                    // The label and inversion follow record.inverted as it stands after
                    // toggleRecordFlag.
                    if (record.inverted && !record.isTriangleSixDevice()) {
                        binding.valueOne.text = getString(R.string.auto_flipped_ecg)
                    } else {
                        binding.valueOne.text = getString(R.string.flipped_ecg_info)
                    }
                    binding.analysisResultEcgview.setInvertedECG(record.inverted && !record.isTriangleSixDevice())
                }
            })
        }
    }

    override fun onBackPressed() {
        // Back is consumed, without finishing, while a tooltip balloon exists and is showing.
        if (tooltipBalloon != null && tooltipBalloon!!.isShowing) {
            return
        }
        super.onBackPressed()
        finish()
    }

    /**
     * Reads rowid (default 0), ekg_uuid and query before any loader runs, since the loader starts
     * only in onResume. Registers the observers that drive the screen: the record to
     * setResultView, the determination label, the consumer overread result, both review states and
     * the prompt flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DummyEcgHistoryDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        rowId = intent.getLongExtra("rowid", 0L)
        ekgUuid = intent.getStringExtra("ekg_uuid")
        query = intent.getStringExtra("query")
        binding.analysisResultEcgview.isHorizontalScrollBarEnabled = true

        binding.chartInclude.ivStarred.setOnClickListener {
            detailViewModel.ecgRecord.value?.let { toggleFavoriteStatus(it.rowId) }
        }
        binding.chartInclude.ivUnstarred.setOnClickListener {
            detailViewModel.ecgRecord.value?.let { toggleFavoriteStatus(it.rowId) }
        }

        binding.bottomRow.setOnClickListener { startExpandedEcgView() }
        binding.analysisResultEcgview.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                startExpandedEcgView()
            }
        })

        binding.chartInclude.ivBack.setOnClickListener { finish() }
        binding.footerInclude.tvEditTagsNotes.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                val intent = Intent(this@EcgHistoryDetailActivity, EKGTagsAndNotesActivity::class.java)
                intent.putExtra("ekg_uuid", detailViewModel.ecgRecord.value?.uuid)
                refreshLauncher.launch(intent)
            }
        })
        detailViewModel.ecgRecord.observe(this) { record ->
            if (record != null) {
                setResultView(record)
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pdfShareReceiver, IntentFilter("PDF_SHARING"))
        // determination_without_details hides the subtitle and title but still sets the header.
        // The observer expects a non-null string id.
        detailViewModel.determinationTextRes.observe(this) { stringId: Int? ->
            if (stringId == R.string.determination_without_details) {
                binding.subtitleText.visibility = View.GONE
                binding.titleText.visibility = View.GONE
            }
            binding.headerText.text = getString(stringId!!)
        }
        consumerEkgViewModel.overreadResult.observe(this) { pair -> handleClinicianReviewUpdate(pair) }
        // A state is turned into a pair only when its second part exists; a null state or missing
        // second passes null, which hides the banner. A null first counts as false for the pending
        // banner.
        detailViewModel.awaitingOverreadState.observe(this) { state -> updateCrPendingState(state?.second?.let { Pair(state.first == true, it) }) }
        detailViewModel.completeOverreadState.observe(this) { state -> updateCrCompleteState(state?.second?.let { Pair(state.first, it) }) }
        mainViewModel.showPromptA.observe(this) { flag: Boolean? ->
            if (flag != null) {
                showWelcomeToKcDialog(flag)
            }
        }
        logEcgResultScreen()
    }

    /**
     * Shows the progress dialog each time a loader is created, which happens on every resume
     * because onPause destroys loader 0. A non-empty query selects the filtered record list;
     * otherwise the full list is loaded.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        progressDialog = AppUtils.showProgressDialog(this)

        return if (query != null && query!!.isNotEmpty()) {
            RoomCursorLoader(
                applicationContext,
                "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS",
                query
            )
        } else {
            RoomCursorLoader(applicationContext, "ECG_RECORDS_WITH_ORDERS", "")
        }
    }

    /**
     * Releases what onCreate and setResultView set up: the broadcast receiver, the tag
     * subscription and any dialog still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pdfShareReceiver)
        subscription?.dispose()
        progressDialog?.dismiss()
    }

    /**
     * No cursor reference is kept in a field, so a reset has nothing to clear.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Destroying loader 0 here and recreating it in onResume makes each return to the screen run a
     * new query and a new onLoadFinished scan.
     */
    override fun onPause() {
        LoaderManager.getInstance(this).destroyLoader(0)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    /**
     * Only a basic user passes the saved record's row id to the upsell screen; any other user
     * passes -1. For example, a basic user with record 42 passes 42. The result returns to
     * redeemLauncher.
     */
    fun launchRedeemFlow(savedEcgRecordID: Long) {
        UpSellNavigator.openUpSell(
            this,
            redeemLauncher,
            AnalyticsTracker.SOURCE_ECG_DETAIL,
            true,
            ecgRowID = if (!userProfile.isBasic) -1L else savedEcgRecordID
        )
    }

}
