/*
 * Supplies the click handlers that move the two-lead tour from one tip to another on the recording
 * screen. Each handler finds the RecordFragment from the clicked view through TutorialHost and
 * asks it to show the tip for another TwoLeadStep. SingleLeadStepListeners walks the steps one way
 * and TwoLeadStepListeners walks them the other way. ListenerSelector turns a TwoLeadStep into the
 * matching factory call on either object. SingleLeadStepListeners ends the tour at its last step
 * by unlocking orientation and storing the tutorial as shown.
 */
package app.alrirex

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.ecg.record.RecordFragment

/**
 * Contains OnClickListeners for tour steps.
 */
interface StepListeners {

    fun connectAnotherDeviceListener(): View.OnClickListener

    fun placeTwoFingersListener(): View.OnClickListener

    fun recordTwoTypesListener(): View.OnClickListener

    fun placeThumbsListener(): View.OnClickListener

    fun placeBottomElectrodeListener(): View.OnClickListener

    /**
     * Holds the lookups shared by the handlers here and by TwoLeadTutorial's close handler.
     */
    companion object TutorialHost {
        // Unwraps a single ContextWrapper level unless the view's context is already the activity.
        private fun relativeContext(view: View): Context {
            val context = view.context
            // Only one wrapper level is removed. A context wrapped twice leaves a non-activity,
            // and findTutorialFragment then returns null.
            return if (context !is AppCompatActivity && context is ContextWrapper) {
                context.baseContext
            } else {
                context
            }
        }

        /**
         * Searches the activity's top-level fragments in order. A NavHostFragment is searched one
         * level down for its first RecordFragment child, and any other fragment is returned only
         * if it is itself a RecordFragment. The first hit wins. Null comes back when the view
         * gives no AppCompatActivity or no RecordFragment is found, and callers then skip their
         * fragment call.
         */
        fun findTutorialFragment(view: View): RecordFragment? {
            val activity = relativeContext(view) as? AppCompatActivity ?: return null
            val fragments = activity.supportFragmentManager?.fragments ?: return null
            for (fragment in fragments) {
                if (fragment is NavHostFragment) {
                    val child = fragment.childFragmentManager.fragments.firstOrNull { it is RecordFragment }
                    if (child is RecordFragment) {
                        return child
                    }
                }
                if (fragment is RecordFragment) {
                    return fragment
                }
            }
            return null
        }


        /**
         * Stores the shown flag as true through AppPreferencesActivity, so calling it again writes
         * the same value.
         */
        fun setTutorialSeen() {
            AppPreferencesActivity.setKm6lRecordTutorialShown(true)
        }
    }

    object ListenerSelector {
        /**
         * The when is used as a value and has no else branch, so it must cover every TwoLeadStep.
         * A new step value will not compile until it is mapped here.
         */
        fun listenerFor(host: StepListeners, type: BasicTourNavigation.Positive.TwoLeadStep): View.OnClickListener {
            return when (type) {
                BasicTourNavigation.Positive.TwoLeadStep.CONNECT_ANOTHER_DEVICE -> host.connectAnotherDeviceListener()
                BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG -> host.recordTwoTypesListener()
                BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES -> host.placeThumbsListener()
                BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE -> host.placeBottomElectrodeListener()
                BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD -> host.placeTwoFingersListener()
            }
        }
    }

    /**
     * Each handler shows the tip one step further along RECORD_TWO_TYPES_EKG,
     * PLACE_THUMBS_ON_ELECTRODES, PLACE_BOTTOM_ELECTRODE, PLACE_TWO_FINGERS_SINGLE_LEAD,
     * CONNECT_ANOTHER_DEVICE. For example, a click on the thumbs step shows the bottom-electrode
     * tip. Factory and handler names differ because each handler is named after the tip it shows:
     * placeThumbsListener calls onPlaceBottomClick.
     */
    object SingleLeadStepListeners : StepListeners {
        /**
         * CONNECT_ANOTHER_DEVICE is the last step of this order, so its listener ends the tour
         * instead of showing a tip.
         */
        override fun connectAnotherDeviceListener(): View.OnClickListener {
            return View.OnClickListener { v -> onCloseClick(v) }
        }

        override fun placeTwoFingersListener(): View.OnClickListener {
            return View.OnClickListener { v -> onConnectAnotherDeviceClick(v) }
        }

        override fun recordTwoTypesListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceThumbsClick(v) }
        }

        override fun placeThumbsListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceBottomClick(v) }
        }

        override fun placeBottomElectrodeListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceTwoFingersClick(v) }
        }

        /**
         * Has the same effect as TwoLeadTutorial's close handler, without the log line. The shown
         * flag is written even when no fragment is found.
         */
        private fun onCloseClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.unlockOrientation()
            TutorialHost.setTutorialSeen()
        }

        /**
         * If no RecordFragment is found, no tip is shown. The same holds for each handler below.
         */
        private fun onConnectAnotherDeviceClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.CONNECT_ANOTHER_DEVICE)
        }

        private fun onPlaceTwoFingersClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD)
        }

        private fun onPlaceThumbsClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES)
        }

        private fun onPlaceBottomClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE)
        }

        fun listenerFor(type: BasicTourNavigation.Positive.TwoLeadStep): View.OnClickListener {
            return ListenerSelector.listenerFor(this, type)
        }
    }

    /**
     * Walks the same steps in reverse: CONNECT_ANOTHER_DEVICE leads to
     * PLACE_TWO_FINGERS_SINGLE_LEAD, then PLACE_BOTTOM_ELECTRODE, PLACE_THUMBS_ON_ELECTRODES and
     * finally RECORD_TWO_TYPES_EKG.
     */
    object TwoLeadStepListeners : StepListeners {
        override fun connectAnotherDeviceListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceTwoFingersClick(v) }
        }

        override fun placeTwoFingersListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceBottomClick(v) }
        }

        /**
         * RECORD_TWO_TYPES_EKG is the end of this walk. Its listener neither shows a tip nor marks
         * the tutorial as shown.
         */
        override fun recordTwoTypesListener(): View.OnClickListener {
            return View.OnClickListener { v -> onNoOpClick(v) }
        }

        override fun placeThumbsListener(): View.OnClickListener {
            return View.OnClickListener { v -> onRecordTwoTypesClick(v) }
        }

        override fun placeBottomElectrodeListener(): View.OnClickListener {
            return View.OnClickListener { v -> onPlaceThumbsClick(v) }
        }

        private fun onPlaceTwoFingersClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_TWO_FINGERS_SINGLE_LEAD)
        }

        private fun onPlaceThumbsClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_THUMBS_ON_ELECTRODES)
        }

        private fun onRecordTwoTypesClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG)
        }

        private fun onPlaceBottomClick(v: View) {
            val rec = TutorialHost.findTutorialFragment(v)
            rec?.showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.PLACE_BOTTOM_ELECTRODE)
        }

        private fun onNoOpClick(@Suppress("UNUSED_PARAMETER") v: View) {
            // no-op
        }

        fun listenerFor(type: BasicTourNavigation.Positive.TwoLeadStep): View.OnClickListener {
            return ListenerSelector.listenerFor(this, type)
        }
    }

}
