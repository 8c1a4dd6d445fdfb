/*
 * Supplies the click listeners that move a guided tour forward or back between steps.
 * PositiveNavigation answers each step with a listener for the next step, and NegativeNavigation
 * answers with one for the previous step. StepListeners.listenerFor sends a step to the matching
 * method. A listener does one of three things: it hands a BasicTour deeplink to the running
 * MainActivity, it sends the deeplink through DeeplinkRouter, or it acts directly on a history or
 * diary fragment found in the activity's fragment tree. Both objects read the companion's profile
 * and access check, so a conditional step is skipped in the same cases in both directions.
 */
package app.alrirex

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.ecg.manager.TelekardiaManager
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment
import com.evdabex.aliveecg.kardiav2.ui.history.HealthHistoryFragment
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryHostFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.alrirex.BasicTourNavigation.Positive.BasicTourStep

/**
 * Each method returns the listener a tour control runs at its step. The choice of target is made
 * when the method is called, not when the click happens, and a null return means the step gets no
 * listener.
 */
interface TourNavigation {

    fun recordEkgListener(): View.OnClickListener?

    fun clinicianReviewListener(): View.OnClickListener?

    fun historyListener(): View.OnClickListener?

    fun healthHistoryListener(): View.OnClickListener?

    fun careListener(): View.OnClickListener?

    fun welnoniaListener(): View.OnClickListener?

    fun profileListener(): View.OnClickListener?

    fun generateReportListener(): View.OnClickListener?

    fun doneListener(): View.OnClickListener?

    companion object {
        // Loaded once, when the companion is first used. Every profile check in both navigation
        // objects reads this same instance.
        private val profile: UserProfile = UserProfile.load()

        // Unwraps a ContextWrapper unless the view's context is already the activity
        private fun relativeContext(view: View): Context {
            var context = view.context
            // Only one layer is removed. If the view's context wraps the activity once, this
            // yields the activity. A deeper chain stays a wrapper, so callers that cast the result
            // to an activity then do nothing.
            if (context !is AppCompatActivity && context is ContextWrapper) {
                context = (context as ContextWrapper).baseContext
            }
            return context
        }

        // A new TelekardiaManager is built on each call. The access check therefore reruns each
        // time a dependent listener is created, but not when that listener is later clicked.
        private fun isWelnoniaEnabled(): Boolean {
            return TelekardiaManager().isFullAccess()
        }
    }

    /**
     * Builds the kinds of listeners the navigation objects return. Of these builders, only
     * listenerFor actually uses its navigation argument.
     */
    class StepListeners {
        companion object {
            // Maps each tour step to the navigation's listener for that step.
            fun listenerFor(navigation: TourNavigation, step: BasicTourStep): View.OnClickListener? {
                // The when has no else, so it must cover every step value. Adding a step fails to
                // compile here until it is mapped.
                return when (step) {
                    BasicTourStep.RECORD_EKG -> navigation.recordEkgListener()
                    BasicTourStep.CLINICIAN_REVIEW -> navigation.clinicianReviewListener()
                    BasicTourStep.HISTORY -> navigation.historyListener()
                    BasicTourStep.HEALTH_HISTORY -> navigation.healthHistoryListener()
                    BasicTourStep.CARE -> navigation.careListener()
                    BasicTourStep.WELNONIA -> navigation.welnoniaListener()
                    BasicTourStep.PROFILE -> navigation.profileListener()
                    BasicTourStep.GENERATE_REPORT -> navigation.generateReportListener()
                    BasicTourStep.DONE -> navigation.doneListener()
                }
            }

            fun launchTourListener(
                @Suppress("UNUSED_PARAMETER") navigation: TourNavigation,
                step: BasicTourStep
            ): View.OnClickListener {
                // The step is captured when the listener is made, and the deeplink is built only
                // on click.
                return View.OnClickListener { view -> launchTour(step, view) }
            }

            private fun launchTour(step: BasicTourStep, view: View) {
                val basicTour = KardiaDeeplink.BasicTour(step)
                // This path delivers the deeplink in-process, and only when the view's resolved
                // context is a MainActivity. The extras carry the same tour object under
                // "deeplink_type", the key that runDoneNavigation later removes from the diary's
                // arguments. Any other context drops the click.
                val deeplinkExtras = Bundle()
                deeplinkExtras.putParcelable("deeplink_type", basicTour)
                (TourNavigation.relativeContext(view) as? MainActivity)?.handleDeeplink(basicTour, deeplinkExtras)
            }

            fun openDeeplinkListener(navigation: TourNavigation, step: BasicTourStep): View.OnClickListener {
                return View.OnClickListener { view -> openDeeplink(step, view) }
            }

            private fun openDeeplink(step: BasicTourStep, view: View) {
                // Unlike launchTour, this goes through DeeplinkRouter with whatever context
                // relativeContext returns, so no MainActivity is required.
                DeeplinkRouter.launchDeeplink(TourNavigation.relativeContext(view), KardiaDeeplink.BasicTour(step))
            }

            fun emptyListener(@Suppress("UNUSED_PARAMETER") navigation: TourNavigation): View.OnClickListener? {
                return null
            }
        }
    }

