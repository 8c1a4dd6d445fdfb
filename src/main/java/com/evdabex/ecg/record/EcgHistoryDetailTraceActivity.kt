/*
 * Shows one stored ECG record as a scrollable trace, with its analysis result and the switches for
 * the enhanced filter and inversion. onCreate reads the row id, UUID and optional query from the
 * intent and starts loader 0. onLoadFinished scans the cursor for the matching row, fills
 * ecgRecord from it and calls updateView, which hands the record to the strip and binds the footer
 * and toggles. Each toggle change saves the new setting and restarts loader 0, so the record is
 * read again and the whole view is rebuilt. The loader is destroyed in onPause and started again
 * in onResume, and the strip's thread pool is shut down in onDestroy.
 */
package com.evdabex.ecg.record

import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.DeterminationMapper
import analytics.ViewUtils2
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.evdabex.ai.AlgorithmDetermination
import app.attrs.DrawableIds
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.hilt.android.AndroidEntryPoint
import app.ui.binding2.MainScreenBinding
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import javax.inject.Inject
import database.loader.RoomCursorLoader
import logging.Logger2
import app.database.wrapper.AliveDaoFacade
import app.util2.ClickListener
import app.util2.DateTimeUtil

/**
 * Shows the ECG trace of a single record together with its analysis result
 * and the enhanced filter and inversion toggles.
 */
