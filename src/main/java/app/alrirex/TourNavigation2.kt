/*
 * Decides what the "next" button of each guided-tour step does, with two tour variants that chain
 * the steps differently. StepListeners.listenerForStep maps a KCTourStep to the matching
 * TourNavigation2 method. Each implementation returns one of three things: a listener that jumps
 * to another step by sending a KCTour deeplink to MainActivity or DeeplinkRouter, a listener that
 * finds a fragment on screen and asks it to show its next tooltip, or null. NavHelper supplies
 * context unwrapping and the profile and feature checks behind these choices. Some checks run when
 * the listener is built, others only when it is clicked.
 */
package app.alrirex

import app.ecg.manager.TelekardiaManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.MainActivity
import com.evdabex.aliveecg.kardiav2.ui.care.CareFragment
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment
import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryHostFragment
import com.evdabex.aliveecg.kardiav2.ui.history.NavigationType
import com.evdabex.ecg.record.ConsumerEkgResultFragment
import com.evdabex.ecg.record.EkgRecordFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.alrirex.BasicTourNavigation.Positive.KCTourStep

/**
 * Has one method per KCTourStep. Each returns the click listener for that step's button, or null
 * when the step gets none.
 */
interface TourNavigation2 {

    fun clinicianReview  (): View.OnClickListener?
    fun done             (): View.OnClickListener?
    fun history          (): View.OnClickListener?
    fun care             (): View.OnClickListener?
    fun clinicianReviewCredits (): View.OnClickListener?
    fun historyGenerateReport(): View.OnClickListener?
    fun profile          (): View.OnClickListener?
    fun profileInnerCircle    (): View.OnClickListener?
    fun insights         (): View.OnClickListener?
    fun instantAnalysis  (): View.OnClickListener?
    fun ekgHistorySaved  (): View.OnClickListener?
    fun carePlan         (): View.OnClickListener?

    companion object NavHelper {

        // Unwraps the view's context unless it already is the hosting activity
        private fun contextOf(view: View): Context {
            val theContext = view.context
            // Removes only one wrapper layer. A view whose context is wrapped twice yields the
            // inner wrapper, so the later `as? AppCompatActivity` or `as? MainActivity` casts give
            // null and the click has no effect.
            return if (theContext !is AppCompatActivity && theContext is ContextWrapper) {
                theContext.baseContext
            } else {
                theContext
            }
        }

        // Loads the profile again on every call and passes it through load2(). Nothing is kept in
        // NavHelper, so each listener factory sees the profile as it is when that factory runs.
        private fun profile(): UserProfile {
            return UserProfile.load()
                .load2()
        }

        // This premium check reads only the ekgAndBpInsights flag. It is not the same test as
        // isKardiaCarePlusHigherTier, which onClinicianReviewClick also stores in a local named
        // isPremium.
        private fun isPremium(): Boolean {
            return UserProfile.load()
                .ekgAndBpInsights
        }

        // Builds a new TelekardiaManager on each call and returns its isFullAccess() answer.
        private fun isInnerCircleEnabled(): Boolean {
            return TelekardiaManager()
                .isFullAccess()
        }

    }