    /**
     * Each listener moves one step back. CLINICIAN_REVIEW and WELNONIA are returned to only
     * under the same profile and access checks that PositiveNavigation uses to enter them.
     */
    object NegativeNavigation: TourNavigation {

        override fun recordEkgListener(): View.OnClickListener? {
            // No forward listener leads to RECORD_EKG, so going back from it gets no listener.
            return StepListeners.emptyListener(this)
        }

        override fun clinicianReviewListener(): View.OnClickListener {
            return openDeeplinkListener(BasicTourStep.RECORD_EKG)
        }

        override fun historyListener(): View.OnClickListener {
            // With auto overread allowed, this reopens CLINICIAN_REVIEW inside MainActivity.
            // Otherwise it routes to RECORD_EKG, matching the case where PositiveNavigation skips
            // CLINICIAN_REVIEW.
            return if (profile.isAutoOverreadAllowed) launchTourListener(BasicTourStep.CLINICIAN_REVIEW) else openDeeplinkListener(BasicTourStep.RECORD_EKG)
        }

        override fun healthHistoryListener(): View.OnClickListener {
            return openDeeplinkListener(BasicTourStep.HISTORY)
        }

        override fun careListener(): View.OnClickListener {
            // Going back from CARE sends no deeplink. It re-shows the health history tour on the
            // fragments that refreshHistory finds.
            return View.OnClickListener { view -> refreshHistory(view) }
        }

        override fun welnoniaListener(): View.OnClickListener? {
            // Uses the in-activity path rather than DeeplinkRouter, so it acts only when the view
            // sits in a MainActivity.
            return launchTourListener(BasicTourStep.CARE)
        }

        override fun profileListener(): View.OnClickListener {
            // Going back from PROFILE skips WELNONIA when welnonia access is not full.
            return if (isWelnoniaEnabled()) openDeeplinkListener(BasicTourStep.WELNONIA) else launchTourListener(BasicTourStep.CARE)
        }

        override fun generateReportListener(): View.OnClickListener {
            return openDeeplinkListener(BasicTourStep.PROFILE)
        }

        override fun doneListener(): View.OnClickListener {
            return openDeeplinkListener(BasicTourStep.GENERATE_REPORT)
        }

        /**
         * Scans the activity's top-level fragments in order. For a NavHostFragment it looks for a
         * HistoryHostFragment child; a top-level HistoryHostFragment matches directly. The first
         * match ends the scan, and a NavHostFragment without such a child does not stop it. If
         * nothing matches, or the context is not an AppCompatActivity, the click does nothing.
         */
        private fun refreshHistory(view: View) {
            val activity = TourNavigation.relativeContext(view) as? AppCompatActivity
            if (activity != null) {
                var historyHostFragment: HistoryHostFragment? = null
                for (fragment in activity.supportFragmentManager.fragments) {
                    if (fragment is NavHostFragment) {
                        // The host may sit among the navigation host's child fragments
                        val nested = fragment.childFragmentManager.fragments.filterIsInstance<HistoryHostFragment>().firstOrNull()
                        if (nested != null) {
                            historyHostFragment = nested
                            break
                        }
                    } else if (fragment is HistoryHostFragment) {
                        historyHostFragment = fragment
                        break
                    }
                }
                // Every HealthHistoryFragment child of the host is told to show the tour, not only
                // the first one.
                historyHostFragment?.let { hostFragment ->
                    hostFragment.childFragmentManager.fragments.forEach { fragment ->
                        if (fragment is HealthHistoryFragment) {
                            fragment.showHealthHistoryTour()
                        }
                    }
                }
            }

        }

        /**
         * These wrappers pass this object to StepListeners, so code can ask the object for a
         * step's listener directly.
         */
        fun listenerFor(step: BasicTourStep): View.OnClickListener? {
            return StepListeners.listenerFor(this, step)
        }

        fun launchTourListener(step: BasicTourStep): View.OnClickListener {
            return StepListeners.launchTourListener(this, step)
        }

        fun openDeeplinkListener(step: BasicTourStep): View.OnClickListener {
            return StepListeners.openDeeplinkListener(this, step)
        }
    }

    /**
     * Each listener moves one step forward. CLINICIAN_REVIEW and WELNONIA are entered only when
     * their profile or access check passes.
     */
    object PositiveNavigation: TourNavigation {

        override fun recordEkgListener(): View.OnClickListener {
            // Without auto overread, CLINICIAN_REVIEW is skipped. The diary is then asked for its
            // deferred history overlay instead of a deeplink being sent.
            return if (profile.isAutoOverreadAllowed) launchTourListener(BasicTourStep.CLINICIAN_REVIEW) else View.OnClickListener { view -> refreshDiary(view) }
        }

        override fun clinicianReviewListener(): View.OnClickListener {
            return openDeeplinkListener(BasicTourStep.HISTORY)
        }

