/*
 * Keeps the tag and note state behind a tagging screen and writes it to the local database.
 * getNonDeletedTags fills tagsByName, the shared name-to-Tag store, and recentTags from the
 * database. loadChipsForEvent then marks the event's tags selected and fills chipNames and
 * allTags, later and asynchronously. searchTagByName turns tagsByName into the chipTags list for a
 * query, while onChipClicked and applyLoadedTags change which tags are selected. saveTagsAndNotes
 * creates missing tags, saves or creates the event and replaces its tag links, while
 * saveStethIOTagsAndNotes only gathers the selected tags into userTags. Work is split between
 * viewModelScope, Dispatchers.IO and RxJava subscriptions observed on the main thread, so several
 * fields are read and written from more than one thread.
 */
package com.evdabex.ecg.tagsandnotes

import analytics.AnalyticsTracker
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.EcgCursorFactory
import app.data.EventQueries
import app.data.RecordingRepository
import app.database.wrapper.AliveDaoFacade
import app.util2.SingleLiveEvent
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.Event
import com.evdabex.data.models.EventTag
import com.evdabex.data.models.Tag
import com.evdabex.telekardia.utils.AppUtils
import com.google.android.material.chip.Chip
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import java.util.UUID

class TagsViewModel : ViewModel() {
    /**
     * Hilt entry point that lets this class pull singleton-scoped database objects from the
     * application component instead of receiving them through its constructor.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface HiltEntryPoint {
        fun database(): SupportSQLiteDatabase
        fun ecgCursorFactory(): EcgCursorFactory
        fun dbRepository(): AliveDaoFacade
    }

    /**
     * Set when the user removes a chip; cleared when tags are loaded for an event, when saving
     * finishes and on reset.
     */
    var dirty = false
    /**
     * Receives the selected tags from saveStethIOTagsAndNotes; the posted list is the selectedTags
     * instance itself, not a copy.
     */
    val userTags = MutableLiveData<ArrayList<Tag>>()
    var eventId: String? = null
    /**
     * Tags the event had when last loaded, sorted by name; postMixPanelEkgTagsAndNotesEvent
     * compares the current selection with it and then replaces it with that selection.
     */
    private var allTags: MutableList<Tag> = emptyList<Tag>().toMutableList()
    /**
     * Result list of searchTagByName, with a placeholder tag first; isTagSelected and
     * onChipClicked read and change the flags of its items.
     */
    val chipTags = MutableLiveData<MutableList<Tag>>()
    /**
     * Matches case-insensitively, unlike the exact-name keys of tagsByName, so "Run" and "run"
     * count as the same name here.
     */
    private fun hasTagNamed(name: String): Boolean {
        for ((key, value) in tagsByName) {
            if (value.name.lowercase() == name.lowercase()) {
                return true
            }
        }
        return false
    }

    /**
     * Looked up on each access rather than cached, so every read of ecgCursorFactory or
     * dbRepository goes through EntryPointAccessors again.
     */
    private val hiltEntryPoint: HiltEntryPoint
        get() {
            val appContext = AliveECGApp.getAppContext().applicationContext
            return EntryPointAccessors.fromApplication(appContext, HiltEntryPoint::class.java)
        }

    private val ecgCursorFactory: EcgCursorFactory
        get() = hiltEntryPoint.ecgCursorFactory()

    private val dbRepository: AliveDaoFacade
        get() = hiltEntryPoint.dbRepository()
    /**
     * Exact, case-sensitive name match against the current search results; false when no search
     * result has been posted yet.
     */
    private fun isTagSelected(name: String): Boolean {
        chipTags.value?.let { list ->
            list.forEach { item ->
                if (item.name == name) {
                    if (item.isSelected) {
                        return true
                    }
                }
            }

        }
        return false
    }

    /**
     * Suspends until getNonDeletedTags returns, but the event's chips from loadChipsForEvent may
     * arrive after that.
     */
    private suspend fun ensureTagsLoaded(localId: String) {
        getNonDeletedTags(localId)
    }