    /**
     * Holds the listener factories that both tour objects share. The listeners built here act only
     * on the step and on the clicked view they receive.
     */
    object StepListeners {
        /**
         * The `when` is an expression over the enum with no else branch, so it must list every
         * KCTourStep. Adding a step means adding a branch here and a method to the interface.
         * Example: listenerForStep(HistoryTourNavigation, DONE) calls
         * HistoryTourNavigation.done(), which returns the listener that runs onDoneGdprClick.
         */
        fun listenerForStep(
            navigation: TourNavigation2,
            step: KCTourStep
        ) = when (step) {
            KCTourStep.INSTANT_ANALYSIS       -> navigation.instantAnalysis      ()
            KCTourStep.CLINICIAN_REVIEW            -> navigation.clinicianReview      ()
            KCTourStep.CLINICIAN_REVIEW_CREDITS    -> navigation.clinicianReviewCredits()
            KCTourStep.HISTORY        -> navigation.history         ()
            KCTourStep.HISTORY_GENERATE_REPORT -> navigation.historyGenerateReport()
            KCTourStep.EKG_HISTORY_SAVED   -> navigation.ekgHistorySaved ()
            KCTourStep.CARE           -> navigation.care            ()
            KCTourStep.CARE_PLAN           -> navigation.carePlan        ()
            KCTourStep.PROFILE         -> navigation.profile         ()
            KCTourStep.PROFILE_INNER_CIRCLE     -> navigation.profileInnerCircle   ()
            KCTourStep.INSIGHTS        -> navigation.insights        ()
            KCTourStep.DONE           -> navigation.done            ()
        }

        /**
         * Always gives null, which leaves the step's button without a click handler.
         */
        fun noListener(navigation: TourNavigation2): View.OnClickListener? = null

        fun historyClickListener(navigation: TourNavigation2): View.OnClickListener {
            return View.OnClickListener {
                onHistoryClick(it)
            }
        }

        /**
         * Moves to the step inside MainActivity through handleDeeplink. If the clicked view is not
         * hosted by MainActivity, the click does nothing.
         */
        fun stepListener(navigation: TourNavigation2, step: KCTourStep): View.OnClickListener {
            return View.OnClickListener {
                launchMainActivityStep(step, it)
            }
        }

        /**
         * Moves to the step through DeeplinkRouter, which accepts whatever context the view gives,
         * not only MainActivity.
         */
        fun deeplinkStepListener(navigation: TourNavigation2, step: KCTourStep): View.OnClickListener {
            return View.OnClickListener {
                openDeeplinkStep(step, it)
            }

        }



        // KardiaCare users continue the recording tour, others are sent to clinician review
        private fun onHistoryClick(view: View) {
            val isKCB = UserProfile.load().isKardiaCarePlusHigherTier()
            if (isKCB) {
                // A failed cast or a missing fragment ends the chain at null, and the click then
                // does nothing.
                val activity = NavHelper.contextOf(view) as? AppCompatActivity
                // finds the current fragment
                val ekgFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                // Searches only the activity's top-level fragments and the direct
                                // children of a NavHostFragment. The first match wins, and deeper
                                // nesting is never searched.
                                fragment.childFragmentManager.fragments.firstOrNull { it is ConsumerEkgResultFragment }
                            } else if (fragment is ConsumerEkgResultFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? ConsumerEkgResultFragment

                // automatically start tour
                ekgFragment
                    ?.childFragmentManager
                    ?.fragments
                    ?.forEach {
                        // The isAdded check skips children that are no longer attached. Each
                        // attached EkgRecordFragment is told it became visible, which restarts its
                        // tour.
                        if (it is EkgRecordFragment && it.isAdded) {
                            it.onVisibilityChanged(true)
                        }
                    }


            } else {
                // Users who fail the KCB check leave the current screen and open
                // ClinicianReviewActivity at the CLINICIAN_REVIEW_CREDITS step, with a new
                // EcgRecord as the ecg extra.
                val context = NavHelper.contextOf(view)
                context.startActivity(Intent(
                    context, ClinicianReviewActivity::class.java
                ).apply {
                    // "deeplink_type" is the same key that launchMainActivityStep uses and that
                    // onDoneGdprClick removes from DiaryFragment's arguments.
                    putExtra("deeplink_type", KardiaDeeplink.KCTour(KCTourStep.CLINICIAN_REVIEW_CREDITS))
                    putExtra("ecg", EcgRecord())
                })
            }

        }