        override fun historyListener(): View.OnClickListener {
            return launchTourListener(BasicTourStep.HEALTH_HISTORY)
        }

        override fun healthHistoryListener(): View.OnClickListener {
            // Advancing from HEALTH_HISTORY sends no CARE deeplink. Instead, each
            // HealthHistoryFragment under the history host is asked to show its care tour.
            return View.OnClickListener { view -> resetHistory(view) }
        }

        override fun careListener(): View.OnClickListener {
            // Full access leads to WELNONIA; otherwise the tour jumps straight to PROFILE. For
            // example, isFullAccess false gives a listener that opens PROFILE.
            return if (isWelnoniaEnabled()) openDeeplinkListener(BasicTourStep.WELNONIA) else openDeeplinkListener(BasicTourStep.PROFILE)
        }

        override fun welnoniaListener(): View.OnClickListener? {
            return openDeeplinkListener(BasicTourStep.PROFILE)
        }

        override fun generateReportListener(): View.OnClickListener? {
            return openDeeplinkListener(BasicTourStep.DONE)
        }

        override fun doneListener(): View.OnClickListener {
            // The last step ends the tour instead of naming a further step.
            return View.OnClickListener { view -> runDoneNavigation(view) }
        }

        override fun profileListener(): View.OnClickListener? {
           return openDeeplinkListener(BasicTourStep.GENERATE_REPORT)
        }

        /**
         * Uses the same first-match fragment search as NegativeNavigation.refreshHistory. Only the
         * call made on each HealthHistoryFragment differs.
         */
        private fun resetHistory(view: View) {
            val activity = TourNavigation.relativeContext(view) as? AppCompatActivity
            if (activity != null) {
                var historyHostFragment: HistoryHostFragment? = null
                for (fragment in activity.supportFragmentManager.fragments) {
                    if (fragment is NavHostFragment) {
                        // The host may sit among the navigation host's child fragments
                        val nested = fragment.childFragmentManager.fragments.filterIsInstance<HistoryHostFragment>().firstOrNull()
                        if (nested != null) {
                            historyHostFragment = nested
                            break
                        }
                    } else if (fragment is HistoryHostFragment) {
                        historyHostFragment = fragment
                        break
                    }
                }
                historyHostFragment?.let { hostFragment ->
                    hostFragment.childFragmentManager.fragments.forEach { fragment ->
                        if (fragment is HealthHistoryFragment) {
                            fragment.showCareTour()
                        }
                    }
                }
            }
        }

        /**
         * Uses the same first-match search as resetHistory, but for a DiaryFragment. With no diary
         * found, the click does nothing.
         */
        private fun refreshDiary(view: View) {
            val activity = TourNavigation.relativeContext(view) as? AppCompatActivity
            if (activity != null) {
                var diaryFragment: DiaryFragment? = null
                for (fragment in activity.supportFragmentManager.fragments) {
                    if (fragment is NavHostFragment) {
                        // The diary may sit among the navigation host's child fragments
                        val nested = fragment.childFragmentManager.fragments.filterIsInstance<DiaryFragment>().firstOrNull()
                        if (nested != null) {
                            diaryFragment = nested
                            break
                        }
                    } else if (fragment is DiaryFragment) {
                        diaryFragment = fragment
                        break
                    }
                }
                diaryFragment?.showHistoryOverlayDeferred()
            }
        }

        private fun runDoneNavigation(view: View) {
            // Runs on the main dispatcher, dispatched after the click handler returns.
            CoroutineScope(Dispatchers.Main).launch {
                val activity = TourNavigation.relativeContext(view) as? AppCompatActivity
                if (activity != null) {
                    var diaryFragment: DiaryFragment? = null
                    for (fragment in activity.supportFragmentManager.fragments) {
                        if (fragment is NavHostFragment) {
                            // The diary may sit among the navigation host's child fragments
                            val nested = fragment.childFragmentManager.fragments.filterIsInstance<DiaryFragment>().firstOrNull()
                            if (nested != null) {
                                diaryFragment = nested
                                break
                            }
                        } else if (fragment is DiaryFragment) {
                            diaryFragment = fragment
                            break
                        }
                    }
                    // Clears the key that launchTour uses for its extras. A missing diary or null
                    // arguments leave nothing to clear.
                    diaryFragment?.arguments?.remove("deeplink_type")
                }
                // This call sits outside the activity check, so the tutorial is marked seen even
                // when no activity or diary was found.
                AppPreferencesActivity.setSeenHelpTutorial(
                    TourNavigation.relativeContext(view),
                    true
                )
            }
        }

        fun listenerFor(step: BasicTourStep): View.OnClickListener? {
            return StepListeners.listenerFor(this, step)
        }

        fun launchTourListener(step: BasicTourStep): View.OnClickListener {
            return StepListeners.launchTourListener(this, step)
        }

        fun openDeeplinkListener(step: BasicTourStep): View.OnClickListener {
            return StepListeners.openDeeplinkListener(this, step)
        }

    }
}
