/*
 * Shows the tags and notes screen for one recording and saves the user's edits. It runs in one of
 * two modes, chosen by setEcgMode before the view is created. ECG mode looks up the record through
 * a cursor loader and fills a header with its determination, heart rate and date. Sound mode takes
 * its notes and a tags JSON string from the fragment arguments. Tag state lives in the
 * activity-scoped TagsViewModel, whose LiveData rebuild the chips, finish the activity, reset
 * state, dismiss progress and start saves; savedNotes holds the notes as last loaded, and
 * comparing it with the edit text decides whether closing asks the user to discard changes.
 */
package com.evdabex.ecg.tagsandnotes

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.provider.BaseColumns
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.aliveecg.stethio.viewmodel.SoundDetailsViewModel
import com.evdabex.data.models.Event
import com.evdabex.data.models.Tag
import com.evdabex.ecg.record.EcgHistoryDetailViewModel
import com.evdabex.ecg.record.EcgUtils
import com.google.android.material.chip.Chip
import app.util2.DateTimeUtil
import app.util2.ClickListener
import dagger.hilt.android.EntryPointAccessors
import app.ui.binding2.TagsAndNotesBinding
import app.dialog.AlertDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import database.loader.RoomCursorLoader
import app.data.RecordingRepository
import app.database.wrapper.AliveDaoFacade
import app.attrs.FragmentHost
import shared.TagsAndNotesListener
import timber.log.Timber
import com.evdabex.telekardia.utils.AppUtils
import analytics.ChipFactory
import analytics.DeterminationMapper
import styles.AlertIconStyle

/**
 * Receives the record cursor through the loader callbacks, and receives performSave and
 * onSaveRequested through the listener interfaces it implements; all of these paths share the
 * fields below.
 */
