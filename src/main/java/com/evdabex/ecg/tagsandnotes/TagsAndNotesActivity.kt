/*
 * Shows one ECG recording's header and lets the user edit the tags and the free-text note of the
 * event linked to it. A cursor loader lists the records, and onLoadFinished picks the matching row
 * by row id or UUID. It fills ecgRecord from that row and calls updateView, which draws the header
 * and loads the event on the IO dispatcher. TagsViewModel holds the chip names, the dirty flag and
 * LiveData that rebuild the chips, save, reload and close. originalNote is the baseline that
 * closeScreen compares the note field against to decide whether to ask before leaving.
 */
package com.evdabex.ecg.tagsandnotes

import com.evdabex.telekardia.utils.AppUtils
import analytics.ChipFactory
import analytics.DeterminationMapper
import analytics.ViewUtils2
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.data.models.Event
import com.evdabex.ecg.record.EcgHistoryDetailViewModel
import com.evdabex.ecg.record.EcgUtils
import com.google.android.material.chip.Chip
import app.database.wrapper.AliveDaoFacade
import app.data.RecordingRepository
import app.ui.binding2.ChipFormBinding
import app.dialog.AlertDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import database.loader.RoomCursorLoader
import logging.Logger2
import styles.AlertIconStyle
import app.util2.ClickListener
import app.util2.DateTimeUtil

/**
 * Receives the loader callbacks for the record list and, through TagsCallback, save requests from
 * the add/edit tags sheet.
 */
class TagsAndNotesActivity : TagsAndNotesActivityBase(), LoaderManager.LoaderCallbacks<Cursor>, TagsCallback {

    private lateinit var binding: ChipFormBinding
    /**
     * Second key for finding the record in the cursor, compared case-insensitively; onLoadFinished
     * overwrites it with the found record's UUID.
     */
    private var ekgUuid : String? = null
    /**
     * Trimmed in onCreate; a non-empty value switches onCreateLoader to the filtered query.
     */
    private var query : String? = null

    private var ecgRecord: EcgRecord? = null
    /**
     * Stays null until the coroutine in setResultView loads it; saveTagsAndNotes does nothing
     * while it is null, and onResume uses it to decide whether to restart the loader.
     */
    private var event: Event? = null
    private var eventLocalId: String? = null
    lateinit var dao: AliveDaoFacade
    lateinit var database: SupportSQLiteDatabase

    private val detailViewModel : EcgHistoryDetailViewModel by viewModels()
    private val tagsViewModel : TagsViewModel by viewModels()

    /**
     * -1 means no row id is known yet; in that case only the UUID comparison in onLoadFinished can
     * match.
     */
    private var recordRowId: Long = -1
    /**
     * Sent to DeterminationDetailsActivity; it keeps this default unless setResultView finds a
     * non-HealthKit record with an algorithm and a determination.
     */
    private var determinationIndex = DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal

    /**
     * Note text as loaded from the event, or "" when the event has none; closeScreen and the
     * analytics flags compare the current field against it.
     */
    private var originalNote : String = ""

