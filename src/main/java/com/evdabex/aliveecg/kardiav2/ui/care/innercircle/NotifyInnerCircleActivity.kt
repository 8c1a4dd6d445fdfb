/*
 * Runs a two-step flow inside a navigation host: choosing caregivers, then confirming and sending
 * a recording report. Intent extras seed a SendReportViewModel, and its LiveData values drive the
 * no-caregivers view, the button states and the activity result. On the caregiver step, the
 * primary button asks the view model to request the report and check for caregivers. A true
 * hasCaregivers value then moves the flow to the confirm step. On the confirm step, the button
 * uploads the ECG record on a new thread and then calls sendRecordings, and the sent flag ends the
 * screen through setReportSentResult. A destination listener, attached in onStart and removed in
 * onStop, sets the headers, buttons and progress for each step.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import app.data.RecordingRepository
import app.dialog2.ActionDialogFragment2
import app.dialog2.ProgressDialog2
import app.ui.binding2.RelativeLayoutBinding
import app.util2.DateTimeUtil
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel
import com.evdabex.sync.AliveSyncAdapter
import com.google.gson.JsonObject
import logging.Logger2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class NotifyInnerCircleActivity : BaseActivity() {

    /**
     * Stays null when the nav host fragment is not found; every navigation call uses ?. and then
     * does nothing.
     */
    private var navController: NavController? = null
    private var viewModel: SendReportViewModel? = null
    private lateinit var binding: RelativeLayoutBinding

    /**
     * Set from the "ekg" extra in onCreate; the non-null cast throws when that extra is missing or
     * has another type.
     */
    private lateinit var ecgRecord: EcgRecord

    /**
     * Kept as a field so that onStop removes the same instance that onStart added.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller: NavController, destination: NavDestination, arguments: Bundle? ->
        onDestinationChanged(this, controller, destination, arguments)
    }

    private fun dismissProgressDialog() {
        ProgressDialog2.dismiss(supportFragmentManager, "ProgressDialog")
    }

    /**
     * Always returns RESULT_OK; the outcome travels only in the IS_REPORTING_SENT_FLAG boolean,
     * and the screen finishes in both cases.
     */
    private fun setReportSentResult(recordingsSent: Boolean) {
        val resultIntent = Intent()
        val extras = Bundle()
        extras.putBoolean("IS_REPORTING_SENT_FLAG", recordingsSent)
        resultIntent.putExtras(extras)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun updateFormValidity(hasCaregivers: Boolean) {
        // The no-caregivers view shows only when the flag is false, and navigation to confirmation
        // happens only when it is true on the caregiver step (a re-created screen gets the kept
        // value again on the confirm step too).
        binding.root.findViewById<View>(ResourceIds.noCaregiversView).visibility = if (hasCaregivers) View.GONE else View.VISIBLE
        // Asks the parent to lay out again so the changed visibility is measured.
        binding.root.findViewById<View>(ResourceIds.noCaregiversView).parent.requestLayout()

        if (hasCaregivers && navController?.currentDestination?.id == ResourceIds.selectCaregiversFragment) {
            navigateToConfirmation()
        }
    }

    fun navigateToConfirmation() {
        navController?.navigate(ResourceIds.actionToConfirmSend)
    }

    /**
     * Index 0 is the caregiver step (Cancel disabled, Next) and 1 is the confirm step (Back
     * enabled, Send); any other index hides both buttons. isValid sets only the primary button's
     * enabled state and colour, so (1, true) gives an enabled Send.
     */
    fun updateButtonState(fragmentIndex: Int, isValid: Boolean) {

        if (isValid) {
            binding.innerBinding.primaryButton.isEnabled = true
            binding.innerBinding.primaryButton.setTextColor(getColor(StringIds.buttonEnabled))
        } else {
            binding.innerBinding.primaryButton.isEnabled = false
            binding.innerBinding.primaryButton.setTextColor(getColor(StringIds.buttonDisabled))
        }

        when (fragmentIndex) {
            0 -> {
                binding.innerBinding.secondaryButton.isEnabled = false
                binding.innerBinding.secondaryButton.setTextColor(getColor(StringIds.buttonDisabled))
                binding.innerBinding.secondaryButton.setText(StringResources.cancel)
                binding.innerBinding.primaryButton.setText(StringResources.next)
            }

            1 -> {
                binding.innerBinding.secondaryButton.isEnabled = true
                binding.innerBinding.secondaryButton.setText(StringResources.back)
                binding.innerBinding.secondaryButton.setTextColor(getColor(StringIds.buttonBack))
                binding.innerBinding.primaryButton.setText(StringResources.send)

            }

            else -> {
                binding.innerBinding.secondaryButton.visibility = View.GONE
                binding.innerBinding.primaryButton.visibility = View.GONE
            }
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        binding = RelativeLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        handleEdgeToEdgeContent(binding.root)

        // Clears any icons and padding on the primary button so that only its text shows.
        binding.innerBinding.primaryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        binding.innerBinding.primaryButton.setPadding(0, 0, 0, 0)

        val navHostFragment = supportFragmentManager.findFragmentById(ResourceIds.navHostFragment) as NavHostFragment?
        navController = navHostFragment?.navController

        binding.innerBinding.secondaryButton.setOnClickListener {
            navigateToDestination(this, it)
        }
        binding.innerBinding.primaryButton.setOnClickListener {
            onSendClick(this, it)
        }

        viewModel = ViewModelProvider(this).get(SendReportViewModel::class.java)


        // Missing string extras come back as null; missing number extras fall back to -1 and -1L.
        val ekgId = intent.getStringExtra("ekg_uuid")
        val reportHR = intent.getStringExtra("determination_text")
        val ecgRecordIntent = intent.getSerializableExtra("ekg")
        ecgRecord = ecgRecordIntent as EcgRecord
        val reportRange = intent.getIntExtra("determination_color", -1)
        val hearRateValue = intent.getStringExtra("hr")
        val recordingTimestamp = intent.getLongExtra("date_of_rec", -1L)
        // Read under the key "tomezone" and passed to setReportCount below.
        val recordingTimeZone = intent.getIntExtra("tomezone",-1)

        viewModel?.setRecordingKey(ekgId)
        viewModel?.reportName = reportHR
        viewModel?.reportRange = reportRange
        viewModel?.reportLabel = hearRateValue
        viewModel?.reportTimestamp = recordingTimestamp
        viewModel?.setReportCount(recordingTimeZone)
        viewModel?.reportType = SendReportViewModel.ReportType.SEND_RECORDINGS

        viewModel?.hasCaregiversLiveData?.observe(this) {
            it?.let { updateFormValidity(it) }
        }

        viewModel?.recordingsSentLiveData?.observe(this) {
            it?.let { setReportSentResult(it) }
        }

        // Styles the buttons for the caregiver step only; a re-created screen gets the kept value
        // again on the confirm step too.
        viewModel?.caregiversSelected?.observe(this) {
            it?.run { if (navController?.currentDestination?.id == ResourceIds.selectCaregiversFragment) updateButtonState(0, this) }
        }

    }

    override fun onStart() {
        super.onStart()

        // Navigation calls a newly added listener at once with the current destination, so the
        // header and buttons are set up again each time the screen starts.
        navController?.addOnDestinationChangedListener(destinationListener)


    }

    override fun onStop() {
        navController?.removeOnDestinationChangedListener(destinationListener)
        super.onStop()
    }

    companion object {

        private fun onDestinationChanged(
            activity: NotifyInnerCircleActivity,
            navController: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {

            // The progress bar reads 50 on the caregiver step and 100 on the confirm step.
            when (destination.id) {
                ResourceIds.selectCaregiversFragment -> {

                    activity.findViewById<TextView>(ResourceIds.headerTitle)?.setText(StringResources.notifyTitle)
                    activity.findViewById<TextView>(ResourceIds.headerSubtitle)?.setText(StringResources.notifySubtitle)
                    activity.findViewById<TextView>(ResourceIds.headerDescription)?.setText(StringResources.notifyDescription)

                    val selectedCaregivers = activity.viewModel?.caregiversSelected?.value
                    activity.updateButtonState(0, selectedCaregivers==true)
                    activity.binding.innerBinding.progressBar.setProgress(50)
                }
                ResourceIds.confirmSendFragment -> {
                    activity.updateButtonState(1, true)
                    activity.binding.innerBinding.progressBar.setProgress(100)
                }
                else -> {
                    // Any other destination backs out of the activity.
                    activity.onBackPressed()
                }
            }

        }

        /**
         * Navigates with actionBack on every step; on the caregiver step the secondary button is
         * disabled, so it can't be tapped there.
         */
        private fun navigateToDestination(activity: NotifyInnerCircleActivity, view: View) {
            activity.navController?.navigate(ResourceIds.actionBack)
        }
        /**
         * There are three cases: the caregiver step requests the report, the confirm step uploads
         * and sends, and any other or unknown destination only logs.
         */
        private fun onSendClick(activity: NotifyInnerCircleActivity, view: View) {

            val navType = activity.navController?.currentDestination?.id


            if (navType == null || navType != ResourceIds.selectCaregiversFragment) {
                if (navType!=null && navType == ResourceIds.confirmSendFragment) {
                    // When the network is not validated, no upload starts and an
                    // ActionDialogFragment2 is shown instead.
                    if (AliveECGApp.isNetworkValidated()) {
                        ProgressDialog2.show(activity.supportFragmentManager, "ProgressDialog",true)

                        // Upload on a background thread, then send the recordings or report the failure
                        Observable
                            .fromCallable {
                                // The upload runs on a new thread; both outcomes hop back to the
                                // UI thread before touching the view model or dialogs. On success
                                // it sends the recordings and then dismisses the progress dialog;
                                // on error it dismisses the dialog and sets the sent flag to
                                // false.
                                uploadEcgRecord(activity)
                            }
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(
                                { record ->

                                    activity.runOnUiThread {
                                        getViewModel(activity)?.sendRecordings()
                                        dismissProgress(activity)
                                    }
                                },
                                {
                                    activity.runOnUiThread {
                                        dismissProgress(activity)
                                        getViewModel(activity)?.setRecordingsSent(false)
                                    }
                                }
                            )

                    } else {
                        val fragment = ActionDialogFragment2()
                        fragment.isCancelable = true
                        fragment.show(activity.supportFragmentManager,"No Network Connection")
                    }
                } else {
                    Logger2.logMessage("Fragment does not exist")
                }
            } else {
                // Caregiver step: whether to move on is decided later by the hasCaregivers
                // observer, not here.
                val viewModel = activity.viewModel
                viewModel?.requestReport()
                viewModel?.updateHasCaregivers()
            }
        }

        /**
         * Runs off the main thread, because blockingGet waits for the event to load and the upload
         * call returns synchronously.
         */
        private fun uploadEcgRecord(activity: NotifyInnerCircleActivity): EcgRecord {
            val ecgRecord = activity.ecgRecord

            // A record that already has a server id gets its offset multiplied by 1000
            if(!TextUtils.isEmpty(ecgRecord.serverId)) {
                // Changes the activity's own record in place, so each send multiplies again, for
                // example 3600 becomes 3600000 on the first send and 3600000000 on the second.
                ecgRecord.timeZoneOffset *= 1000
            }

            val recordingRepository = RecordingRepository.getInstance(activity.application)

            val event = recordingRepository.getEvent(ecgRecord.eventRowId).blockingGet()

            val webAppService = WebAppService.getInstance()
            val serverResponse: JsonObject? = webAppService.uploadEvent(event, ecgRecord)

            serverResponse?.let {

            } ?: kotlin.run {
                // A null response is only logged; the save below still runs with it.
                Logger2.logMessage("Upload event failed. Null response.")
            }
            // Saves the event and the recording whatever the upload returned, stamped with the
            // current time in milliseconds.
            AliveSyncAdapter.saveEventAndRecording(ecgRecord.eventRowId, ecgRecord, serverResponse, DateTimeUtil.now().millis)

            return ecgRecord
        }

        private fun dismissProgress(activity: NotifyInnerCircleActivity) {
            activity.dismissProgressDialog()
        }
        private fun getViewModel(activity: NotifyInnerCircleActivity):SendReportViewModel? {
            return activity.viewModel
        }
    }
}