        /**
         * Wraps the step in a KCTour deeplink. The deeplink is passed both directly and inside a
         * bundle under "deeplink_type".
         */
        private fun launchMainActivityStep(step: KCTourStep, view: View) {
            val deeplink = KardiaDeeplink.KCTour(step)
            val bundle = Bundle()
            bundle.putParcelable("deeplink_type", deeplink)

            (NavHelper.contextOf(view)
                    as? MainActivity)
                ?.handleDeeplink(deeplink, bundle)
        }

        /**
         * Unlike launchMainActivityStep, this needs no cast: DeeplinkRouter receives the unwrapped
         * context as it is.
         */
        private fun openDeeplinkStep(step: KCTourStep, view: View) {
            val deeplink = KardiaDeeplink.KCTour(step)
            DeeplinkRouter.launchDeeplink(NavHelper.contextOf(view), deeplink)
        }
    }

    /**
     * One tour chain. For example, done() deeplinks to PROFILE_INNER_CIRCLE, profileInnerCircle()
     * deeplinks to PROFILE, and profile() then shows the care plan tooltip or moves to CARE.
     * history() picks its next step from the user's tier and features.
     */
    object ClinicianTourNavigation: TourNavigation2 {
        /**
         * Premium is checked at click time through NavHelper.isPremium. Premium users get the
         * insights tour on HistoryHostFragment; everyone else gets the saved-EKG tour on the
         * visible event list.
         */
        private fun onHistoryDetailClick(view: View) {
            val isPremium = NavHelper.isPremium()
            if (isPremium) {
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val eventFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                            } else if (fragment is HistoryHostFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? HistoryHostFragment

                // automatically start tour
                eventFragment?.showInsightsTour()

            } else {
                // Repeats the HistoryHostFragment lookup. The later filter needs the
                // EventListFragment child to be visible, so a child that isn't visible is skipped
                // and nothing is shown.
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val eventFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                            } else if (fragment is HistoryHostFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? HistoryHostFragment

                // automatically start tour
                eventFragment
                    ?.childFragmentManager
                    ?.fragments
                    ?.firstOrNull { it.isVisible && it is EventListFragment }
                    ?.let { it as? EventListFragment }
                    ?.showEkgSavedTour()
            }
        }

        /**
         * The tier is read when the click happens, not when the listener is built.
         */
        private fun onClinicianReviewClick(view: View) {

            // KardiaCare Plus or higher tiers get the clinician review prompt on the EKG result
            // screen.
            val isPremium = UserProfile.load().isKardiaCarePlusHigherTier()
            if (isPremium) {
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val ekgFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is ConsumerEkgResultFragment }
                            } else if (fragment is ConsumerEkgResultFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? ConsumerEkgResultFragment

                // automatically start tour
                ekgFragment?.showClinicianReviewPrompt()
            } else {
                // Builds a fresh deeplink listener and fires it at once with the same view. This
                // has the same effect as tapping a button that carries the CLINICIAN_REVIEW
                // deeplink.
                deeplinkStepListener(KCTourStep.CLINICIAN_REVIEW).onClick(view)

            }
        }

