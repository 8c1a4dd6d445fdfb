/*
 * Wires the click actions of the Niterra onboarding tour. StepClickListeners.stepClickListener
 * picks the action for a step, and that action moves the tour on to another step.
 * NegativeTourClickListeners and PositiveTourClickListeners map the same steps in opposite
 * directions, and at the chain ends they reach into the activity's DiaryFragment directly. A step
 * change goes out as a KardiaDeeplink.NiterraTour, either through DeeplinkRouter or straight to
 * MainActivity.handleDeeplink. Both paths first resolve the clicked view's context through
 * ViewContexts.relativeContext. Listeners are created fresh on each call and keep no state of
 * their own.
 */
package app.alrirex

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.alrirex.BasicTourNavigation.Positive.NiterraTourStep
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * There is one factory per tour step. historyReportListener and recordEkgListener are declared
 * nullable, and the negative set returns null for recordEkgListener.
 */
interface TourClickListeners {

    fun clinicianReviewListener(): View.OnClickListener
    fun doneListener(): View.OnClickListener
    fun historyListener(): View.OnClickListener
    fun careListener(): View.OnClickListener
    fun welnoniaListener(): View.OnClickListener
    fun historyReportListener(): View.OnClickListener?

    fun clinicianCreditsListener(): View.OnClickListener
    fun recordEkgListener(): View.OnClickListener?

    object StepClickListeners {
        fun stepClickListener(
            listeners: TourClickListeners,
            step: NiterraTourStep,
        ): View.OnClickListener? {
            // This when has no else branch, so it compiles only while it covers every
            // NiterraTourStep. A new step therefore needs a branch here and a matching interface
            // method.
            return when (step) {

                NiterraTourStep.RECORD_EKG -> listeners.recordEkgListener()
                NiterraTourStep.CLINICIAN_REVIEW -> listeners.clinicianReviewListener()
                NiterraTourStep.CLINICIAN_REVIEW_CREDITS ->
                    listeners.clinicianCreditsListener()

                NiterraTourStep.HISTORY -> listeners.historyListener()
                NiterraTourStep.CARE -> listeners.careListener()
                NiterraTourStep.WELNONIA -> listeners.welnoniaListener()
                NiterraTourStep.HISTORY_GENERATE_REPORT ->
                    listeners.historyReportListener()

                NiterraTourStep.DONE -> listeners.doneListener()
            }
        }

        // This listener handles the deeplink in place. handleDeeplink is called only when the
        // resolved context is a MainActivity, with the NiterraTour deeplink also put in a Bundle
        // under "deeplink_type". From any other context the click does nothing.
        fun activityTourListener(
            listeners: TourClickListeners,
            step: NiterraTourStep,
        ): View.OnClickListener {
            return View.OnClickListener { v ->
                val dl = KardiaDeeplink.NiterraTour(step)
                val b = Bundle()
                b.putParcelable("deeplink_type", dl)
                (ViewContexts.relativeContext(v) as? MainActivity)?.handleDeeplink(dl, b)
            }
        }

        // This listener passes the deeplink to DeeplinkRouter with whatever context
        // relativeContext yields, without checking its type as activityTourListener does.
        fun deeplinkTourListener(
            listeners: TourClickListeners,
            step: NiterraTourStep,
        ): View.OnClickListener {
            return View.OnClickListener { v ->
                DeeplinkRouter.launchDeeplink(
                    ViewContexts.relativeContext(v),
                    KardiaDeeplink.NiterraTour(step),
                )
            }
        }

        // Always returns null, so stepClickListener yields no listener for any step routed here.
        fun absentListener(
            listeners: TourClickListeners,
        ): View.OnClickListener? = null
    }

    /**
     * From this mapping the chain runs DONE, CLINICIAN_REVIEW_CREDITS, CLINICIAN_REVIEW,
     * WELNONIA, CARE, HISTORY_GENERATE_REPORT, HISTORY. It ends at the diary's record balloon,
     * and RECORD_EKG has no action.
     */
    object NegativeTourClickListeners : TourClickListeners {

        /**
         * Each listener serves the step it is named for and launches the next step of this set.
         * For example, the CLINICIAN_REVIEW action opens WELNONIA.
         */
        override fun clinicianReviewListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.WELNONIA,
            )