class TagsAndNotesFragment :
    Fragment(),
    LoaderManager.LoaderCallbacks<Cursor>,
    TagsAndNotesListener,
    TagsCallback {
    /**
     * All three view models are scoped to the host activity, so other fragments of that activity,
     * such as the tags bottom sheet, share these same instances.
     */
    private val ecgHistoryViewModel: EcgHistoryDetailViewModel by activityViewModels()
    private val tagsViewModel: TagsViewModel by activityViewModels()
    private val soundDetailsViewModel: SoundDetailsViewModel by activityViewModels()

    private lateinit var binding: TagsAndNotesBinding

    /**
     * -1 means no row is wanted; onLoadFinished compares each cursor row against this value and
     * then replaces it with the found record's rowId.
     */
    private var rowId: Long = -1L

    /**
     * Both this field and database are filled in onCreate from the Hilt entry point, and must not
     * be read before then; database is passed to the ECG save.
     */
    lateinit var dbRepository: AliveDaoFacade
    lateinit var database: SupportSQLiteDatabase
    /**
     * Second lookup key in onLoadFinished, compared without regard to case.
     */
    private var ecgUuid: String? = null
    /**
     * Holds the trimmed "query" argument; a non-empty value makes onCreateLoader choose the
     * filtered source.
     */
    private var query: String? = null
    /**
     * Set by setCallback; while it is null, setHasTagsAndNotes does nothing.
     */
    private var callback: FragmentHost? = null
    /**
     * Created empty in ECG mode and filled by readFromCursor; it stays null in sound mode, so the
     * analytics context falls back to an empty string.
     */
    private var ecgRecord: EcgRecord? = null
    /**
     * This stays at the UNCLASSIFIED ordinal until setResultView sees a determination on a record
     * that is not from HealthKit.
     */
    private var detailsScreenIndex =
        DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal
    /**
     * Shown only for sound-mode saves that carry a non-empty custom tag, and dismissed on any
     * emission of tagsViewModel.loading.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * The record's event, set in setResultView; while it is null, ECG saves do nothing and
     * onResume starts the loader again.
     */
    private var currentEvent: Event? = null
    /**
     * The event's localId; it is handed to tagsViewModel.eventId when the bottom sheet opens, and
     * clearRequested resets the model only when it is set.
     */
    private var localEventId: String? = null
    /**
     * Notes as loaded from the event, or "" when the event has none; edits are measured against
     * this value.
     */
    private var savedNotes = ""
    /**
     * Read once in onViewCreated to pick the setup, so setEcgMode must be called before the view
     * is created.
     */
    private var ecgMode = true
    /**
     * Read from the arguments only in ECG mode, so it stays false in sound mode.
     */
    private var fromTkBooking = false

    companion object {
        /**
         * Sets neither rowid nor query, so rowId stays -1, the unfiltered loader is used and the
         * record is matched by UUID alone.
         */
        fun createWithArgs(ecgUUID: String, fromTelekardiaBooking: Boolean = false): TagsAndNotesFragment {
            val args = Bundle()
            args.putString("ekg_uuid", ecgUUID)
            args.putBoolean("ARG_FROM_TK_BOOKING", fromTelekardiaBooking)

            val fragment = TagsAndNotesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Added only in ECG mode; after each edit it reports true when there is at least one chip or
     * any text at all.
     */
    private fun addNotesTextWatcher() {
        binding.notesEditText.addTextChangedListener(
            object : android.text.TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val hasTagsOrNotes =
                        (binding.chipGroupTags.childCount > 0) ||
                            (editable != null && editable.isNotEmpty())
                    setHasTagsAndNotes(hasTagsOrNotes)
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) = Unit

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) = Unit
            }
        )
    }

    /**
     * Each searchState emission starts a save with the request's dialog and custom tag.
     */
    private fun observeTagSaveRequests() {
        tagsViewModel.searchState.observe(viewLifecycleOwner) { request ->
            saveTagsAndNotes(request.fragment, request.customTag)
        }
    }

    private fun createDbRepository(): AliveDaoFacade = createTagsViewModelFactory().dbRepository()

    /**
     * Resolves the Hilt entry point from the application context on every call; both the
     * repository and the database come from it.
     */
    private fun createTagsViewModelFactory(): TagsViewModel.HiltEntryPoint {
        val app = AliveECGApp.getAppContext().applicationContext
        // Get the entry point
        return EntryPointAccessors.fromApplication(app, TagsViewModel.HiltEntryPoint::class.java)
    }

    private fun getNotesText(): String = binding.notesEditText.text.toString()

    private fun createSupportDatabase(): SupportSQLiteDatabase {
        val vmFactory = createTagsViewModelFactory()
        return vmFactory.database()
    }

    /**
     * In TK booking this hides the close button, action button and duration, but turns infoLayout
     * back on after the shared line hid it, hides the tags description and shows the divider;
     * captionText is hidden in both cases.
     */
    private fun updateVisibilities() {
        val visibility = if (fromTkBooking) View.GONE else View.VISIBLE
        binding.headerSection.closeButton.visibility = visibility
        binding.actionButton.visibility = visibility
        binding.headerSection.infoLayout.visibility = visibility
        binding.headerSection.durationText.visibility = visibility
        if (fromTkBooking) {
            binding.headerSection.captionText.visibility = View.GONE
            binding.headerSection.infoLayout.visibility = View.VISIBLE
            binding.tagsDescription.visibility = View.GONE
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.headerSection.captionText.visibility = View.GONE
        }
    }

    /**
     * The view is ignored; the back control takes the same path as closeButton.
     */
    private fun onBackClick(view: View) {
        closeButton()
    }

    private fun openDeterminationActivity() {
        startActivity(
            Intent(
                context,
                DeterminationActivity::class.java
            )
        )
    }

    /**
     * The progress dialog is shown only in sound mode with a non-empty custom tag, so a null or
     * empty tag skips it; the save itself runs on the IO dispatcher.
     */
    private fun saveTagsAndNotes(dialog: DialogFragment?, customTag: String?) {
        // There may be no tag provided in which case no loading is required
        if (!ecgMode && !TextUtils.isEmpty(customTag)) {
            progressDialog = AppUtils.showProgressDialog(
                context,
                R.string.saving_tags,
                false
            )
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The ECG branch needs both ecgRecord and currentEvent; if either is null, nothing
                // is saved and no error is raised.
                if (ecgMode) {
                    val record = ecgRecord
                    if (record != null) {
                        currentEvent?.let {
                            tagsViewModel.saveTagsAndNotes(
                                record,
                                it,
                                getNotesText(),
                                database,
                                dialog,
                                customTag
                            )
                        }
                    }
                    // Returning here keeps an ECG save from falling through into the
                    // sound-recording save below.
                    return@withContext
                }
                tagsViewModel.saveStethIOTagsAndNotes(customTag)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Forwards the flag to the host's setLoading.
     */
    private fun setHasTagsAndNotes(hasTagsAndNotes: Boolean) {
        callback?.setLoading(hasTagsAndNotes)
    }

    /**
     * Fills the header from the record, loads its event and notes, and reloads its tags; it is
     * reached only through updateView after a cursor read.
     */
    private fun setResultView(rec: EcgRecord?) {
        if (rec == null) {
            Timber.w("setResultView(): Still waiting on saved record")
            return
        }

        // A null result from the formatter leaves the previous duration text in place.
        val recordedDate = DateTimeUtil.formatDayDateTimeLocale(rec.toDateTime(), context)
        recordedDate?.let { binding.headerSection.durationText.text = it }

        binding.headerSection.valueText.setText(DeterminationMapper.getRecordAnalysisTag(rec))
        binding.headerSection.detailText.setBackgroundResource(
            DeterminationMapper.getRecordAnalysisColor(rec)
        )
        // The formatted rate goes into bpm_format; in TK booking the same string also becomes the
        // submit button's label.
        val heartRate = AppUtils.formatHeartRate(rec.heartRate)
        val formattedHeartRate = getString(R.string.bpm_format, heartRate)
        binding.headerSection.subtitleText.text = formattedHeartRate
        if (fromTkBooking) {
            binding.headerSection.valueText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.tk_determination_text_size)
            )
            binding.headerSection.submitButton.text = formattedHeartRate
            binding.headerSection.submitButton.typeface = Typeface.DEFAULT
        }
        // Show the determination details or the HealthKit note
        val algorithm: String? = rec.algorithm
        // When algorithm is null this whole block is skipped, so header visibilities stay as
        // inflated and detailsScreenIndex keeps its default.
        algorithm?.let {
            // KAIv2 shows the content layout, which TK booking swaps for inputField; the HealthKit
            // branch only turns views on, while any other algorithm hides the barrier, content,
            // note and inputField.
            if ("KAIv2" == algorithm) {
                binding.headerSection.barrier.visibility = View.VISIBLE
                binding.headerSection.contentLayout.visibility = View.VISIBLE
                if (fromTkBooking) {
                    binding.headerSection.contentLayout.visibility = View.GONE
                    binding.headerSection.inputField.visibility = View.VISIBLE
                }
            } else if (rec.isHealthKit) {
                // Show barrier and HealthKit note
                binding.headerSection.barrier.visibility = View.VISIBLE
                binding.headerSection.noteText.visibility = View.VISIBLE
            } else {
                // No barrier or note
                binding.headerSection.barrier.visibility = View.GONE
                binding.headerSection.contentLayout.visibility = View.GONE
                binding.headerSection.noteText.visibility = View.GONE
                binding.headerSection.inputField.visibility = View.GONE
            }

            // Update the hint with the determination
            val determination: AlgorithmDetermination? = rec.algorithmDetermination
            // A null determination leaves hintText's visibility unchanged.
            if (determination != null) {
                // A HealthKit record hides the hint, so the determination label and details index
                // are not updated.
                if (rec.isHealthKit) {
                    binding.headerSection.hintText.visibility = View.GONE
                } else {
                    binding.headerSection.hintText.visibility = View.VISIBLE
                    // The label goes to the shared history view model, and the index is what
                    // openDeterminationDetails later passes on.
                    ecgHistoryViewModel.setDeterminationLabel(determination, algorithm)
                    detailsScreenIndex = EcgUtils.getDetailsIndex(
                        determination,
                        algorithm
                    )
                }
            }
        }

        // Add listener to open more detail
        binding.headerSection.hintText.setOnClickListener(
            object : ClickListener() {
                // A null determination is neither NO_ANALYSIS nor SHORT, so it opens the details
                // screen; only those two values open DeterminationActivity.
                override fun doClick(view: View) {
                    val determination = rec.algorithmDetermination
                    if ((determination != AlgorithmDetermination.NO_ANALYSIS) &&
                        determination != AlgorithmDetermination.SHORT
                    ) {
                        openDeterminationDetails()
                    } else {
                        openDeterminationActivity()
                    }
                }
            }
        )

        val repository =
            RecordingRepository.getInstance(AliveECGApp.getAppContext())

        // The record's event
        val event = repository.getEvent(rec.eventRowId).blockingGet()
        // currentEvent is assigned even when it is null, which keeps ECG saves off and lets
        // onResume start the loader again.
        currentEvent = event
        if (event != null) {
            // Setting the text fires the ECG text watcher, and the flag is then reported again
            // once savedNotes holds the loaded note.
            binding.notesEditText.setText(event.note)
            savedNotes = event.note ?: ""
            setHasTagsAndNotes(
                (binding.chipGroupTags.childCount > 0) || savedNotes.isNotEmpty()
            )
        }

        // Tags are reloaded only when the event has a localId; that id is also kept for the bottom
        // sheet and for the clearRequested check.
        lifecycleScope.launch {
            currentEvent?.localId?.let {
                localEventId = it
                tagsViewModel.reloadTags(it)
            }
        }
    }

    /**
     * Passes detailsScreenIndex, which is still the UNCLASSIFIED ordinal unless setResultView
     * computed another.
     */
    private fun openDeterminationDetails() {
        val intent =
            Intent(
                context,
                DeterminationDetailsActivity::class.java
            )
        intent.putExtra(
            "details_screen_index",
            detailsScreenIndex
        )
        startActivity(intent)
    }

    /**
     * Asks whether to discard unsaved changes. Only the positive button acts; negative, neutral
     * and back do nothing here.
     */
    private fun showSaveDialog(fragment: AddEditTagsBottomSheetDialog?) {
        val activity = requireActivity()
        val errorDialog =
            AlertDialogFragment(
                activity = activity,
                icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                title = getString(R.string.unsaved_changes_title),
                message = getString(R.string.unsaved_changes_message),
                positiveButtonStyle = AlertIconStyle.positiveButton,
                positiveButtonTextStyle = R.color.dialog_positive_button,
                negativeButtonStyle = AlertIconStyle.negativeButton,
                negativeButtonTextStyle = R.color.dialog_negative_button,
                positiveButtonText = getString(R.string.unsaved_changes_discard),
                negativeButtonText = getString(R.string.unsaved_changes_cancel),
                listener = object : AlertDialogFragment.AlertDialogListener() {
                    override fun onPositive(view: View) {
                        lifecycleScope.launch {
                            // Posting clearRequested also triggers the ECG observer, which resets
                            // the model again when localEventId is set.
                            tagsViewModel.reset()
                            tagsViewModel.clearRequested.postValue(true)
                            // With a bottom sheet, only the sheet is dismissed and the screen
                            // stays open; without one, the analytics event is posted and the
                            // activity finishes.
                            if (fragment != null) {
                                fragment.dismiss()
                            } else {
                                val notesText = getNotesText()
                                // Example: with savedNotes "a", the text "ab" gives true, while "
                                // " gives false because blank text does not count.
                                val hasSavedObservation =
                                    savedNotes != notesText && notesText.isNotBlank()
                                val hasNotes = notesText.isNotBlank()
                                val record = ecgRecord
                                val clinicianContext = if (record != null) {
                                    getString(DeterminationMapper.getRecordAnalysisTag(record))
                                } else {
                                    ""
                                }
                                tagsViewModel.postMixPanelEkgTagsAndNotesEvent(
                                    hasSavedObservation,
                                    hasNotes,
                                    clinicianContext
                                )
                                requireActivity().finish()
                            }
                        }
                    }

                    override fun onNegative(view: View) = Unit

                    override fun onNeutral(view: View) = Unit

                    override fun onBackPressed() = Unit
                }
            )
        errorDialog.show(childFragmentManager, "InvalidCodeDialog")
    }

    /**
     * Rebuilds every chip from chipNames sorted alphabetically; for example, names ["b","a"]
     * produce chips a then b.
     */
    private fun refreshTagChips() {
        binding.chipGroupTags.removeAllViews()

        val tags = tagsViewModel.chipNames.sortedBy { it }

        val notes = binding.notesEditText.text.toString()

        // With no tags, the empty view and description are shown and the add icon and label are
        // used; otherwise the edit icon and label are used.
        val isEmpty = tags.isEmpty()
        binding.noTagsView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.chipGroupTags.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.tagsDescription.visibility = if (isEmpty) View.VISIBLE else View.GONE

        val iconResId = if (isEmpty) R.drawable.ic_add_tags else R.drawable.ic_edit_tags
        val drawableLeft = ContextCompat.getDrawable(requireContext(), iconResId)
        binding.addTagButton
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawableLeft,
                null,
                null,
                null
            )

        binding.addTagButton.text =
            if (isEmpty) getString(R.string.add_tags) else getString(R.string.edit_tags)

        // With chips the flag is always true; with none it depends on whether the notes are
        // non-empty.
        setHasTagsAndNotes(
            if (isEmpty) binding.notesEditText.text.toString().isNotEmpty() else true
        )

        // Display notes as required
        if (!TextUtils.isEmpty(notes)) {
            binding.notesEditText.visibility = View.VISIBLE
        }
        // TK booking uses tkNoTags instead of the other empty views; binding.closeButton here is
        // the body's button, not the header's, and only hides tkNoTags.
        if (fromTkBooking) {
            binding.tagsDescription.visibility = View.GONE
            binding.noTagsView.visibility = View.GONE
            binding.tkNoTags.visibility =
                if (tags.isNotEmpty()) View.GONE else View.VISIBLE
            binding.closeButton.setOnClickListener {
                binding.tkNoTags.visibility = View.GONE
            }
        }

        // Click listeners are attached by the tagListChanged observer after this method returns,
        // so chips added anywhere else get none.
        ChipFactory.addTextChips(binding.chipGroupTags.context, binding.chipGroupTags, tags)
    }

    /**
     * A null record is logged and ignored; otherwise rowId is taken from the record before the
     * header is filled.
     */
    private fun updateView(mEcgRec: EcgRecord?) {
        if (mEcgRec == null) {
            Timber.w("updateView(): Not ready")
            return
        }

        val determination: AlgorithmDetermination? = mEcgRec.algorithmDetermination
        if (determination != null) {
            Timber.d("updateView(): Finding %s", determination)
        }

        this.rowId = mEcgRec.rowId
        setResultView(mEcgRec)
    }

    /**
     * Clicks the action button so the save goes through onSaveClick; it is skipped when the
     * fragment is detached.
     */
    override fun performSave() {
        if (context != null && isAdded) {
            binding.actionButton.performClick()
        }
    }

    /**
     * The bottom sheet's request opens the discard dialog bound to that sheet, so discarding
     * closes only the sheet.
     */
    override fun onSaveRequested(fragment: AddEditTagsBottomSheetDialog) {
        showSaveDialog(fragment)
    }

    fun setCallback(callback: FragmentHost) {
        this.callback = callback
    }

    /**
     * A notes change marks the model dirty, as does any chip removal. Example: savedNotes "abc"
     * and text "abcd" shows the dialog; matching text with nothing dirty posts the analytics event
     * and finishes.
     */
    fun closeButton() {
        lifecycleScope.launch {
            if (savedNotes != getNotesText()) {
                tagsViewModel.dirty = true
            }
            if (tagsViewModel.dirty) {
                showSaveDialog(null)
            } else {
                val hasSavedObservation =
                    savedNotes != getNotesText() && getNotesText().isNotBlank()
                val hasNotes = getNotesText().isNotBlank()
                val record = ecgRecord
                val clinicianContext = if (record != null) {
                    getString(
                        DeterminationMapper
                            .getRecordAnalysisTag(record)
                    )
                } else {
                    ""
                }
                tagsViewModel.postMixPanelEkgTagsAndNotesEvent(
                    hasSavedObservation,
                    hasNotes,
                    clinicianContext
                )
                activity?.finish()
            }
        }
    }

    /**
     * Must be called before onViewCreated.
     */
    fun setEcgMode(ecg: Boolean) {
        ecgMode = ecg
    }

    /**
     * Both values come from the same Hilt entry point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dbRepository = createDbRepository()
        database = createSupportDatabase()
    }

    /**
     * id and args are ignored. A query that is non-empty after trimming selects the filtered
     * source; otherwise the unfiltered source is used with an empty query.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
        if ((query != null) && query!!.isNotEmpty()) {
            RoomCursorLoader(
                activity?.applicationContext,
                "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS",
                query
            )
        } else {
            RoomCursorLoader(
                activity?.applicationContext,
                "ECG_RECORDS_WITH_ORDERS",
                ""
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TagsAndNotesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onLoaderReset(loader: Loader<Cursor>) = Unit

    override fun onResume() {
        super.onResume()
        // Only until the record has loaded, so a return does not overwrite unsaved notes.
        if (ecgMode && currentEvent == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this)
        }
    }

    override fun onPause() {
        val lm: LoaderManager =
            LoaderManager
                .getInstance(this)
        // This destroys the loader that onResume starts again while the record has not
        // loaded. A loader that was never started (sound mode) makes this a no-op.
        lm.destroyLoader(0)

        super.onPause()
    }

    /**
     * ECG mode starts the loader, reads the arguments and wires the save and clear observers;
     * sound mode fills the notes and tags from the arguments. Chip, save, loading, button and
     * counter wiring is shared by both modes.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        if (ecgMode) {
            val lm: LoaderManager =
                LoaderManager
                    .getInstance(this)
            lm.initLoader(0, null, this)

            val bundle = requireArguments()

            // Load default argument values
            rowId = bundle.getLong("rowid", -1L)
            ecgUuid = bundle.getString("ekg_uuid")
            fromTkBooking = bundle.getBoolean("ARG_FROM_TK_BOOKING", false)

            query =
                bundle
                    .getString("query")
                    ?.trim()

            // Look for previous instance values
            if (savedInstanceState != null) {
                rowId = savedInstanceState.getLong("rowid", rowId)
            }
            // An empty record that readFromCursor fills once a matching row is found.
            ecgRecord = EcgRecord()
            // The value is set back to false before finishing, so re-delivering the last value to
            // a new observer does not finish again; TK booking never finishes here.
            tagsViewModel.saving.observe(viewLifecycleOwner) { finished: Boolean? ->
                if (finished == true && !fromTkBooking) {
                    tagsViewModel.saving.value = false
                    activity?.finish()
                }
            }
            // Resets the model only once an event id is known.
            tagsViewModel.clearRequested.observe(viewLifecycleOwner) { saved: Boolean? ->
                if (saved == true && localEventId != null) {
                    tagsViewModel.reset()
                }
            }

            binding.headerSection.iconImage.visibility = View.VISIBLE
            updateVisibilities()
            addNotesTextWatcher()
        } else {
            // Sound mode hides the caption and icon and shows a fixed title in place of a
            // determination.
            binding.headerSection.captionText.visibility = View.GONE
            binding.headerSection.iconImage.visibility = View.GONE
            binding.headerSection.valueText.text =
                getString(R.string.sound_recording)

            // Set the data required for viewing a sound recording
            val notes = arguments?.getString("notes")
            if (notes != null) {
                // Every double-quote character is removed, so the text "hi" wrapped in quotes
                // becomes hi.
                binding.notesEditText.setText(notes.replace("\"", ""))
            }

            val tags = arguments?.getString("tags")
            if (tags != null) {
                // The tags JSON is parsed by the sound view model and applied to the shared tags
                // model.
                val tagsList = soundDetailsViewModel.getTagsFromJson(tags)
                tagsViewModel.applyLoadedTags(tagsList)
            }
        }
        // Each child is cast to Chip, so the group must hold only chips when this observer runs.
        tagsViewModel.tagListChanged.observe(viewLifecycleOwner) {
            refreshTagChips()
            binding.chipGroupTags.children.forEach { child ->
                val chip = child as Chip
                chip.setOnClickListener { onChipClicked(chip) }
            }
        }
        observeTagSaveRequests()
        // Any emission, whatever its value, dismisses the progress dialog if one is showing.
        tagsViewModel.loading.observe(viewLifecycleOwner) {
            progressDialog?.dismiss()
        }
        binding.actionButton.setOnClickListener { onSaveClick(it) }
        binding.addTagButton.setOnClickListener(
            object : ClickListener() {
                // The current event id is set on the shared model just before the sheet opens, so
                // the sheet sees the event of the loaded record.
                override fun doClick(view: View) {
                    // Open the "Add or Edit Tags" Dialog
                    tagsViewModel.eventId = localEventId
                    val bottomSheetDialog = AddEditTagsBottomSheetDialog()
                    bottomSheetDialog.show(childFragmentManager, "Add or edit tags")
                }
            }
        )
        binding.headerSection.closeButton.setOnClickListener { onBackClick(it) }
        // Registered in both modes; for example, 12 characters fill notes_counter with 12 and
        // 1000.
        binding.notesEditText.addTextChangedListener(
            object : android.text.TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    binding.notesCounter.text =
                        getString(
                            shared.R.string.notes_counter,
                            binding.notesEditText.length(),
                            1000
                        )
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // No action needed here
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // No action needed here
                }
            }
        )
    }

    /**
     * ECG mode saves and posts analytics; sound mode returns the selected tags as JSON and the
     * notes to the caller with RESULT_OK, then finishes.
     */
    private fun onSaveClick(view: View) {
        if (ecgMode) {
            // This returns as soon as the coroutine is launched, so the analytics event below is
            // posted before the save has finished.
            saveTagsAndNotes(null, null)
            // Unlike closeButton, there is no blank check here: savedNotes "a" and empty text give
            // true for the change but false for hasNotes.
            val hasChangedNotes = getNotesText() != savedNotes
            val hasNotes = getNotesText().isNotBlank()
            val record = ecgRecord
            val clinicianContext = if (record != null) {
                getString(DeterminationMapper.getRecordAnalysisTag(record))
            } else {
                ""
            }
            tagsViewModel.postMixPanelEkgTagsAndNotesEvent(hasChangedNotes, hasNotes, clinicianContext)
        } else {
            val intent = Intent()
            intent.putExtra(
                "tags",
                soundDetailsViewModel
                    .getTagListJson(tagsViewModel.selectedTags)
            )
            intent.putExtra("notes", binding.notesEditText.text.toString())
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Deselects the tag if one is known by the chip's text; the name is removed from chipNames
     * either way, and the posted tagListChanged rebuilds the chips.
     */
    private fun onChipClicked(chip: Chip) {
        val tag = tagsViewModel.tagsByName[chip.text] as Tag?
        if (tag != null) {
            tag.isSelected = false
        }
        (tagsViewModel.chipNames as MutableCollection<CharSequence>).remove(chip.text)
        // Only sound mode recomputes the selected tags, which onSaveClick returns to the caller.
        if (!ecgMode) {
            tagsViewModel.refreshSelectedTags()
        }
        if (fromTkBooking) {
            binding.tkNoTags.visibility =
                if (tagsViewModel.chipNames.isNotEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        tagsViewModel.tagListChanged.postValue(true)
        tagsViewModel.dirty = true
    }

    /**
     * Scans the cursor for the wanted record, reads the matching row into ecgRecord and fills the
     * view.
     */
    override fun onLoadFinished(
        loader: Loader<Cursor>,
        data: Cursor?
    ) {
        Timber.d("onLoadFinished: Searching for Row ID %d and UUID %s", rowId, ecgUuid)
        if (data != null) {
            Timber.d("onLoadFinished: Cursor count %d", data.count)
            // Using a cursor, find the ECG Record with either the provided rowId or ECG UUID
            while (data.moveToNext()) {
                // This local shadows the field, which is reached as this.rowId.
                val rowId: Long =
                    data.getLong(
                        data.getColumnIndex(
                            BaseColumns._ID
                        )
                    )
                if (rowId == this.rowId) {
                    Timber.d("onLoadFinished: Found by Row ID %d", this.rowId)
                    activity?.invalidateOptionsMenu()
                    break
                }
                val thisUuid =
                    data.getString(
                        data.getColumnIndexOrThrow(
                            "uuid"
                        )
                    )
                if (thisUuid != null && thisUuid.equals(ecgUuid, true)) {
                    Timber.d("onLoadFinished: Found by UUID %s", ecgUuid)
                    activity?.invalidateOptionsMenu()
                    break
                }
            }
            // With no match the loop ends after the last row, and an empty cursor never moves, so
            // both cases take the else branch. Example: with 3 rows and a match at the second, the
            // cursor stays at position 1 and that row is read.
            if (data.count != 0 && !data.isAfterLast && !data.isBeforeFirst) {
                val record = ecgRecord
                if (record != null) {
                    record.readFromCursor(data)
                    // Both keys are replaced with the record's own values, so later loads match
                    // the same record.
                    this.rowId = record.rowId
                    ecgUuid = record.uuid

                    Timber.d("onLoadFinished(): Ecg Record found")
                    ActivityCompat.invalidateOptionsMenu(activity)
                    updateView(record)
                }
            } else {
                Timber.w("onLoadFinished(): No ECG Record found")
            }
        } else {
            Timber.w("updateView(): Cursor was unexpectedly null.")
        }
    }
}