    /**
     * Rebuilds tagsByName and recentTags in name order, so the map's insertion order is
     * alphabetical. A recently used tag reaches recentTags only if it is also non-deleted. When
     * two tags share a name, the later one in sorted order keeps the map key.
     */
    suspend fun getNonDeletedTags(localId: String) {
        withContext(Dispatchers.IO) {
            tagsByName.clear()
            val recentTagsFromDb = ArrayList<Tag>()
            // At most five recently used tags are read, and only their names are used below.
            val recentUsedTags = ecgCursorFactory.readRecentUsedTags(5)
            recentTags.clear()
            recentTagsFromDb.addAll(recentUsedTags)
            val tags = ecgCursorFactory.readNonDeletedTags()
            tags?.let { nonDeletedTags ->
                nonDeletedTags.sortedWith { o1, o2 -> compareValues(o1.name, o2.name) }
                    .forEach { tag ->
                        val result = recentTagsFromDb.firstOrNull { it.name == tag.name }
                        result?.let { _ ->
                            recentTags.add(tag)
                        }
                        tagsByName[tag.name] = tag
                    }
            }
            if (recentTags.size > 1)
                recentTags.sortWith { o1, o2 -> compareValues(o1.name, o2.name) }
            // Runs on the IO thread, so chipNames is cleared there; the selection it applies comes
            // later through the Rx subscription.
            loadChipsForEvent(localId)
        }
    }

    /**
     * Existing non-deleted tag: nothing is written. Deleted tag: flags are cleared and it is saved
     * only while a chip with exactly that name is selected. New tag: saved only while a chip with
     * exactly that name is selected.
     */
    private suspend fun writeNewTag(customTagInput: String) {
        withContext(Dispatchers.IO) {
            println("Tag List= " + chipTags.value?.size)
            // Looked up by the typed text, so a deleted tag stored under that key is revived
            // instead of a second copy being created.
            val tag: Tag? = ecgCursorFactory.readTagByPublicId(customTagInput)
            if (tag != null) {
                // This Tag Already Exists
                if (!tag.isDeleted) {
                    // Trying to add a second copy of a non-deleted tag; just leave it be now
                    Timber.d("Duplicate Tag")
                } else {
                    // This tag was marked deleted, and is being re-added.  Clear the deleted flag
                    tag.isDeleted = false
                    tag.catId = tag.catId
                    tag.isDirty = true
                    // A name already in chipNames also counts as selected, besides a selected chip
                    // in the search results.
                    tag.isSelected = isTagSelected(tag.name) || chipNames.contains(tag.name)
                    if (tag.isSelected) {
                        ecgCursorFactory.saveTag(tag)
                        tagsByName[tag.name] = tag
                    }
                }
            } else {
                // Create a new tag
                val newTag = Tag.createTagForUpload(customTagInput, dbRepository.queryUuidList().firstOrNull())
                val tagName: String = newTag.name
                newTag.isSelected = isTagSelected(tagName) || chipNames.contains(tagName)
                if (newTag.isSelected) {
                    ecgCursorFactory.saveTag(newTag)
                    // Read back after saving so the in-memory tag carries the stored row id, which
                    // attachTagsToEvent turns into EventTag rows.
                    newTag.id = ecgCursorFactory.readTagByPublicId(newTag.name).id
                    tagsByName[newTag.name] = newTag
                }

            }
        }
    }

    /**
     * Callers only pass tags whose getRecentUse() is above zero.
     */
    private suspend fun writeRecentUsedTag(tag: Tag) {
        withContext(Dispatchers.IO) {
            ecgCursorFactory.saveRecentUsedTag(tag)
        }
    }

    suspend fun writeTag(tag: Tag) {
        withContext(Dispatchers.IO) {
            // The stored row has what the tag upload sent back (server id, clean), which a tag made
            // by createTagForUpload lacks in memory; without it, the rewrite uploads the tag again.
            ecgCursorFactory.readTagByPublicId(tag.name)?.let { tag.publicId = it.publicId; tag.isDirty = it.isDirty }
            ecgCursorFactory.saveTag(tag)
        }
    }