    /**
     * Returns early for a null record; otherwise fills the header, wires the info button and then
     * loads the event for the note and tags.
     */
    private fun setResultView(record: EcgRecord?) {
        if (record == null) {
            Logger2.w("setResultView(): Still waiting on saved record")
            return
        }
        val dateTimeStr: String? = DateTimeUtil.formatDayDateTimeLocale(
            record.toDateTime(),
            this
        )

        dateTimeStr?.let { binding.includedHeader.tvDateTime.text = it }

        // Label and colour both come from DeterminationMapper, so they always describe the same
        // record.
        binding.includedHeader.tvDetermination.setText(DeterminationMapper.getRecordAnalysisTag(record))
        binding.includedHeader.viewDeterminationColor.setBackgroundResource(DeterminationMapper.getRecordAnalysisColor(record))
        val formattedHeartRate = AppUtils.formatHeartRate(record.heartRate)
        binding.includedHeader.tvHeartRate.text = this.getString(StringResources.heartRateFormat, formattedHeartRate)


        // The label handling and the determination block both sit inside this let, so a record
        // with a null algorithm leaves the header labels and the info button as the layout defines
        // them.
        record.algorithm?.let {
            if ("KAIv2" == it) {
                binding.includedHeader.layoutAlgorithmInfo.visibility = View.VISIBLE
                binding.includedHeader.tvKaiV2Label.visibility = View.VISIBLE
            } else {
                if (record.isHealthKit) {
                    binding.includedHeader.layoutAlgorithmInfo.visibility = View.VISIBLE
                    binding.includedHeader.tvHealthKitLabel.visibility = View.VISIBLE
                } else {
                    binding.includedHeader.layoutAlgorithmInfo.visibility = View.GONE
                    binding.includedHeader.tvKaiV2Label.visibility = View.GONE
                    binding.includedHeader.tvHealthKitLabel.visibility = View.GONE
                }
            }

            record.algorithmDetermination?.let { determination ->
                if (record.isHealthKit) {
                    // HealthKit records hide the info button, and determinationIndex keeps its
                    // previous value.
                    binding.includedHeader.btnDeterminationInfo.visibility = View.GONE
                } else {
                    binding.includedHeader.btnDeterminationInfo.visibility = View.VISIBLE
                    detailViewModel.setDeterminationLabel(determination, it)
                    determinationIndex = EcgUtils.getDetailsIndex(determination, it)
                }
            }
        }

        binding.includedHeader.btnDeterminationInfo.setOnClickListener(object : ClickListener() {
            public override fun doClick(view: View) {
                // NO_ANALYSIS and SHORT open the general determination screen; every other value
                // opens the details screen at determinationIndex.
                if (record.algorithmDetermination == AlgorithmDetermination.NO_ANALYSIS || record.algorithmDetermination == AlgorithmDetermination.SHORT) {
                    openDeterminationActivity()
                } else {
                    openDeterminationDetails()
                }
            }
        })
        // EVENT
        lifecycleScope.launch {
            // blockingGet runs on the IO dispatcher, so the main thread is not blocked while the
            // event row is read.
            event = withContext(Dispatchers.IO) {
                RecordingRepository.getInstance(AliveECGApp.getAppContext())
                    .getEvent(record.eventRowId).blockingGet()
            }

            event?.let { event ->
                binding.notesEditText.setText(event.note)

                // A null note becomes "", so an untouched empty field does not count as a change
                // in closeScreen.
                originalNote = event.note ?: ""
            }

            event?.let { eve ->
                eve.localId?.let { localId ->
                    eventLocalId = localId
                    // Tags are requested only when the event has a local id, and eventLocalId is
                    // then available for the reload done by the loading observer.
                    tagsViewModel.getNonDeletedTags(localId)
                }
            }
        }

    }

    private fun openDeterminationDetails() {
        val detailsIntent = Intent(this, DeterminationDetailsActivity::class.java)
        detailsIntent.putExtra("details_screen_index", determinationIndex)
        startActivity(detailsIntent)
    }

    /**
     * Rebuilds the chip group from tagsViewModel.chipNames, sorted alphabetically. With no names,
     * it shows the empty-state views and the "add" icon and label; otherwise it shows the chips
     * and the "edit" ones.
     */
    private fun updateTagChips() {
        //remove all views and re-add
        binding.chipGroupTags.removeAllViews()
        val namesToAdd: List<String> = tagsViewModel.chipNames.sortedBy { it }
        val notes = binding.notesEditText.text.toString()
        val tagsHidden = namesToAdd.isEmpty()
        binding.noTagsView.visibility = if (tagsHidden)  View.VISIBLE else View.GONE
        binding.chipGroupTags.visibility = if (!tagsHidden) View.VISIBLE else View.GONE
        binding.tagsDescription.visibility = if (tagsHidden) View.VISIBLE else View.GONE
        binding.applyButton.setCompoundDrawablesRelativeWithIntrinsicBounds(if (!tagsHidden) DrawableResources.editTagsIcon else DrawableResources.addTagsIcon,0,0,0)
        binding.applyButton.text =  if (!tagsHidden) getString(StringResources.editTagsLabel) else getString(StringResources.addTagsLabel)

        val notesEmpty = TextUtils.isEmpty(notes)
        if (!notesEmpty) {
            binding.notesEditText.visibility = if (!notesEmpty) View.VISIBLE else View.GONE
        }
        val context = binding.chipGroupTags.context
        // Chips are created only after removeAllViews, so each name appears once per rebuild.
        ChipFactory.addTextChips(context, binding.chipGroupTags, namesToAdd)


    }

    /**
     * Stores the record's row id before drawing, so later loads search by the id actually read
     * from the database.
     */
    private fun updateView(mEcgRec: EcgRecord?) {
        if (mEcgRec == null) {
            Logger2.w("updateView(): Not ready")
            return
        }
        mEcgRec.algorithmDetermination?.let {
            Logger2.d("updateView(): Finding %s", it)
        }

        recordRowId = mEcgRec.rowId

        setResultView(mEcgRec)
    }

    private fun currentNotes():String = binding.notesEditText.text.toString()

    /**
     * Back presses go through the same unsaved-changes check as the header's back arrow.
     */
    public override fun onBackPressed() {
        closeScreen()
    }