        /**
         * Unlike onClinicianReviewClick, this runs no tier check. It always asks the EKG result
         * fragment, if one is found, for its next clinician review tour.
         */
        private fun onClinicianReviewNextClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val ekgFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is ConsumerEkgResultFragment }
                        } else if (fragment is ConsumerEkgResultFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? ConsumerEkgResultFragment

            // automatically start tour
            ekgFragment?.showClinicianReviewNextTour()
        }

        /**
         * Shows the history tour on HistoryHostFragment when that fragment is found through the
         * two-level search.
         */
        private fun onHistoryRefreshClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val eventFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                        } else if (fragment is HistoryHostFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? HistoryHostFragment

            // automatically start tour
            eventFragment?.showHistoryTour()

        }

        /**
         * Shows the care plan tooltip on CareFragment. It is used by profile() only when inner
         * circle access is granted.
         */
        private fun onCareRefreshClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val careFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is CareFragment }
                        } else if (fragment is CareFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? CareFragment

            // automatically start tour
            careFragment?.showCarePlanTooltip()

        }

        /**
         * The Aiv2 check runs when this method is called. Without that feature the button gets no
         * listener.
         */
        override fun clinicianReview()   = if (NavHelper.profile().hasAiv2Feature()) {
            View.OnClickListener {
                onClinicianReviewNextClick(it)
            }
        } else null
        override fun done()              = stepListener(KCTourStep.PROFILE_INNER_CIRCLE)
        /**
         * The order of the checks matters: tier comes first. A profile that is both higher tier
         * and allowed auto overread goes to CLINICIAN_REVIEW_CREDITS and never reaches
         * historyListener. A profile that passes none of the three checks gets null.
         */
        override fun history()           = NavHelper.profile().let { profile ->
            if (profile.isKardiaCarePlusHigherTier()) {
                deeplinkStepListener(KCTourStep.CLINICIAN_REVIEW_CREDITS)
            } else if (profile.isAutoOverreadAllowed()) {
                historyListener()
            } else if (profile.hasAiv2Feature()) {
                deeplinkStepListener(KCTourStep.INSTANT_ANALYSIS)
            } else null
        }
        override fun care()              = View.OnClickListener {
            onHistoryDetailClick(it)
        }
        override fun clinicianReviewCredits()      = View.OnClickListener{
            onClinicianReviewClick(it)
        }
        override fun historyGenerateReport() = View.OnClickListener {
            onHistoryRefreshClick(it)
        }
        /**
         * Inner circle access is read when the listener is built, through a new TelekardiaManager.
         * With access, the click shows the care plan tooltip in place; without it, the click moves
         * to the CARE step inside MainActivity.
         */
        override fun profile()           = if (NavHelper.isInnerCircleEnabled()) {
            View.OnClickListener {
                onCareRefreshClick(it)
            }
        } else stepListener(KCTourStep.CARE)
        override fun profileInnerCircle()     = deeplinkStepListener(KCTourStep.PROFILE)
        override fun insights()          = deeplinkStepListener(KCTourStep.EKG_HISTORY_SAVED)
        /**
         * Instant analysis has no next action in this chain.
         */
        override fun instantAnalysis()   = StepListeners.noListener(this)
        override fun ekgHistorySaved()   = deeplinkStepListener(KCTourStep.HISTORY_GENERATE_REPORT)
        override fun carePlan()          = stepListener(KCTourStep.CARE)

        /**
         * These are shortcuts that pass this object to the StepListeners factories.
         */
        fun listenerForStep(step: KCTourStep) = StepListeners.listenerForStep(this, step)

        fun historyListener() = StepListeners.historyClickListener(this)
        fun stepListener(step: KCTourStep) = StepListeners.stepListener(this, step)
        fun deeplinkStepListener(step: KCTourStep) = StepListeners.deeplinkStepListener(this, step)
    }


    /**
     * The other tour chain. For example, profile() deeplinks to PROFILE_INNER_CIRCLE,
     * profileInnerCircle() deeplinks to DONE, and done() finishes the tour through
     * onDoneGdprClick.
     */
    object HistoryTourNavigation: TourNavigation2 {

        /**
         * Receives the profile that instantAnalysis() loaded when it built the listener. The tier
         * test therefore uses that earlier snapshot, not a reload at click time.
         */
        private fun onProfileClick(profile: UserProfile, view: View) {
            val isKCB = profile.isKardiaCarePlusHigherTier()
            if (isKCB) {
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val ekgFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is ConsumerEkgResultFragment }
                            } else if (fragment is ConsumerEkgResultFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? ConsumerEkgResultFragment

                // automatically start tour
                ekgFragment?.showClinicianReviewPrompt()
            } else {
                // Users below the KCB tier restart the recording tour on each attached
                // EkgRecordFragment, as onHistoryClick does for its KCB users.
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val ekgFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is ConsumerEkgResultFragment }
                            } else if (fragment is ConsumerEkgResultFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? ConsumerEkgResultFragment

                // automatically start tour
                ekgFragment
                    ?.childFragmentManager
                    ?.fragments
                    ?.forEach {
                        if (it is EkgRecordFragment && it.isAdded) {
                            it.onVisibilityChanged(true)
                        }
                    }
            }
        }

        /**
         * Asks HistoryHostFragment for the care tour; used as the insights step's listener.
         */
        private fun onHistoryReloadClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val eventFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                        } else if (fragment is HistoryHostFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? HistoryHostFragment

            // automatically start tour
            eventFragment?.showCareTour()
        }

        /**
         * Always deeplinks to DONE, with no profile or feature checks.
         */
        private fun onDoneClick(view: View) {
            val deeplink = KardiaDeeplink.KCTour(KCTourStep.DONE)
            DeeplinkRouter.launchDeeplink(NavHelper.contextOf(view), deeplink)
        }

        /**
         * Inner circle access is checked at click time here. With access, the next step is
         * CARE_PLAN; without it, the tour skips straight to PROFILE.
         */
        private fun onCareNavClick(view: View) {
            if (NavHelper.isInnerCircleEnabled()) {
                val deeplink = KardiaDeeplink.KCTour(KCTourStep.CARE_PLAN)
                DeeplinkRouter.launchDeeplink(NavHelper.contextOf(view), deeplink)
            } else {
                val deeplink = KardiaDeeplink.KCTour(KCTourStep.PROFILE)
                DeeplinkRouter.launchDeeplink(NavHelper.contextOf(view), deeplink)
            }
        }

        /**
         * Shows the profile tooltip on CareFragment, where ClinicianTourNavigation shows the care
         * plan tooltip instead.
         */
        private fun onCareRefreshClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val careFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is CareFragment }
                        } else if (fragment is CareFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? CareFragment

            // automatically start tour
            careFragment?.showProfileTooltip()

        }

        /**
         * Runs on the main dispatcher in a new CoroutineScope and returns the launched Job, which
         * the done() listener ignores. The steps inside run in order: clear the pending deeplink,
         * send the popup broadcast if needed, then mark the tutorial seen.
         */
        private fun onDoneGdprClick(view: View) = CoroutineScope(Dispatchers.Main)
            .launch {

                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val diaryFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is DiaryFragment }
                            } else if (fragment is DiaryFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? DiaryFragment
                // drop the pending tour deeplink
                diaryFragment
                    ?.arguments
                    ?.remove("deeplink_type")

                // The broadcast, with action "gdpr_privacy_popup", is sent through
                // LocalBroadcastManager only when AppPreferencesActivity reports that the popup is
                // required.
                val needHipaa = AppPreferencesActivity.isGdprPopRequired()
                if(needHipaa) {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(NavHelper.contextOf(view))
                        .sendBroadcast(Intent("gdpr_privacy_popup"))
                }

                // Runs whether or not the popup broadcast was sent, so finishing the tour always
                // records the help tutorial as seen.
                AppPreferencesActivity.setSeenHelpTutorial(NavHelper.contextOf(view), true)
            }

        /**
         * Premium (ekgAndBpInsights) users get the insights tour. Others get the care tour on the
         * visible event list, when there is one, as in onHistoryDetailClick.
         */
        private fun onHistoryTourClick(view: View) {
            val isPremium = NavHelper.isPremium()
            if (isPremium) {
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val eventFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                            } else if (fragment is HistoryHostFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? HistoryHostFragment

                // automatically start tour
                eventFragment?.showInsightsTour()

            } else {
                // Uses the same two-level lookup as the premium branch. The EventListFragment
                // child must be visible, or no tour starts.
                val activity = NavHelper.contextOf(view) as? AppCompatActivity

                // finds the current fragment
                val eventFragment = activity
                    ?.supportFragmentManager
                    ?.fragments
                    ?.let { fragments ->
                        fragments.firstNotNullOfOrNull { fragment ->
                            if (fragment is NavHostFragment) {
                                fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                            } else if (fragment is HistoryHostFragment) {
                                fragment
                            } else {
                                null
                            }
                        }
                    } as? HistoryHostFragment

                // automatically start tour
                eventFragment
                    ?.childFragmentManager
                    ?.fragments
                    ?.firstOrNull { it.isVisible && it is EventListFragment }
                    ?.let { it as? EventListFragment }?.showCareTour()
            }

        }

        /**
         * Instead of showing a tooltip, this switches HistoryHostFragment to its EKG history
         * navigation.
         */
        private fun onHistoryFilterClick(view: View) {
            val activity = NavHelper.contextOf(view) as? AppCompatActivity

            // finds the current fragment
            val eventFragment = activity
                ?.supportFragmentManager
                ?.fragments
                ?.let { fragments ->
                    fragments.firstNotNullOfOrNull { fragment ->
                        if (fragment is NavHostFragment) {
                            fragment.childFragmentManager.fragments.firstOrNull { it is HistoryHostFragment }
                        } else if (fragment is HistoryHostFragment) {
                            fragment
                        } else {
                            null
                        }
                    }
                } as? HistoryHostFragment

            // automatically start tour
            eventFragment?.navigate(NavigationType.EkgHistoryNavigation)

        }

        fun historyListener() = StepListeners.historyClickListener(this)
        fun stepListener(step: KCTourStep) = StepListeners.stepListener(this, step)
        fun deeplinkStepListener(step: KCTourStep) = StepListeners.deeplinkStepListener(this, step)

        fun listenerForStep(step: KCTourStep) = StepListeners.listenerForStep(this, step)

        /**
         * Clicking runs onHistoryClick. The KCB tier check there happens at click time.
         */
        override fun clinicianReview()  = historyListener()
        /**
         * The coroutine Job returned by onDoneGdprClick is dropped, so the click does not wait for
         * it.
         */
        override fun done()             = View.OnClickListener {
            onDoneGdprClick(it)
        }
        override fun history() = stepListener(KCTourStep.HISTORY_GENERATE_REPORT)
        override fun care() = View.OnClickListener {
            onCareNavClick(it)
        }

        /**
         * This goes back to HISTORY, while history() itself moves forward to
         * HISTORY_GENERATE_REPORT inside MainActivity.
         */
        override fun clinicianReviewCredits() = deeplinkStepListener(KCTourStep.HISTORY)

        override fun historyGenerateReport() = View.OnClickListener {
            onHistoryFilterClick(it)
        }

        override fun profile() = deeplinkStepListener(KCTourStep.PROFILE_INNER_CIRCLE)

        override fun profileInnerCircle() = View.OnClickListener {
            onDoneClick(it)
        }

        override fun insights() = View.OnClickListener {
            onHistoryReloadClick(it)
        }

        /**
         * The profile is loaded once, when this method is called. With auto overread allowed, the
         * listener runs onProfileClick with that same profile; otherwise the tour deeplinks to
         * HISTORY.
         */
        override fun instantAnalysis() = NavHelper.profile().let { profile ->
            if (profile.isAutoOverreadAllowed()) View.OnClickListener {
                onProfileClick(profile, it)
            } else {
                deeplinkStepListener(KCTourStep.HISTORY)
            }
        }

        /**
         * Starts the insights or care tour on the history screen, depending on isPremium at click
         * time.
         */
        override fun ekgHistorySaved() = View.OnClickListener {
            onHistoryTourClick(it)
        }

        /**
         * Shows the profile tooltip on CareFragment when that fragment is found.
         */
        override fun carePlan() = View.OnClickListener {
            onCareRefreshClick(it)
        }
    }
}