@AndroidEntryPoint
class EcgHistoryDetailTraceActivity : HiltInjectableActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Inflated in onCreate, so no view method may run before then.
     */
    private lateinit var binding: MainScreenBinding
    /**
     * Second match key in onLoadFinished, compared ignoring case and only on rows whose id differs
     * from rowId; it is replaced by the loaded record's uuid.
     */
    private var ekgUuid: String? = null
    /**
     * Trimmed in onCreate; a non-empty value makes onCreateLoader choose the filtered cursor.
     */
    private var query: String? = null
    /**
     * The same instance is passed to readFromCursor on every load, then rebound through
     * updateView.
     */
    private var ecgRecord: EcgRecord? = null
    /**
     * Must be assigned in onCreate before initBottomSheet attaches its callback and button
     * listener.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    @Inject
    lateinit var dbRepository: AliveDaoFacade
    /**
     * Receives the determination label from bindResultView.
     */
    private val viewModel: EcgHistoryDetailViewModel by viewModels()
    /**
     * -1 means no row id was supplied; the value comes from the intent extra, then from saved
     * state, then from each loaded record.
     */
    private var rowId = -1L

    /**
     * Returns early on a null record, so the strip, footer and toggles keep whatever they last
     * showed.
     */
    private fun updateView(record: EcgRecord?) {
        if (record == null) {
            Logger2.tree.warn("updateView(): Not ready")
            return
        }

        val algoDetermination = record.algorithmDetermination
        if (algoDetermination != null) {
            Logger2.tree.debug("updateView(): Finding %s", algoDetermination)
        }
        // Copied here because the toggle handlers persist their changes against rowId.
        rowId = record.rowId
        // The strip does its processing on the shared two-thread executor declared at the end of
        // the class.
        binding.ecgStrip.setRecord(record, executor)
        binding.ecgStrip.isHorizontalScrollBarEnabled = true
        this.bindResultView(record)
        this.updateToggleVisibility(record)

    }

    /**
     * Both sheet callbacks are empty, so only the header button below changes the sheet state and
     * its label.
     */
    private fun initBottomSheet() {
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Flips between the two states: expanded becomes collapsed and gets the collapsed text and
        // icon, and any other state becomes expanded.
        binding.headerInclude.btnSheetToggle.setOnClickListener { v ->
            var state = bottomSheetBehavior.state
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                state = BottomSheetBehavior.STATE_COLLAPSED
                binding.headerInclude.btnSheetToggle.text = getString(StringResources.bottom_sheet_collapsed)
                binding.headerInclude.btnSheetToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        ResourcesCompat.getDrawable(
                                resources,
                                DrawableIds.ic_bottom_sheet_collapsed
                                , null), null)

            } else {
                state = BottomSheetBehavior.STATE_EXPANDED
                binding.headerInclude.btnSheetToggle.text = getString(StringResources.bottom_sheet_expanded)
                binding.headerInclude.btnSheetToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        ResourcesCompat.getDrawable(
                                resources,
                                DrawableIds.ic_bottom_sheet_expanded
                                , null), null)
            }

            // The new state is applied after the label and icon are updated.
            bottomSheetBehavior.state = state

        }
    }

    /**
     * Runs on every load. It sets visibility, text and check state from the record first, then
     * attaches new listeners; on the first call no listener exists while isChecked is set. With a
     * null record only the divider rule at the end runs.
     */
    private fun updateToggleVisibility(EcgRecord: EcgRecord?) {
        if (null != EcgRecord) {
            if (EcgRecord.isHealthKit) {
                binding.headerInclude.layEnhance.visibility = View.GONE
            } else {
                binding.headerInclude.layEnhance.visibility = View.VISIBLE
                if (EcgRecord.isEnhancedFilter()) {
                    binding.headerInclude.tvEnhanceState.text = getString(StringResources.toggle_on)
                    binding.headerInclude.switchEnhance.isChecked = true
                } else {
                    binding.headerInclude.tvEnhanceState.text = getString(StringResources.toggle_off)
                    binding.headerInclude.switchEnhance.isChecked = false
                }
                binding.headerInclude.switchEnhance.setOnCheckedChangeListener { btn, isChecked ->
                    if (isChecked) {
                        binding.headerInclude.tvEnhanceState.text = getString(StringResources.toggle_on)
                    } else {
                        binding.headerInclude.tvEnhanceState.text = getString(StringResources.toggle_off)
                    }
                    // The new filter type comes from the record's current isEnhancedFilter()
                    // result, not from isChecked: an enhanced record gets 0, any other gets 1.
                    EcgRecord.filterType = if (EcgRecord.isEnhancedFilter()) 0 else 1

                    // The database write runs off the main thread. The loader restart is posted
                    // back to the UI thread after the write, so the reload reads the new filter
                    // status.
                    Thread {
                        dbRepository.updateFilterStatus(
                            EcgRecord.filterType,
                            1,
                            "1",
                            "0",
                            DateTimeUtil.nowUtc().millis,
                            rowId)
                        runOnUiThread { supportLoaderManager.restartLoader(0, null, this) }
                    }.start()

                    // Counts the toggle only if a timed "ECG Review" event exists; the safe call
                    // skips it otherwise.
                    AnalyticsTracker.getTimedEvent("ECG Review")
                        ?.incrementProperty("Toggled Filter", 1)
                }
            }

            // Records for which isTriangleSixDevice() is true get no inversion switch.
            if (EcgRecord.isTriangleSixDevice()) {
                binding.headerInclude.layInvert.visibility = View.GONE
            } else {
                binding.headerInclude.layInvert.visibility = View.VISIBLE
                if (EcgRecord.isInverted) {
                    binding.headerInclude.tvInvertState.text = getString(StringResources.toggle_on)
                    binding.headerInclude.switchInvert.isChecked = true
                } else {
                    binding.headerInclude.tvInvertState.text = getString(StringResources.toggle_off)
                    binding.headerInclude.switchInvert.isChecked = false
                }
                binding.headerInclude.switchInvert.setOnCheckedChangeListener { btn, isChecked ->
                    EcgRecord.inverted = !EcgRecord.inverted
                    if (isChecked) {
                        binding.headerInclude.tvInvertState.text = getString(StringResources.toggle_on)
                    } else {
                        binding.headerInclude.tvInvertState.text = getString(StringResources.toggle_off)
                    }
                    // Saved by rowId, then the loader is restarted at once on this thread, so the
                    // trace is redrawn with the new orientation.
                    AppUtils.saveInversion(rowId, EcgRecord.isInverted, this)
                    supportLoaderManager.restartLoader(0, null, this)
                    AnalyticsTracker.getTimedEvent("ECG Review")
                        ?.incrementProperty("Toggled Inversion", 1)
                }
            }
        }

        // The divider shows only when both toggle groups are visible. For example, a HealthKit
        // record hides the filter group, so the divider is hidden.
        if (binding.headerInclude.layEnhance.visibility == View.VISIBLE &&
            binding.headerInclude.layInvert.visibility == View.VISIBLE) {
            binding.headerInclude.toggleDivider.visibility = View.VISIBLE
        } else {
            binding.headerInclude.toggleDivider.visibility = View.GONE
        }
    }


    /**
     * Opened for results with no detailed screen; no extras are passed.
     */
    private fun startDeterminationActivity() {
        val intent = Intent(this,DeterminationActivity::class.java)
        startActivity(intent)
    }

    /**
     * Fills the footer. Badges and the determination row are handled only when the record names an
     * algorithm.
     */
    private fun bindResultView(record: EcgRecord?) {
        if (record == null) {
            Logger2.tree.warn("setResultView(): Still waiting on saved record")
            return
        }

        binding.footerInclude.tvDetermination.setText(DeterminationMapper.getRecordAnalysisTag(record))
        binding.footerInclude.viewDeterminationColor.setBackgroundResource(DeterminationMapper.getRecordAnalysisColor(record))
        val hrText = getString(StringResources.heart_rate_format, AppUtils.formatHeartRate(
            record.heartRate))
        binding.footerInclude.tvHeartRate.text = hrText

        val algorithm = record.algorithm
        if (algorithm != null) {
            // Exact, case-sensitive match. The badge bindings are nullable, so the safe calls skip
            // layouts that lack them.
            if ("KAIv2" == algorithm) {
                binding.footerInclude.layAlgorithmBadge?.visibility = View.VISIBLE
                binding.footerInclude.kaiV2Badge?.visibility = View.VISIBLE
            } else {
                if (record.isHealthKit) {
                    binding.footerInclude.layAlgorithmBadge?.visibility = View.VISIBLE
                    binding.footerInclude.healthKitBadge?.visibility = View.VISIBLE

                } else {
                    binding.footerInclude.layAlgorithmBadge?.visibility = View.GONE
                    binding.footerInclude.kaiV2Badge?.visibility = View.GONE
                    binding.footerInclude.healthKitBadge?.visibility = View.GONE
                }
            }
            // If the determination is null, the row keeps its current visibility and
            // detailsScreenIndex keeps its last value.
            val determination = record.algorithmDetermination
            if (determination != null) {
                if (record.isHealthKit) {
                    binding.footerInclude.layDetermination.visibility = View.GONE
                } else {
                    binding.footerInclude.layDetermination.visibility = View.VISIBLE
                    viewModel.setDeterminationLabel(determination, algorithm)
                    // Stored here and read later, when the determination row is clicked.
                    detailsScreenIndex = EcgUtils.getDetailsIndex(determination, algorithm)
                }
            }
        }

        // Attached even when the row is hidden or no algorithm is set. NO_ANALYSIS and SHORT go to
        // the generic determination screen; every other value opens the details screen at
        // detailsScreenIndex.
        binding.footerInclude.layDetermination.setOnClickListener(
            object : ClickListener() {
                override fun doClick(v: View) {
                    val algoDetermination = record.algorithmDetermination

                    if (algoDetermination == AlgorithmDetermination.NO_ANALYSIS
                        || algoDetermination == AlgorithmDetermination.SHORT) {
                        startDeterminationActivity()
                    } else {
                        startDeterminationDetails()
                    }
                }
            })
    }

    // depending on algorithm result, use this to select which screen to open
    private var detailsScreenIndex = DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal

    /**
     * The screen index travels as the int extra "details_screen_index".
     */
    private fun startDeterminationDetails() {
        val intent = Intent(
            this,
            DeterminationDetailsActivity::class.java)
        intent.putExtra("details_screen_index", detailsScreenIndex)
        // detailsScreenIndex should hold the index of the DeterminationType enum
        startActivity(intent)
    }

    /**
     * Redraws the strip after a configuration change and gives it the current record again, but
     * only if that record has a uuid.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.ecgStrip.refresh()
        ecgRecord?.let { rec ->
            if (null != rec.uuid) {
                binding.ecgStrip.setRecord(rec, executor)
            }
        }
    }

    /**
     * The steps run in order: views, sheet behavior, intent extras, saved state, loader, then the
     * blank record and sheet setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainScreenBinding.inflate(layoutInflater)
        this.setContentView(binding.root)
        ViewUtils2.applyWindowInsets(binding.root)

        bottomSheetBehavior =
            BottomSheetBehavior.from(binding.headerInclude.bottomSheet)

        // Defaults to -1 when the launching intent has no "rowid" extra.
        rowId = intent.getLongExtra("rowid", -1)


        ekgUuid = intent.getStringExtra("ekg_uuid")
        query = intent.getStringExtra("query")
        binding.footerInclude.btnClose.setOnClickListener { finish() }
        binding.footerInclude.btnBack.setOnClickListener{finish()}
        // Trimmed before initLoader, because onCreateLoader reads query.
        if (query != null) query = query?.trim()
        // A row id in saved state replaces the one from the intent.
        if (savedInstanceState != null) rowId = savedInstanceState.getLong("rowid", rowId)
        LoaderManager.getInstance(this).initLoader(0, null, this)
        // Starts as a blank record so onLoadFinished has an instance to fill; updateView is
        // reached only after a matching row is read.
        ecgRecord = EcgRecord()
        initBottomSheet()
    }

    /**
     * A null or empty query loads the unfiltered source with an empty argument; otherwise the
     * query goes to the filtered source.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return if (!query.isNullOrEmpty())
            RoomCursorLoader(applicationContext, "ECG_RECORDS_WITH_ORDERS_WITH_FILTERS",
                query)
        else
            RoomCursorLoader(applicationContext, "ECG_RECORDS_WITH_ORDERS", "")
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Destroying loader 0 here and starting it again in onResume means each return to the screen
     * reads the record afresh.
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
     * Row id is checked before UUID on each row, and break leaves the cursor on the first match.
     * For example, with three rows, rowId -1 and a UUID matching the second row, the loop stops
     * there and readFromCursor reads that row.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        Logger2.tree.debug("onLoadFinished: Searching for Row ID %d and UUID %s", rowId,
                ekgUuid)
        if (data != null) {
            Logger2.tree.debug("onLoadFinished: Cursor count %d", data.getCount())
            while (data.moveToNext()) {
                val newId = data.getLong(data.getColumnIndex("_id"))
                if (newId == rowId) {
                    Logger2.tree.debug("onLoadFinished: Found by Row ID %d", rowId)
                    invalidateOptionsMenu()
                    break
                } else {
                    val uuid = data.getString(data.getColumnIndexOrThrow("uuid"))
                    if (uuid != null && uuid.equals(ekgUuid, ignoreCase = true)) {
                        Logger2.tree.debug("onLoadFinished: Found by UUID %s", ekgUuid)
                        invalidateOptionsMenu()
                        break
                    }
                }
            }

            // With no match the loop runs off the end, so isAfterLast is true; an empty cursor
            // never moves, so the count check covers it.
            if (data.getCount() == 0 || data.isAfterLast || data.isBeforeFirst) {
                Logger2.tree.warn("onLoadFinished(): No ECG Record found")
            } else if (ecgRecord != null) {
                ecgRecord!!.readFromCursor(data)
                // Taking the id and uuid from the loaded row makes every reload after a toggle
                // match by row id.
                rowId = ecgRecord!!.rowId
                ekgUuid = ecgRecord!!.uuid
                Logger2.tree.debug("onLoadFinished(): Ecg Record found")
                invalidateOptionsMenu()
                // If the record has been parsed, update the UI.
                updateView(ecgRecord)
            }
        } else {

            // A null cursor leaves the screen unchanged.
            Logger2.tree.warn("updateView(): Cursor was unexpectedly null.")
        }
    }

    /**
     * The executor is declared as Executor, so it is cast to ExecutorService to shut the pool
     * down.
     */
    override fun onDestroy() {
        (executor as? ExecutorService)?.shutdown()
        super.onDestroy()
    }

    // Worker threads handed to the ECG strip for processing the record.
    private val executor: Executor = Executors.newFixedThreadPool(2, object : ThreadFactory {
        // The pool has two threads, which are named EcgProcessor-1 and EcgProcessor-2 as they are
        // created.
        private var threadCount = 0
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "EcgProcessor-" + ++threadCount)
        }
    })

}
