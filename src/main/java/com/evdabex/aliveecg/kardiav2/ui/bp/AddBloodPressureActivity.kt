/*
 * Hosts a manual blood-pressure entry fragment and handles its callbacks. The connect and
 * disconnect callbacks both leave for a device screen and then close this activity. Transfer is
 * chosen when a paired device is visible, and pairing otherwise. When the view model reports a
 * successful save, the care-plan task passed in under "CHECK_DAILY_TASK" is stored through the
 * repository.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import app.ui.binding2.FragmentHostBinding2
import app.repository.CarePlanRepository
import analytics.ViewUtils2
import com.evdabex.aliveecg.BloodPressureEntryFragment
import com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.data.models.CarePlanDailyTask
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import logging.Logger2

class AddBloodPressureActivity: HiltInjectingBloodPressureActivity(),
    BloodPressureEntryFragment.Callback {

    lateinit var binding: FragmentHostBinding2

    private val viewModel: RecordingBPViewModel by viewModels()

    /**
     * Does nothing when the save failed or no task extra was supplied. A failed cast or a
     * repository exception is logged and not rethrown.
     */
    private fun completeDailyTask(isSaved:Boolean){
        if (isSaved){
            try{
                val extras = intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK")

                extras?.let { carePlanDailyTask ->
                CarePlanRepository.getInstance().saveDailyTask(carePlanDailyTask as CarePlanDailyTask)
                }
            }catch (exception: Exception){
                Logger2.error(exception, "Checking Daily Task in Db failed")
            }
        }
    }

    override fun disconnectDevice(){
        openNextScreen()
    }

    override fun connectDevice(){
        openNextScreen()
    }

    /**
     * Example: one visible paired device opens the transfer screen, and none opens pairing.
     * finish() then removes this screen, so Back does not return to it.
     */
    private fun openNextScreen(){

        if (IxdadexDeviceManager.getInstance().getVisiblePairedDevices().isNotEmpty())
            startActivity(Intent(this, TransferBpRecordingsActivity::class.java))
        else
            startActivity(Intent(this, IxdadexBpDevicePairingActivity::class.java))

        finish()
    }

    override fun onIxdadexDeviceSelected(pairedDevice: IxdadexDeviceEntry) {
    }

    override fun onEntriesSaved(newRecUris: List<String>?) {
    }

    override fun onMeasurementCancelled() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        ViewUtils2.applyWindowInsets(binding.root)

        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment instead of adding a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    binding.fragmentContainer.id,
                    BloodPressureEntryFragment()
                )
                .commit()
        }

        // Observed with this activity as lifecycle owner, so each emitted save result is handled
        // only while the activity is active.
        viewModel.saveCompleteState.observe(this) {
            completeDailyTask(it)
        }

    }
}