    /**
     * Replaces the event's links: every EventTag row for its localId is deleted first, then one
     * row is written per tag id, so an empty list leaves the event with no tags. The event's tags
     * and tag string are updated in memory, and the same event object is returned.
     */
    private suspend fun attachTagsToEvent(event: Event, tagList: List<Tag>): Event {
        return withContext(Dispatchers.IO) {
            val tagIds = tagList.map { it.id }
            ecgCursorFactory.deleteEventTagsForEventId(event.localId)
            val eventTags = ArrayList<EventTag>()

            for (id in tagIds) {
                val etag = EventTag(id, event.localId)
                eventTags.add(etag)
            }
            eventTags.forEach { eventTag ->
                ecgCursorFactory.writeEventTag(eventTag)
            }
            event.tags = eventTags
            event.generateTagString()
            Timber.d("Attached Tags to Event: %s", event)
            event
        }
    }

    /**
     * Reads the database only when tagsByName is empty; otherwise the cached tags are reused and
     * eventId is ignored. Either way an empty search is run, so chipTags lists every tag after the
     * default placeholder.
     */
    fun loadEventTags(eventId: String) {
        viewModelScope.launch {
            if (tagsByName.size == 0) {
                dirty = false
                getNonDeletedTags(eventId)
                searchTagByName("")
            } else {
                searchTagByName("")
            }
        }
    }

    /**
     * Loads the tags with an empty localId, then marks the given tags selected once the database
     * load has returned.
     */
    fun loadTagsForStethIORecording(tags: List<Tag>) {
        viewModelScope.launch {
            getNonDeletedTags("")
            applyLoadedTags(tags)
        }
    }

    /**
     * Returns without tracking when the selected names equal allTags' names, unless force is set.
     * Example: allTags is {A, X} with X user-made, and the selection is {A, B}, both prepopulated.
     * The sets differ, no custom tag is counted, and the tracked list is {A, B} ∩ {A, X} = [A].
     * allTags then becomes [A, B].
     */
    fun postMixPanelEkgTagsAndNotesEvent(force: Boolean, fromEdit: Boolean, determination: String) {
        viewModelScope.launch {
            val newList = ArrayList<Tag>()
            val chips = tagsByName.values.filter { it.isSelected }
            val unchanged = allTags.map { it.name }.toSet() == chips.map { it.name }.toSet()
            // Send the analytics event only if there's a change in Tags
            if (unchanged && !force) return@launch
            val tagsGenerated: List<String> = chips.filter { item ->
                item.isUserGenerated
            }.map { item -> item.name }
            val userTagsBefore: List<String> = allTags.filter { item ->
                item.isUserGenerated
            }.map { item -> item.name }
            // True only when a user-made tag is selected now and was also in allTags before.
            val hasCustomTagsSelected = tagsGenerated.intersect(userTagsBefore).isNotEmpty()
            newList.addAll(chips)
            val selectedPrepopulated = chips.filter { item ->
                !item.isUserGenerated
            }.map { item -> item.name }.toSet()
            val tagNamesBefore = allTags.map { item ->
                item.name
            }
            // Only prepopulated tags that were already in allTags are reported, so newly added
            // ones drop out of this list.
            val selectedTags = selectedPrepopulated.intersect(tagNamesBefore).toMutableList()
            // Send custom tags (not prepopulated) selected by user
            if (hasCustomTagsSelected)
                selectedTags.add("Custom")
            AnalyticsTracker.trackEkgTagsOrNotes(
                determination,
                selectedTags,
                hasCustomTagsSelected,
                fromEdit
            )
            // Overwrite all tags (prepopulated and custom) selected by user
            allTags = newList
        }
    }


    /**
     * Name-keyed store of every loaded tag, using exact names as keys. Insertion order is the
     * alphabetical order from getNonDeletedTags, with new names added by writeNewTag appended at
     * the end.
     */
    val tagsByName = LinkedHashMap<String, Tag>()
    /**
     * Posted true whenever the set of chips changes; this class never posts false.
     */
    val tagListChanged = MutableLiveData<Boolean>(false)
    /**
     * Posted after a save without a dialog, once tagsByName and chipNames have been cleared.
     */
    val clearRequested = MutableLiveData<Boolean>(false)
    /**
     * Names of the tags shown as chips for the event, kept unique and sorted. Each sort assigns a
     * new list, so an old reference held elsewhere stops seeing changes.
     */
    var chipNames: MutableList<String> = ArrayList()
    /**
     * Set to false by reloadTags once a reload it started has finished.
     */
    val loading = MutableLiveData<Boolean>(false)
    /**
     * Name of the placeholder chip shown first when the search query is empty.
     */
    val defaultTagName = AppUtils.getEnglishString(StringResources.default_tag_name)
    private val mutableSearchState = SingleLiveEvent<NotesAndTagsBottomSheetData>()
    val searchState: LiveData<NotesAndTagsBottomSheetData>
        get() = mutableSearchState

