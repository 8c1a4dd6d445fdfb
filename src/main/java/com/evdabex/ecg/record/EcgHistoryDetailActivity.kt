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
import app.review.CompleteState
import app.review.PendingState
import app.util2.ClickListener

/**
 * Supplies the activity's default factory, read at each call rather than at construction.
 */
class ViewModelFactoryGetter(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

class ViewModelStoreGetter(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

/**
 * Extras come from the supplied getter when it is present and returns non-null; otherwise the
 * activity's default creation extras are used.
 */
class CreationExtrasGetter(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return ((getter?.invoke() ?: activity.defaultViewModelCreationExtras))
    }
}

class ViewModelFactoryLookup(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

class ViewModelStoreLookup(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

class CreationExtrasLookup(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return (getter?.invoke() ?: activity.defaultViewModelCreationExtras)
    }
}

class ViewModelFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

class ViewModelStoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

class CreationExtrasProducer(
    private val getter: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return (getter?.invoke() ?: activity.defaultViewModelCreationExtras)
    }
}

/**
 * Orders tags by name only. compareValues places a null name before any non-null one.
 */
class TagNameComparator<T> : Comparator<Tag> {
    override fun compare(a: Tag, b: Tag): Int =
        compareValues(a.name, b.name)
}

class ClinicianReviewClickListener internal constructor(
    private val pair: Pair<Boolean, PendingState>,
    private val activity: EcgHistoryDetailActivity
) : ClickListener() {
    override fun doClick(view: View) {
        // Order types other than UNLOCK and AUTOMATIC make the click do nothing.
        if (pair.second.orderType == ClinicianReviewOderType.UNLOCK) {
            activity.openClinicianReviewUnlock()
        } else if (pair.second.orderType == ClinicianReviewOderType.AUTOMATIC) {
            activity.openAutomaticClinicianReview()
        }
    }
}

internal object UserProfileSupplier :
    Function0<UserProfile?> {
    override fun invoke(): UserProfile? {
        return UserProfile().load2()
    }
}

// Reloads the event by its row id and links the tag to it
internal class EventTagMapper(private val eventRef: Ref.ObjectRef<Event>) :
    Function1<Tag, EventTag> {
    override fun invoke(tag: Tag): EventTag {
        val reader = EcgCursorFactory()
        // The reloaded event replaces the shared reference. Later mappers and
        // EventTagsLoadedHandler therefore see the refreshed copy, and each mapped tag costs one
        // database read.
        eventRef.element = reader.readEventByRowId(eventRef.element.id)
        // Links by the event's localId, not the row id used for the reload.
        val eventTag = EventTag(tag.id, eventRef.element.localId)
        eventTag.tag = tag
        return eventTag
    }
}

internal class EventTagsLoadedHandler(
    private val eventRef: Ref.ObjectRef<Event>,
    private val activity: EcgHistoryDetailActivity
) : Function1<List<EventTag>, Unit> {
    override fun invoke(eventTags: List<EventTag>) {
        Logger2.debug("Loaded EventTags %s", eventTags)
        // A missing event or note becomes an empty string, so the activity always receives
        // non-null notes.
        val notes = eventRef.element?.note ?: ""
        val tags: MutableList<Tag> = ArrayList()
        for (tag in eventTags) {
            // Throws if any EventTag has no tag attached. EventTagMapper always sets one.
            tags.add(tag.tag!!)
        }
        activity.updateTagsAndNotesFromList(tags, notes)
    }
}

internal object LoadErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        Logger2.error(throwable, "Could not loadEventTags for event!")
    }
}

internal class ClinicianReviewPendingAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<Pair<Boolean, PendingState>?, Unit> {
    fun handleClinicianReviewPending(pair: Pair<Boolean, PendingState>?) {
        receiver.updateUIForClinicianReviewPending(pair)
    }

    override fun invoke(pair: Pair<Boolean, PendingState>?) {
        handleClinicianReviewPending(pair)
    }
}

internal class ClinicianReviewDoneAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<Pair<Boolean, CompleteState>?, Unit> {
    fun handleClinicianReviewDone(pair: Pair<Boolean, CompleteState>?) {
        receiver.updateUIForClinicianReviewAlreadyDone(pair)
    }

    override fun invoke(pair: Pair<Boolean, CompleteState>?) {
        handleClinicianReviewDone(pair)
    }
}

internal class ResultViewAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<EcgRecord, Unit> {
    fun handleResultView(p0: EcgRecord) {
        receiver.setResultView(p0)
    }

    override fun invoke(ecgRecord: EcgRecord) {
        handleResultView(ecgRecord)
    }
}

internal class ClinicianReviewUpdateAdapter(
    private val receiver: EcgHistoryDetailActivity
) : Function1<androidx.core.util.Pair<Boolean, PendingState>?, Unit> {
    fun handleClinicianReviewUpdate(pair: androidx.core.util.Pair<Boolean, PendingState>?) {
        receiver.updateUIForCR(pair)
    }

    override fun invoke(pair: androidx.core.util.Pair<Boolean, PendingState>?) {
        handleClinicianReviewUpdate(pair)
    }
}

/**
 * Builds the block without running it. The record is handed to the view model only when a caller
 * launches it.
 */
internal fun onLoadFinishedCoroutine(
    activity: EcgHistoryDetailActivity,
    record: EcgRecord
): suspend CoroutineScope.() -> Unit = {
    activity.detailViewModel.ecgRecord.m(record)
}

class EcgProcessorThreadFactory internal constructor() : ThreadFactory {
    private var threadCount = 0
    override fun newThread(r: Runnable): Thread {
        // The pre-increment numbers the first thread "EcgProcessor-1", then "-2", and so on for
        // each thread this factory creates.
        return Thread(r, "EcgProcessor-" + ++threadCount)
    }
}

// Adapts a Kotlin function to a LiveData observer
internal class FunctionObserver<T>(private val function: Function1<T, Unit>) : Observer<T>, FunctionAdapter {
    /**
     * Two observers are equal when they wrap the same function. Wrapping one function twice
     * therefore matches the same registered observer.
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

    /**
     * Must hash the same delegate that equals compares, so equal observers share a hash.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: T) {
        function.invoke(value)
    }
}

/**
 * isStarred is read when the block runs, not when it is built. It is stored as 1 for starred and 0
 * otherwise.
 */
internal fun setFavoriteCoroutine(
    id: Long,
    activity: EcgHistoryDetailActivity
): suspend CoroutineScope.() -> Unit = {
    Logger2.debug(
        "EcgReviewActivityStarred,mEcgRec.id=" + id + " and starred " +
                activity.isStarred
    )
    activity.dbRepository.updateStarred(if (activity.isStarred) 1 else 0, id)
}

class AnalysisClickListener internal constructor(
    private val record: EcgRecord,
    private val activity: EcgHistoryDetailActivity
) : ClickListener() {
    override fun doClick(view: View) {
        val determination = record.algorithmDetermination
        // SHORT and NO_ANALYSIS records open the determination screen. Every other determination
        // opens the details.
        if (determination != AlgorithmDetermination.SHORT && determination != AlgorithmDetermination.NO_ANALYSIS) {
            activity.openDeterminationDetails()
        } else {
            activity.openDeterminationScreen()
        }
    }
}
