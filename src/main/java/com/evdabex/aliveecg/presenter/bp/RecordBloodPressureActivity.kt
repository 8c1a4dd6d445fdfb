/*
 * Hosts the blood pressure recording flow in a single fragment container, driven either by an
 * intent extra or by the view model. With a bp uuid extra it shows BloodPressureEntryFragment for
 * that entry. Otherwise it follows the view model's navigation steps, which add the method
 * fragment, add manual entry, or hand off to a device screen. Fragment callbacks come back here to
 * swap fragments, move on to device transfer or pairing, or open history after a save. One
 * progress dialog at most is shown while loading, and it is dismissed before each new UI state and
 * on destroy.
 */
package com.evdabex.aliveecg.presenter.bp

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentTransaction
import com.evdabex.telekardia.utils.AppUtils
import analytics.AnalyticsTracker
import analytics.LoadState
import analytics.Resource
import app.ui.binding2.FragmentContainerBinding
import com.evdabex.aliveecg.AttrIds
import com.evdabex.aliveecg.BloodPressureEntryFragment
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.ui.bp.IxdadexBpDevicePairingActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import timber.log.Timber
import org.joda.time.DateTime

class RecordBloodPressureActivity : RecordBloodPressureBaseActivity(), BloodPressureEntryFragment.Callback {
    private lateinit var binding: FragmentContainerBinding
    private val viewModel: RecordingBPViewModel by viewModels()
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handleEdgeToEdgeContent(binding.root)

        viewModel.saveCompleteState.observe(this) {
            checkDailyTaskInDb(it)
        }

        AnalyticsTracker.trackEvent("Transfer Blood Pressure Screen Viewed")
        applySelectedDate()

        // Only the uuid is passed on here, unlike the entry fragment built in updateUi, which
        // receives all of the intent extras.
        if (intent.hasExtra("intent_key_bp_uuid")) {
             val fragBloodPressure = BloodPressureEntryFragment().apply {
                arguments = Bundle().apply {
                    putString("intent_key_bp_uuid", intent.getStringExtra("intent_key_bp_uuid"))
                }
            }

            // On recreation the fragment manager restores this fragment, so it is added only on
            // first creation.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragBloodPressure)
                    .commit()
            }
        } else {
            // Read before observing, because a new observer is handed the current value again; the
            // identity check still lets any newer value through.
            val redelivered = if (savedInstanceState != null) viewModel.navigationState.value else null
            viewModel.navigationState.observe(this) {
                // A step already shown before recreation comes back with its fragment, so it is not added again.
                if (redelivered == null || it !== redelivered || it.status != LoadState.SUCCESS) updateUi(it)
            }
            // The view model survives recreation, so recording starts only once.
            if (savedInstanceState == null) viewModel.startRecording()
        }
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        applySelectedDate()
    }

    /**
     * Runs on create and on every resume. Without a SELECTED_DATE extra the date falls back to the
     * current time, so it moves forward on each resume.
     */
    private fun applySelectedDate() {
        if (!intent.hasExtra("intent_key_bp_uuid")) {
            viewModel.setSelectedDate(
                DateTime(
                    intent.getLongExtra(
                        "SELECTED_DATE",
                        DateTime.now().millis
                    )
                )
            )
        }
    }

    private fun updateUi(it: Resource<RecordingBPViewModel.RecordingStep>) {
        // Dismissing first ensures that a LOADING value followed by SUCCESS or ERROR leaves no
        // dialog behind.
        dismissProgressDialog()
        when (it.status) {
            LoadState.SUCCESS -> {
                when (it.data) {
                    // A null step is handled the same way as the method choice.
                    null, RecordingBPViewModel.RecordingStep.FragmentBpRecordingMethod -> {
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, BpRecordingMethodFragment())
                            .commit()
                    }

                    RecordingBPViewModel.RecordingStep.FragmentEnterBloodPressure -> {
                        val fragment = BloodPressureEntryFragment().apply {
                            // The fragment gets all of the activity's intent extras as its
                            // arguments.
                            arguments = intent.extras
                        }
                        supportFragmentManager.beginTransaction()
                            .add(R.id.fragmentContainer, fragment)
                            .commit()
                    }

                    RecordingBPViewModel.RecordingStep.FragmentBpIxdadexTransfer -> {
                        // This leaves the activity, because navigateToNextScreen finishes it.
                        navigateToNextScreen()
                    }

                    else -> {
                        /* no-op*/

                    }
                }
            }

            LoadState.ERROR -> Timber.e("Error in updating UI")

            LoadState.LOADING -> {
                showProgress(StringResources.loadingMessage)
            }

            else -> {
                /* no-op*/
            }
        }
    }

    override fun disconnectDevice() {
        navigateToNextScreen()
    }

    override fun connectDevice() {
        // Runs the interface's default connectDevice before leaving for the device screen.
        super<BloodPressureEntryFragment.Callback>.connectDevice()
        navigateToNextScreen()
    }

    override fun onIxdadexDeviceSelected(pairedDevice: IxdadexDeviceEntry) {
        // Pops the top back-stack entry, such as the manual entry added by onMeasurementCancelled.
        // The transfer fragment then replaces the container without adding a back-stack entry.
        supportFragmentManager.popBackStack(null, 0)

        with(supportFragmentManager.beginTransaction()) {
            applyTransitionAnimation()
            replace(R.id.fragmentContainer, BpTransferFragment())
        }.commit()
    }

    override fun onEntriesSaved(entryUuids: List<String>) {
        // Finishing here keeps the back button from returning to the recording flow once history
        // opens.
        startActivity(Intent(this, BpHistoryActivity::class.java))
        finish()
    }

    override fun onMeasurementCancelled() {
        val enterBpFragment = BloodPressureEntryFragment().apply {
            arguments = intent.extras
        }
        // Added to the back stack, so back goes back to ask mode.
        supportFragmentManager.beginTransaction().apply {
            applyTransitionAnimation()
            replace(R.id.fragmentContainer, enterBpFragment, "Enter BP Manually")
            addToBackStack("Enter BP Manually")
        }.commit()
    }

    private fun FragmentTransaction.applyTransitionAnimation() {
        // Uses a fade for both the forward and the pop transitions.
        setCustomAnimations(
            AttrIds.fadeInId, AttrIds.fadeOutId,
            AttrIds.fadeInId, AttrIds.fadeOutId
        )
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    }

    private fun navigateToNextScreen() {
        // With at least one visible paired device the readings are transferred; otherwise the user
        // is sent to pair one first. Both paths forward CHECK_DAILY_TASK, which is null when the
        // extra is absent.
        val activity = if (IxdadexDeviceManager.getInstance().visiblePairedDevices.isNotEmpty()) {
            Intent(this, TransferBpRecordingsActivity::class.java).apply {
                putExtra(
                    "CHECK_DAILY_TASK",
                    intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK")
                )
            }
        } else {
            Intent(this, IxdadexBpDevicePairingActivity::class.java).apply {
                putExtra(
                    "CHECK_DAILY_TASK",
                    intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK")
                )
            }
        }
        startActivity(activity)
        finish()
    }

    private fun showProgress(
        @StringRes resource: Int
    ) {
        // Any earlier dialog is closed first, so only one is held, and the user can cancel it.
        dismissProgressDialog()
        progressDialog = AppUtils.showProgressDialog(this@RecordBloodPressureActivity, resource)
        progressDialog?.setCancelable(true)
    }

    private fun dismissProgressDialog() {
        // This is called from updateUi, showProgress and onDestroy, so no dialog outlives the
        // activity.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }
}
