/*
 * Runs the EKG recording flow inside a nav host. On a fresh start it navigates to the
 * start-recording destination with a configuration built by SymptomCheckViewModel. Each
 * destination change sets the screen orientation and attaches or drops an EcgMonitorController.
 * When an ECG arrives through the listener, it is stored, handed to the sync API for upload, and
 * the flow advances. The public id from a successful upload is posted to EcgMonitorViewModel's
 * LiveData, and onCreate forwards it to SymptomCheckViewModel. The back key is ignored.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.api.EvdaBexEcg
import com.evdabex.api.LeadConfiguration
import com.evdabex.ecg.record.EcgMonitorController
import com.evdabex.ecg.record.EcgMonitorViewModel
import com.evdabex.ecg.record.PermissionType
import com.evdabex.ecg.record.RecordEkgConfig
import com.evdabex.ecg.record.RecordEventListener
import logging.Logger2
import migration.BaseDevice
import migration.ClickAction
import repository.AliveAppComponent

class EKGRecordActivity : AppCompatActivity() {

    private lateinit var binding: AliveAppComponent
    /**
     * Non-null only while the recording destination is shown: created and attached on entering it,
     * detached and cleared on leaving.
     */
    private  var ecgRecorder: EcgMonitorController? = null
    private lateinit var ekgRecordViewModel: SymptomCheckViewModel
    private var navController : NavController?= null
    /**
     * Of these events, only saved, ECG received, snapshot and title change do anything; the rest
     * have empty bodies.
     */
    private val callback = object : RecordEventListener {
        override fun onRecordSaved() {
            // Finishing hands back whatever result was last set, such as RESULT_OK from
            // RecordingCompleteFragment.onStart, or RESULT_CANCELED if none was set.
            finish()
        }

        override fun onDeviceNameChanged(name: String?) {

        }

        override fun onEcgReceived(savedEcg: EvdaBexEcg) {
            Logger2.info("onRecordCompleted: saved ECG $savedEcg")
            ekgRecordViewModel.setEkg(savedEcg)
            // The recording goes to the kit's server; its public id comes back through the
            // monitor's publicIdLiveData, observed in onCreate.
            val monitor = ViewModelProvider(this@EKGRecordActivity).get(EcgMonitorViewModel::class.java)
            // On failure only a warning is logged and no public id is posted; the navigation below
            // runs in either case.
            RecordEkgConfig.getInstance().syncApi.uploadPendingEkg(monitor.recordResult, monitor.evaluationResult,
                { monitor.publicIdLiveData.value = it }) { Logger2.warn(it, "The recording was not uploaded") }
            navController?.navigate(BaseDevice.actionNext)
        }

        override fun onRetry() {

        }
        override fun onCaptureStarted() {
        }
        override fun onCaptureStopped() {

        }

        override fun onLeadConfigChanged(config: LeadConfiguration?) {
        }

        override fun onSnapshot(permnRcrdng: PermissionType) {
            Logger2.warn("Error with recording. Fragment will try to fix... %s", permnRcrdng)
        }

        override fun onTitleChanged(title: String?) {
            Logger2.debug("Connected to device with ID %s", title)
        }
    }

    /**
     * Because super is not called, the system back key cannot leave the recording flow.
     */
    override fun onBackPressed() {
        // noop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AliveAppComponent.inflate(layoutInflater)
        setContentView(binding.root)

        ekgRecordViewModel = ViewModelProvider(this).get(SymptomCheckViewModel::class.java)

        val fragment = supportFragmentManager.findFragmentById(BaseDevice.navHostFragment) as NavHostFragment
        navController = fragment.navController
        // The start destination reads the configuration under the "recording_configuration" key.
        val args = bundleOf(
                "recording_configuration" to ekgRecordViewModel.createRecordingConfiguration()
        )
        // After recreation the NavController restores its own back stack, so navigating again
        // would push a second start destination.
        if (savedInstanceState == null) {
            navController?.let {
                it.navigate(ClickAction.startRecording, args)
            }
        }


        // If a destination is already current, adding the listener also reports it, so after
        // recreation the controller is reattached on the recording screen.
        navController?.addOnDestinationChangedListener { _, destination: NavDestination, _: Bundle? ->
            applyDestinationOrientation(destination)
        }

        ViewModelProvider(this).get(EcgMonitorViewModel::class.java).publicIdLiveData.observe(this) {
            Logger2.debug("Got EKG Public ID: %s", it)
            ekgRecordViewModel.setEkgPublicId(it)
        }

        // All three options trigger the same action, and any other value is ignored.
        ekgRecordViewModel.getCountLiveData().observe(this) {
            when (it) {
                BaseDevice.doneOption -> { navController?.navigate(BaseDevice.actionNext) }
                BaseDevice.skipOption -> { navController?.navigate(BaseDevice.actionNext) }
                BaseDevice.sendOption -> { navController?.navigate(BaseDevice.actionNext) }
            }
        }

        ekgRecordViewModel.getDevicePlanStatus().observe(this) {
           Logger2.debug("deviceLocked.observed :%s TODO show no network dialog", it.name )
        }
        ekgRecordViewModel.updateDevicePlan()
    }
    /**
     * The recording screen may rotate freely and gets a new controller bound to this activity with
     * the callback attached; every other destination is locked to portrait and releases the
     * controller.
     */
    private fun applyDestinationOrientation(destination: NavDestination) {
        if (destination.id == BaseDevice.recordingDestination) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            ecgRecorder = EcgMonitorController(this, this).also {
                it.attach(callback)
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ecgRecorder?.detach()
            ecgRecorder = null
        }
    }

}