    enum class UserSearchStatus {
        IDLE,
        FOCUS_SEARCH_BAR,
        TYPING

    }

    private val mutableSearchStatus = MutableStateFlow(UserSearchStatus.IDLE)
    val searchStatus = mutableSearchStatus.asStateFlow()

    val saving = MutableLiveData<Boolean>(false)
    fun setSearchState(data: NotesAndTagsBottomSheetData) {
        // postValue lets callers on any thread set the state.
        mutableSearchState.postValue(data)
    }

    /**
     * Does nothing when tags are already loaded, and loading is then left as it is.
     */
    fun reloadTags(eventId: String) {
        if (tagsByName.size == 0) {
            viewModelScope.launch {
                ensureTagsLoaded(eventId)
                loading.value = false
            }
        }
    }

    /**
     * Recently used tags that are also non-deleted, sorted by name; rebuilt by getNonDeletedTags.
     */
    val recentTags: MutableList<Tag> = ArrayList()
    /**
     * Clears the chipTags list in place without posting it, and leaves allTags, selectedTags and
     * recentTags as they are.
     */
    fun reset() {
        dirty = false
        tagsByName.clear()
        chipTags.value?.clear()
        chipNames.clear()
    }

    /**
     * Fills selectedTags with the selected tags and posts it to userTags. A typed customTag is
     * first saved through an Rx single. On success the saved tag is added and the list posted; on
     * error the list is posted without it.
     */
    suspend fun saveStethIOTagsAndNotes(customTag: String?) {
        selectedTags.clear()
        for ((_, list) in tagsByName) {
            if (list.isSelected) {
                selectedTags.add(list)
            }
        }
        for (tag in selectedTags) {
            println("tag=$tag")
            if (tag.getRecentUse() > 0) {
                writeRecentUsedTag(tag)
            }
        }
        // check if tag is typed but not saved from keyboard action
        if (!TextUtils.isEmpty(customTag)) {
            if (customTag != null) {
                val tag = Tag.createTagForUpload(
                    customTag,
                    dbRepository.queryUuidList().firstOrNull()
                )
                EventQueries.getInstance(AliveECGApp.getAppContext())
                    .saveTagAsSingle(tag)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ savedTag: Tag? ->
                        Timber.d("Wrote Tag %s", savedTag)
                        // Launched in a new scope not tied to viewModelScope, so it is not awaited
                        // before posting and keeps running after the view model is cleared.
                        CoroutineScope(Dispatchers.IO).launch {
                            writeNewTag(customTag)
                        }
                        savedTag?.let {
                            selectedTags.add(it)
                            userTags.postValue(selectedTags)
                        }
                    }) { throwable: Throwable? ->
                        Timber.e(throwable, "Error whitle writting tag tag")
                        userTags.postValue(selectedTags)
                    }
            }
        } else {
            userTags.postValue(selectedTags)
        }
    }

    val selectedTags = ArrayList<Tag>()
    /**
     * Writes missing tags, creates the event if none is given, saves it with the notes and
     * replaces its tag links with every selected tag. Afterwards it either dismisses the dialog or
     * clears the tag state for the next entry.
     */
    suspend fun saveTagsAndNotes(
        ecgRecord: EcgRecord?, event: Event?, notes: String?, database: SupportSQLiteDatabase,
        tagsViewHolder: DialogFragment?,
        customTag: String?
    ) {
        // Only the dialog path writes new tags: the typed one and each chosen earlier (a chip), when
        // no loaded tag has exactly that name.
        for (name in listOfNotNull(customTag) + chipNames) {
            if (tagsViewHolder != null && name.isNotEmpty() && !tagsByName.containsKey(name)) {
                writeNewTag(name)
            }
        }
        var event: Event? = event
        // A new event gets the current time, the zone's offset in milliseconds at that instant
        // (3600000 at UTC+1) and a random UUID as localId.
        if (event == null) {
            event = Event()
            val start: DateTime = DateTime.now()
            val time = DateTime.now().millis
            event.date = time
            event.timezoneoffset = start.zone.getOffset(time)
            Timber.d("TagsAndNoteActivity SaveDetailsTask")
            event.localId = UUID.randomUUID().toString()
            val eventContentValues: ContentValues = event.contentValues
            val eventDbId: Long = database.insert(
                "events",
                SQLiteDatabase.CONFLICT_ROLLBACK, eventContentValues
            )
            // insert returns -1 on failure; then no id is set and no ECG row is linked, but saving
            // goes on.
            if (eventDbId != -1L) {
                event.id = eventDbId
                if (ecgRecord != null) {
                    val ecgForEvent: ContentValues = ContentValues()
                    // Points the ECG row with the record's rowId at the new event's row id.
                    ecgForEvent.put("event_row_id", eventDbId)
                    Timber.d("TagsAndNoteActivitySaveDetailsTask")
                    database.update(
                        "ecg",
                        SQLiteDatabase.CONFLICT_ROLLBACK,
                        ecgForEvent,
                        "_id = " + ecgRecord.rowId, null // selectionArgs
                    )
                }
            }
        }
        // Marked dirty with syncStatus reset to 0 on every save, for new and existing events
        // alike.
        event.isDirty = true
        event.syncStatus = 0
        if (notes == null) {
            event.note = ""
        } else {
            event.note = notes
        }
        // The event returned by saveEventSync, not the local one, is what the tags are attached
        // to.
        val saved = RecordingRepository.getInstance(AliveECGApp.getAppContext())
            .saveEventSync(event)
        Timber.d("Saved Event Record: %s", saved)
        val tagList = ArrayList<Tag>()
        for ((_, list) in tagsByName) {
            if (list.isSelected) {
                tagList.add(list)
            }
        }
        // Every selected tag is rewritten through writeTag, which keeps the stored publicId and
        // dirty flag.
        for (tag in tagList) {
            println("tag=$tag")
            if (tag.getRecentUse() > 0) {
                writeRecentUsedTag(tag)
            }
            writeTag(tag)
        }
        val eventWithTags = attachTagsToEvent(saved, tagList)
        Timber.d("Attached Tags to Event: %s", eventWithTags)
        // Switched to the main thread because dismiss and setting saving.value require it.
        withContext(Dispatchers.Main) {
            if (tagsViewHolder != null) {
                tagsViewHolder.dismiss()
            } else {
                tagsByName.clear()
                chipNames.clear()
                clearRequested.postValue(true)
                val gdprBlocked = ecgRecord?.gdprBlocked
                saving.value = true
            }
            EventQueries.getInstance(AliveECGApp.getAppContext())
                .updateDirtyTagEntries()
            Timber.d("Updated DirtyTag Entries")
            dirty = false
            tagListChanged.postValue(true)
        }
    }

    /**
     * Runs on IO and posts the result, using a case-insensitive substring test, so an empty query
     * matches every tag. Example: with tags Running and Sport, the query "run" gives [run
     * placeholder, Running]. The query "running" gives only [Running], since hasTagNamed finds it
     * ignoring case. An empty query always puts a defaultTagName placeholder first.
     */
    fun searchTagByName(tagName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val chipTagsList = ArrayList<Tag>()
            tagsByName.entries.forEach {
                val tag = it.value
                if (tag.name.contains(tagName, true)) {
                    chipTagsList.add(tag)
                }

            }
            // Placeholder chip that is only added to the posted list, never stored in tagsByName.
            val dummyTag = Tag().apply {
                name = tagName
            }
            if (!TextUtils.isEmpty(dummyTag.name)) {
                if (!hasTagNamed(tagName)) {
                    chipTagsList.add(0, dummyTag)
                }
            } else {
                dummyTag.name = defaultTagName
                chipTagsList.add(0, dummyTag)
            }
            println(chipTagsList.size)
            chipTags.postValue(chipTagsList)

        }
    }

    fun sortChipList() {
        viewModelScope.launch {
            chipNames = chipNames.sortedWith { o1, o2 -> compareValues(o1, o2) }.toMutableList()
        }
    }

    /**
     * Rebuilds selectedTags from tagsByName in the map's order.
     */
    fun refreshSelectedTags() {
        selectedTags.clear()
        tagsByName.entries.forEach {
            val tag = it.value
            if (tag.isSelected) {
                selectedTags.add(tag)
            }
        }

    }

    /**
     * Only names already in tagsByName are marked selected and added to selectedTags, which is
     * appended to without being cleared. The given Tag objects, not the stored ones, go into
     * selectedTags. Every name is added to chipNames once.
     */
    fun applyLoadedTags(tagsForSession: List<Tag>) {
        for (tag in tagsForSession) {
            if (tagsByName.containsKey(tag.name)) {
                tagsByName[tag.name]?.let {
                    it.isSelected = true
                }
                selectedTags.add(tag)
            }
            if (!chipNames.contains(tag.name)) {
                chipNames.add(tag.name)
            }
        }
        chipNames = chipNames.sortedWith { o1, o2 -> compareValues(o1, o2) }.toMutableList()
        tagListChanged.postValue(true)
    }

    fun setSearchStatus(userSearchStatus: UserSearchStatus) {
        mutableSearchStatus.update {
            userSearchStatus
        }
    }

    /**
     * Clicking a chip removes it: the tag is deselected in tagsByName and in the search results,
     * its name leaves chipNames, and the adapter is redrawn. Lookups use the chip text as an exact
     * name.
     */
    fun onChipClicked(chip: Chip, adapter: TagsAdapter) {
        this.viewModelScope.launch {
            tagsByName[chip.text]?.let {
                it.isSelected = false
            }
            chipNames.remove(chip.text)
            tagListChanged.postValue(true)
            dirty = true
            chipTags.value?.let { list ->
                list.forEach {
                    if (it.name == chip.text) {
                        it.isSelected = false
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    // Trims the input and escapes the LIKE wildcards, using '|' as the escape character
    fun searchStringFormat(s: String): String {
        // Example: " 50%_a|b " becomes "50|%|_a||b". '|' is doubled first, so the escapes added
        // after it are not doubled again. The trim drops spaces and control characters at both
        // ends.
        return s.trim { it <= ' ' }
            .replace("|", "||")
            .replace("%", "|%")
            .replace("_", "|_")
    }

    /**
     * The callback runs on an IO thread in a scope not tied to viewModelScope, so callers must
     * switch threads before touching views.
     */
    fun deleteTagIfNotInUse(tag: Tag, isDeleted: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            isDeleted(EventQueries
                .getInstance(AliveECGApp.getAppContext())
                .deleteTagIfNotInUse(tag))
        }
    }

    /**
     * chipNames is cleared at once, but refilled later on the main thread when the query emits.
     * The new tags replace allTags. Only names already in tagsByName are marked selected.
     */
    fun loadChipsForEvent(localId: String) {
        chipNames.clear()
        val tags = EventQueries.getInstance(AliveECGApp.getAppContext())
            .getEventTags(localId)
        // Each Tag becomes an EventTag that carries it, and toList gathers them into a single
        // emission.
        tags.map { tag: Tag ->
            val eventTag = EventTag(tag.id, localId)
            eventTag.tag = tag
            eventTag
        }.toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { events: MutableList<EventTag> ->
                allTags = events.map { it.tag }
                    .sortedWith { o1, o2 -> compareValues(o1.name, o2.name) }.toMutableList()
                // Every name is added to chipNames even when no loaded tag has it, so a chip can
                // show a name that is missing from tagsByName.
                for (eventTag in events) {
                    if (tagsByName.containsKey(eventTag.tag.name)) {
                        tagsByName[eventTag.tag.name]?.let {
                            it.isSelected = true
                        }
                    }
                    if (!chipNames.contains(eventTag.tag.name)) {
                        chipNames.add(eventTag.tag.name)
                    }
                }
                // Keeps the chips alphabetical; since String comparison is case-sensitive, [b, A,
                // a] becomes [A, a, b].
                chipNames =
                    chipNames.sortedWith { o1, o2 -> compareValues(o1, o2) }.toMutableList()
                tagListChanged.postValue(true)
            }
    }

}