    private fun openDeterminationActivity() {
        val intent = Intent(this, DeterminationActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reads the row id, UUID and search query from the intent, starts loader 0 and registers the
     * observers that drive chips, saving, closing and reloading.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChipFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewUtils2.applyWindowInsets(binding.root)
        val intent: Intent = intent

        recordRowId = intent.getLongExtra("rowid", -1)
        ekgUuid = intent.getStringExtra("ekg_uuid")
        query = intent.getStringExtra("query")

        binding.includedHeader.ivBack.setOnClickListener { closeScreen() }
        query = query?.trim()
        // Loader id 0 is the only loader; onPause destroys it and onResume starts it again under
        // the same id.
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(0,null,this)

        binding.applyButton.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                val addTags = AddEditTagsBottomSheetDialog()
                addTags.show(supportFragmentManager, "Add or edit tags")
            }
        })

        if (savedInstanceState != null) {
            // A "rowid" in the saved state takes precedence over the intent's value.
            recordRowId = savedInstanceState.getLong("rowid", recordRowId)
        }
        // An empty record that onLoadFinished fills in place through readFromCursor.
        ecgRecord = EcgRecord()

        tagsViewModel.tagListChanged.observe(this) {
            updateTagChips()
              // Each rebuild creates new chips, so the click handlers are attached again here.
              // Tapping a chip deselects its tag, removes its name, marks the model dirty and
              // posts a change, which runs this observer again and redraws the chips without it.
              binding.chipGroupTags.children.map { it as Chip }.forEach { chip ->
                    chip.setOnClickListener {
                        tagsViewModel.tagsByName[chip.text]?.isSelected = false
                        tagsViewModel.chipNames.remove(chip.text)
                        tagsViewModel.tagListChanged.postValue(true)
                        tagsViewModel.dirty = true
                    }
                }
        }


        binding.clearButton.setOnClickListener {
            // Passing no sheet and no dialog tag means this save comes from the screen itself and
            // not from the tags sheet.
            saveTagsAndNotes(null, null)
            val mixPanelEkgTag=  ecgRecord?.let {
                getString(DeterminationMapper.getRecordAnalysisTag(it))
            } ?: ""
            // Sends the analytics event with whether the note changed from originalNote, whether
            // it is non-blank, and the record's determination label, or "" if there is no record.
            tagsViewModel.postMixPanelEkgTagsAndNotesEvent((originalNote != currentNotes()),  currentNotes().isNotBlank(), mixPanelEkgTag )


        }

        // The tags sheet's Add saves through the sheet, as TagsAndNotesFragment does.
        tagsViewModel.searchState.observe(this) { saveTagsAndNotes(it.fragment, it.customTag) }

        tagsViewModel.clearRequested.observe(this) {
            if(it) {
                // Reset to false before finishing, so a value that is delivered again does not
                // finish a later screen.
                tagsViewModel.clearRequested.value = false
                finish()
            }
        }

        // A true value reloads the event's tags from storage; the positive button of the save
        // dialog posts true after reset.
        tagsViewModel.loading.observe(this) {
            if(it) {
                eventLocalId?.let{ evId ->
                    tagsViewModel.reloadTags(evId)
                }
            }

        }





    }

    /**
     * Runs on the IO dispatcher and passes the current note text, the database and the optional
     * sheet and tag to the view model. Nothing is saved until both ecgRecord and event are set.
     */
    fun saveTagsAndNotes(fragment: DialogFragment?, dialogTag: String? ) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO){
                ecgRecord?.let { ecgRec ->
                    event?.let { eve ->
                        tagsViewModel.saveTagsAndNotes(ecgRec, eve, currentNotes(),database,fragment,dialogTag)

                    }
                }
            }

        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // A query that is blank after trimming, for example "  ", falls through to the unfiltered
        // loader with an empty argument.
        return if (query != null && !query!!.isEmpty()) {
            RoomCursorLoader(applicationContext, "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS", query)
        } else {
            RoomCursorLoader(applicationContext, "ECG_RECORDS_WITH_ORDERS", "")
        }
    }


    public override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * Destroying the loader stops further onLoadFinished calls while the screen is paused.
     */
    override fun onPause() {
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.destroyLoader(0)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only until the event has loaded, so a return does not overwrite unsaved notes.
        if (event == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this)
        }
    }

    /**
     * A changed note marks the model dirty, so a note edit alone is enough to trigger the dialog.
     * For example, with original "abc", field "abc" and no tag edits, it logs noteSelected=false
     * and noteAdded=true, then finishes.
     */
    fun closeScreen() {
        lifecycleScope.launch {
            if (originalNote != currentNotes() ){
                tagsViewModel.dirty = true
            }
            if(tagsViewModel.dirty){
                showSaveDialog(null)
            } else {
                val mixPanelNoteSelected =       (originalNote != currentNotes()) && (currentNotes().isNotBlank())
                val mixPanelNoteAdded =  currentNotes().isNotBlank()

                val mixPanelEkgTag=  ecgRecord?.let {
                    getString(DeterminationMapper.getRecordAnalysisTag(it)) } ?: ""
                tagsViewModel.postMixPanelEkgTagsAndNotesEvent(mixPanelNoteSelected, mixPanelNoteAdded, mixPanelEkgTag)
                finish()
            }
        }

    }

    /**
     * The sheet passes itself, so a positive answer dismisses the sheet instead of closing the
     * screen.
     */
    override fun onSaveRequested(fragment: AddEditTagsBottomSheetDialog) = showSaveDialog(fragment)

    /**
     * Positive resets the view model and requests a tag reload, then either dismisses the sheet or
     * logs analytics and finishes. Negative, neutral and back in the dialog run no code here.
     */
    fun showSaveDialog(sheet:AddEditTagsBottomSheetDialog?) {
        val dialog = AlertDialogFragment(
            this,
            null,
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(StringResources.invalidCodeTitle),
            getString(StringResources.invalidCodeMessage),
            0,
            AlertIconStyle.iconColor,
            ColorResources.dialogPrimaryColor,
            AlertIconStyle.iconStyle,
            ColorResources.dialogSecondaryColor,
            getString(StringResources.invalidCodePositive),
            getString(StringResources.invalidCodeNegative),
            null,
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    lifecycleScope.launch{
                        tagsViewModel.reset()
                        tagsViewModel.loading.postValue(true)
                        if(sheet!=null){
                            sheet.dismiss()
                        } else {

                            val mixPanelNoteSelected =       (originalNote != currentNotes()) && (currentNotes().isNotBlank())
                            val mixPanelNoteAdded =  currentNotes().isNotBlank()

                            val mixPanelEkgTag=  ecgRecord?.let {
                                getString(DeterminationMapper.getRecordAnalysisTag(it)) } ?: ""
                            tagsViewModel.postMixPanelEkgTagsAndNotesEvent(mixPanelNoteSelected, mixPanelNoteAdded, mixPanelEkgTag)

                            finish()
                        }
                    }
                }

                override fun onNegative(view: View) {
                  //ignore
                }

                override fun onNeutral(view: View) {

                }


                override fun onBackPressed() {
                   //ignore
                }
            })
        dialog.show(supportFragmentManager, "InvalidCodeDialog")

    }

    /**
     * Scans the rows until one matches by row id or UUID, leaving the cursor on that row for
     * readFromCursor.
     */
    public override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        Logger2.d("onLoadFinished: Searching for Row ID %d and UUID %s", recordRowId, ekgUuid)
        if (data == null) {
            Logger2.w("updateView(): Cursor was unexpectedly null.")
        } else {
            // Determine whether the record is present in the new set; if so, invalidate the options menu.

            Logger2.d("onLoadFinished: Cursor count %d", data.count)

            // The row id is checked before the UUID on each row. With recordRowId -1 and ekgUuid
            // "ABC", a row whose uuid is "abc" matches on the second check.
            while (data.moveToNext()) {
                val readRowID = data.getLong(data.getColumnIndex("_id"))
                if (readRowID == recordRowId) {
                    Logger2.d("onLoadFinished: Found by Row ID %d", recordRowId)
                    invalidateOptionsMenu()
                    break
                }

                val readUuid = data.getString(data.getColumnIndexOrThrow("uuid"))
                if (readUuid != null && readUuid.equals(ekgUuid, ignoreCase = true)) {
                    Logger2.d("onLoadFinished: Found by UUID %s", ekgUuid)
                    invalidateOptionsMenu()
                    break
                }
            }

            // If no row matched, moveToNext has left the cursor after the last row, so this
            // returns without touching the record.
            if (data.count == 0 || data.isAfterLast || data.isBeforeFirst) {
                Logger2.w("onLoadFinished(): No ECG Record found")
                return
            }

            ecgRecord?.let { record ->
                record.readFromCursor(data)
                // The id and UUID are replaced with the values actually read, so the next load
                // searches for the same record.
                recordRowId = record.rowId
                ekgUuid = record.uuid
                Logger2.d("onLoadFinished(): Ecg Record found")
                invalidateOptionsMenu()
                // updateView leads to setResultView, which loads the event again and overwrites
                // the note field with the stored note.
                updateView(record)
            }

        }
    }
}
