/*
 * Runs a multi-screen sound-recording flow inside a navigation host. On creation it asks the
 * config view model for the supported screens. Each list the flow emits sets the current screen
 * and the screen list in RecordSoundViewModel, then builds the nav graph starting at that screen.
 * RecordSoundViewModel holds the shared state: current screen, screen list, recorded file names,
 * recording UUID and the startFromFirstScreen flag. When the activity stops with recordings
 * incomplete, it deletes them, resets to the first screen and sets the flag, so onResume pops back
 * to that screen.
 */
package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import app.ui.binding2.IncludeContainerBinding
import app.attrs.DrawableIds
import com.evdabex.aliveecg.NavigationResources
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.util2.ClickListener
import logging.Logger2
import androidx.navigation.Navigation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RecordSoundActivity : Hilt_RecordSoundActivity() {

    lateinit var binding: IncludeContainerBinding

    /**
     * Stays null until initNavGraph runs, so calls made through it before then do nothing.
     */
    private var navController: NavController? = null

    internal val stethIOConfigViewModel: StethConfigViewModel by viewModels()

    private val recordSoundViewModel: RecordSoundViewModel by viewModels()

    private val stethIoUtil by lazy { StethIoUtil() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IncludeContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        initHeader()
        initObserver()
        // The result comes back through the flow collected in initObserver, which is already
        // running by this call.
        stethIOConfigViewModel.getSupportedScreens()

    }

    override fun onResume() {
        super.onResume()
        // Set only by checkForIncompleteRecordedFiles; the current screen was reset to the first
        // listed screen there.
        if (recordSoundViewModel.startFromFirstScreen) {
            recordSoundViewModel.currentScreenUiModel?.let {  screenWithOrder ->
                navController?.popBackStack(recordSoundViewModel.getDestinationIdOfScreen(screenWithOrder.currentScreen), false)
            }
            // Cleared so that later resumes do not pop the back stack again.
            recordSoundViewModel.startFromFirstScreen = false
        }

    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when the app goes to the background, so leaving partway
        // through discards the partial recordings.
        checkForIncompleteRecordedFiles()
    }

    private fun checkForIncompleteRecordedFiles() {
        try {
            // Without a known screen list, four recordings are expected
            val totalScreenSize = recordSoundViewModel.supportedScreenUiModelList?.size ?: 4
            // Duplicate names count once, so with 4 screens and names [a, b, b] the set size is 2,
            // which differs from 4, and the recording is reset.
            if (recordSoundViewModel.recordingFileNameList.toSet().size != totalScreenSize) {
                // A null list passes null here, while an empty list makes get(0) throw, and the
                // catch below then skips the deletion.
                recordSoundViewModel.updateCurrentScreenWithOrderUiModel(recordSoundViewModel.supportedScreenUiModelList?.get(0))
                StethIoUtil.deleteAllFilesForRecording(recordSoundViewModel.recordingUUID)
                recordSoundViewModel.recordingFileNameList.clear()
                recordSoundViewModel.startFromFirstScreen = true

            }
        } catch (e: Exception) {
            // Failures are only logged, and steps after the failing one are not run.
            Logger2.d("Exception in deleting incomplete recording files $e")
        }
    }

    private fun initHeader() {
        binding.includedBinding.run {
            headerImage.setImageResource(DrawableIds.recordSoundHeaderIcon)
            headerTitle.text = getString(StringResources.recordSoundHeaderTitle)
            backButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    onCloseClicked()
                }
            })
        }
    }

    private fun initNavGraph(startDestinationId: Int) {
        Logger2.log("Current id $startDestinationId")
        val navHost = Navigation.findNavController(this, ViewIds.navHostFragment)
        val inflater = navHost.navInflater
        val graph = inflater.inflate(NavigationResources.recordSoundNavGraph)
        // Setting the start before assigning the graph makes the flow open at the current screen
        // instead of the graph's default.
        graph.setStartDestination(startDestinationId)
        navHost.graph = graph
        navController = navHost
        // This listener only ever hides the header and never shows it again.
        navHost.addOnDestinationChangedListener { navController, navDestination, bundle ->
            if (navDestination.id == ViewIds.headerHiddenDestination) {
                binding.includedBinding.root.visibility = View.GONE
            }
        }
    }

    private fun initObserver() {
        lifecycleScope.launch {
            // CREATED keeps collection going while the activity is stopped; collectLatest cancels
            // unfinished handling when a newer list arrives.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                stethIOConfigViewModel.getSupportedScreenWithOrderList().collectLatest {
                    onSupportedScreenUpdated(it.filterNotNull())
                }
            }
        }

    }

    private fun isAnyRecordingScreenOpened(): Boolean {
        // Returns false when there is no controller or destination yet.
        return navController?.currentDestination?.id?.let { currentDestinationId ->
            recordSoundViewModel.recordingScreensId().any { it == currentDestinationId }
        } ?: false
    }

    private fun onCloseClicked() {
        // Closes without a dialog only when no recording screen is showing and the current screen
        // number is 1.
        if (isAnyRecordingScreenOpened().not() && recordSoundViewModel.currentScreenUiModel?.currentScreenNo == 1) {
            finish()
        } else {
            recordSoundViewModel.updateCloseButtonDialogStatus(RecordSoundViewModel.DialogStatus.VISIBLE)
            showCloseFlowWarningDialog()
        }

    }


    /**
     * Update meta data
     * Navigate accordingly
     * */

    internal fun onSupportedScreenUpdated(screenWithOrderList: List<ScreenWithOrderUiModel>) {
        // An empty list changes nothing, and the earlier screen, list and graph stay in place.
        if (screenWithOrderList.isEmpty()) return
        Logger2.log("Screen list $screenWithOrderList")

        val currentScreen = screenWithOrderList[0]
        Logger2.log("Current screen $currentScreen")
        recordSoundViewModel.updateCurrentScreenWithOrderUiModel(currentScreen)
        recordSoundViewModel.updateSupportedScreenUiModelList(screenWithOrderList)
        // Each emission inflates a new graph, which replaces any existing back stack.
        initNavGraph(recordSoundViewModel.getDestinationIdOfScreen(currentScreen.currentScreen))
    }

    private fun showCloseFlowWarningDialog() {
        // Confirming checks for incomplete files and then finishes, while dismissing only records
        // the dialog status.
        stethIoUtil.showCloseFlowWarningDialog(this, {
            checkForIncompleteRecordedFiles()
            finish()
        }, {
            recordSoundViewModel.updateCloseButtonDialogStatus(RecordSoundViewModel.DialogStatus.DISMISSED)
        })
    }

}