        override fun doneListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.CLINICIAN_REVIEW_CREDITS,
            )

        /**
         * This last negative action sends no deeplink; it finds the DiaryFragment and schedules
         * its record balloon. Nothing happens if the context is not an AppCompatActivity or no
         * diary is found.
         */
        override fun historyListener() = View.OnClickListener { v ->
            val context = ViewContexts.relativeContext(v)
            (context as? AppCompatActivity)?.let { activity ->

                // First DiaryFragment, either top-level or inside a NavHostFragment
                var diary: DiaryFragment? = null
                // Top-level fragments are scanned in order. A NavHostFragment without a
                // DiaryFragment child does not stop the scan, so the next fragment is tried.
                // Fragments nested below a NavHostFragment's direct children are not searched.
                for (fragment in activity.supportFragmentManager.fragments) {
                    if (fragment is NavHostFragment) {
                        diary = fragment.childFragmentManager.fragments
                            .filterIsInstance<DiaryFragment>().firstOrNull()
                        if (diary != null) break
                    } else if (fragment is DiaryFragment) {
                        diary = fragment
                        break
                    }
                }

                diary?.scheduleRecordBalloon()
            }
        }

        /**
         * careListener and welnoniaListener use activityTourListener, so these two hops need a
         * MainActivity context. The other negative hops go through DeeplinkRouter.
         */
        override fun careListener(): View.OnClickListener =
            StepClickListeners.activityTourListener(
                this,
                NiterraTourStep.HISTORY_GENERATE_REPORT,
            )

        override fun welnoniaListener(): View.OnClickListener =
            StepClickListeners.activityTourListener(
                this,
                NiterraTourStep.CARE,
            )

        override fun historyReportListener(): View.OnClickListener? =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.HISTORY,
            )

        override fun clinicianCreditsListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.CLINICIAN_REVIEW,
            )

        override fun recordEkgListener(): View.OnClickListener? =
            StepClickListeners.absentListener(this)

        /**
         * These wrappers pass this object as the listener set. stepListener is the entry that
         * turns a step into this set's action.
         */
        fun stepListener(step: NiterraTourStep): View.OnClickListener? =
            StepClickListeners.stepClickListener(this, step)

        fun activityTourListener(step: NiterraTourStep): View.OnClickListener =
            StepClickListeners.activityTourListener(this, step)

        fun deeplinkTourListener(step: NiterraTourStep): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(this, step)
    }

    /**
     * This is the reverse order from the negative set. RECORD_EKG opens the history popup, then
     * HISTORY, HISTORY_GENERATE_REPORT, CARE, WELNONIA, CLINICIAN_REVIEW,
     * CLINICIAN_REVIEW_CREDITS and DONE follow.
     */
    object PositiveTourClickListeners : TourClickListeners {

        /**
         * In this set the CLINICIAN_REVIEW action opens CLINICIAN_REVIEW_CREDITS, the opposite
         * direction to the negative set.
         */
        override fun clinicianReviewListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.CLINICIAN_REVIEW_CREDITS,
            )

        /**
         * This action ends the positive tour. Because the work is launched on Dispatchers.Main, it
         * is queued to run after the click returns rather than inside it.
         */
        override fun doneListener() = View.OnClickListener { v ->
            CoroutineScope(Dispatchers.Main)
                .launch {
                    val context = ViewContexts.relativeContext(v)
                    (context as? AppCompatActivity)?.let { activity ->

                        // First DiaryFragment, either top-level or inside a NavHostFragment
                        var diary: DiaryFragment? = null
                        for (fragment in activity.supportFragmentManager.fragments) {
                            if (fragment is NavHostFragment) {
                                diary = fragment.childFragmentManager.fragments
                                    .filterIsInstance<DiaryFragment>().firstOrNull()
                                if (diary != null) break
                            } else if (fragment is DiaryFragment) {
                                diary = fragment
                                break
                            }
                        }
                        // "deeplink_type" is the same key activityTourListener uses for the
                        // deeplink in its Bundle. Here it is removed from the found diary's
                        // arguments.
                        diary?.arguments?.remove("deeplink_type")
                    }
                    // This sits outside the let, so it runs even when the context is not an
                    // AppCompatActivity or no diary was found.
                    AppPreferencesActivity.setSeenHelpTutorial(context, true)
                }
        }

        /**
         * historyListener is the only positive hop that uses activityTourListener and so needs a
         * MainActivity context. The others go through DeeplinkRouter.
         */
        override fun historyListener(): View.OnClickListener =
            StepClickListeners.activityTourListener(
                this,
                NiterraTourStep.HISTORY_GENERATE_REPORT,
            )

        override fun careListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.WELNONIA,
            )

        override fun welnoniaListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.CLINICIAN_REVIEW,
            )

        override fun historyReportListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.CARE,
            )

        override fun clinicianCreditsListener(): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(
                this,
                NiterraTourStep.DONE,
            )

        /**
         * This first positive action finds the diary with the same lookup as the negative
         * historyListener and opens its history popup instead of a deeplink.
         */
        override fun recordEkgListener() = View.OnClickListener { v ->
            val context = ViewContexts.relativeContext(v)
            (context as? AppCompatActivity)?.let { activity ->

                // First DiaryFragment, either top-level or inside a NavHostFragment
                var diary: DiaryFragment? = null
                for (fragment in activity.supportFragmentManager.fragments) {
                    if (fragment is NavHostFragment) {
                        diary = fragment.childFragmentManager.fragments
                            .filterIsInstance<DiaryFragment>().firstOrNull()
                        if (diary != null) break
                    } else if (fragment is DiaryFragment) {
                        diary = fragment
                        break
                    }
                }

                diary?.showHistoryPopup()
            }
        }

        /**
         * These are the same wrappers as in the negative set, bound to this object.
         */
        fun stepListener(step: NiterraTourStep): View.OnClickListener? =
            StepClickListeners.stepClickListener(this, step)

        fun activityTourListener(step: NiterraTourStep): View.OnClickListener =
            StepClickListeners.activityTourListener(this, step)

        fun deeplinkTourListener(step: NiterraTourStep): View.OnClickListener =
            StepClickListeners.deeplinkTourListener(this, step)
    }

    /**
     * Every cast to AppCompatActivity or MainActivity in this file is applied to the context this
     * helper returns.
     */
    object ViewContexts {
        // Unwraps a ContextWrapper unless the view's context is already the activity
        fun relativeContext(v: View): Context {
            var context: Context = v.context
            // AppCompatActivity is itself a ContextWrapper, so the type check must come first;
            // otherwise the activity would be swapped for its base context. Only one layer is
            // removed, so a context wrapped twice comes back as a wrapper and fails the activity
            // casts.
            if (context !is AppCompatActivity && context is ContextWrapper)
                context = context.baseContext
            return context
        }
    }
}
