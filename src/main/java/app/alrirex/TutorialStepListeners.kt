/*
 * Supplies the click listeners that move the record screen's device tutorial from one tip to the
 * next. Each implementation builds one listener per DeviceStep, and listenerForStep picks the
 * listener for a given step. A click finds the RecordFragment behind the clicked view through
 * TutorialHelper and asks it to show another tip. FirstRunStepListeners moves forward and ends by
 * marking the tutorial shown, while DeviceStepListeners moves backward and ends by opening device
 * onboarding. All shared state lives in AppPreferencesActivity preferences, not in these objects.
 */
package app.alrirex

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.ecg.record.RecordFragment
import com.evdabex.onboarding.EkgDeviceOnboardingActivity

interface TutorialStepListeners {
    fun connectAnotherDeviceListener(): View.OnClickListener
    fun placeFingerListener(): View.OnClickListener
    fun recordEkgTimerListener(): View.OnClickListener
    fun placeDeviceListener(): View.OnClickListener

    /**
     * The when has no else, so as an expression it must cover every DeviceStep value. Each factory
     * builds a new listener on each call.
     */
    fun listenerForStep(step: BasicTourNavigation.Positive.DeviceStep) =
        when (step) {
            BasicTourNavigation.Positive.DeviceStep.CONNECT_ANOTHER_DEVICE -> {
                connectAnotherDeviceListener()
            }
            BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE -> {
                placeDeviceListener()
            }
            BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER -> {
                placeFingerListener()
            }
            BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER -> {
                recordEkgTimerListener()
            }
        }

    /**
     * Both preference values are reset before the onboarding activity starts, and the intent
     * carries a boolean extra set to true.
     */
    fun openDeviceOnboarding(view: View) {
        AppPreferencesActivity.setKm1lRecordTutorialShown(false)
        // Clear the welcomed flag so that onboarding starts over.
        AppPreferencesActivity.getDefaultPrefs()
            .edit()
            .putBoolean("kardia_welcomed", false)
            .apply()

        view.context.startActivity(
            Intent(view.context, EkgDeviceOnboardingActivity::class.java)
                .apply { putExtra("show_km1l_tutorial_from_device_selection", true) }
        )
        // Close the screen hosting the record fragment.
        view.findRecordFragment()?.apply {
            // This runs only when a RecordFragment was found. If none is found, onboarding still
            // starts but the current screen stays open.
            val activity = requireActivity()
            activity.finish()
        }
    }

    companion object TutorialHelper {

        /**
         * AppCompatActivity is itself a ContextWrapper, so it must be tested first, or the
         * activity would be swapped for its base context. Only one layer of wrapping is removed.
         */
        private fun View.unwrapContext(): Context {
            val maybeDeviceOnboarding = context
            return when {
                maybeDeviceOnboarding is AppCompatActivity -> maybeDeviceOnboarding
                maybeDeviceOnboarding is ContextWrapper -> maybeDeviceOnboarding.baseContext
                else -> maybeDeviceOnboarding
            }
        }

        /**
         * Searches only when the unwrapped context is an AppCompatActivity; any other context
         * gives null. Top-level fragments are scanned in the manager's order. A NavHostFragment
         * has its direct children checked, a top-level RecordFragment is returned as it is, and
         * the first match wins.
         */
        fun View.findRecordFragment(): RecordFragment? {
            val maybeDeviceOnboarding: Any? = unwrapContext()
            val activity = if (maybeDeviceOnboarding is AppCompatActivity) {
                maybeDeviceOnboarding as FragmentActivity
            } else {
                null
            }
            activity?.supportFragmentManager?.fragments?.let { fragments ->
                for (fragment in fragments) {
                    if (fragment is NavHostFragment) {
                        for (childFragment in fragment.childFragmentManager.fragments) {
                            if (childFragment is RecordFragment) {
                                return childFragment
                            }
                        }
                    } else if (fragment is RecordFragment) {
                        return fragment
                    }
                }
            }
            return null
        }

        /**
         * Marks the record tutorial as shown, the opposite of the first step of
         * openDeviceOnboarding.
         */
        fun suppressTutorial() {
            AppPreferencesActivity.setKm1lRecordTutorialShown(true)
        }

    }

    /**
     * Forward chain: a click on PLACE_DEVICE shows PLACE_FINGER, which leads to RECORD_EKG_TIMER,
     * then CONNECT_ANOTHER_DEVICE, whose click ends the tour.
     */
    object FirstRunStepListeners : TutorialStepListeners {

        private fun connectAnotherDeviceClick(view: View) {
            // If no RecordFragment is found, the ?. makes the click do nothing.
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.CONNECT_ANOTHER_DEVICE)
        }

        private fun recordEkgTimerClick(view: View) {
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER)
        }

        private fun placeFingerClick(view: View) {
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER)
        }

        /**
         * The orientation is unlocked only if a fragment is found, but the tutorial is marked
         * shown either way.
         */
        private fun completeTutorialClick(view: View) {
            view.findRecordFragment()?.unlockOrientation()
            suppressTutorial()
        }

        override fun connectAnotherDeviceListener() = View.OnClickListener { view ->
            completeTutorialClick(view)
        }

        override fun placeFingerListener() = View.OnClickListener { view ->
            recordEkgTimerClick(view)
        }

        override fun recordEkgTimerListener() = View.OnClickListener { view ->
            connectAnotherDeviceClick(view)
        }

        override fun placeDeviceListener() = View.OnClickListener { view ->
            placeFingerClick(view)
        }

    }

    /**
     * Backward chain: a click on CONNECT_ANOTHER_DEVICE shows RECORD_EKG_TIMER, which leads to
     * PLACE_FINGER and then PLACE_DEVICE. A click on PLACE_DEVICE leaves the tour for device
     * onboarding.
     */
    object DeviceStepListeners : TutorialStepListeners {
        override fun connectAnotherDeviceListener() = View.OnClickListener { view ->
            recordEkgTimerClick(view)
        }

        override fun placeFingerListener() = View.OnClickListener { view ->
            placeDeviceClick(view)
        }

        override fun recordEkgTimerListener() = View.OnClickListener { view ->
            placeFingerClick(view)
        }

        override fun placeDeviceListener() = View.OnClickListener { view ->
            skipOnboardingClick(view)
        }

        private fun recordEkgTimerClick(view: View) {
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.RECORD_EKG_TIMER)
        }

        private fun placeFingerClick(view: View) {
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.PLACE_FINGER)
        }

        private fun placeDeviceClick(view: View) {
            view.findRecordFragment()?.showDeviceTip(BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE)
        }

        private fun skipOnboardingClick(view: View) {
            openDeviceOnboarding(view)
        }
    }
}
