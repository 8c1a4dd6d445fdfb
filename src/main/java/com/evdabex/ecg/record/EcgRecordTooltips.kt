/*
 * Runs a step-by-step onboarding tour made of Balloon popups, each anchored to a bottom-navigation
 * tab or a screen view and each filling a layout with a heading, texts, a "step x of y" label and
 * a progress bar. Nearly every step shares one balloon that is built lazily by whichever show
 * method runs first; later steps only rewrite its content, rebind its buttons and show it again.
 * Button handlers move the tour on by dismissing the balloon, switching the selected tab, posting
 * a step value to a view model or calling the next show method directly. setOverlayVisible records
 * tour progress in a repository flag from a background coroutine.
 */
package com.evdabex.ecg.record

import com.evdabex.telekardia.utils.AppUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment
import com.evdabex.aliveecg.kardiav2.ui.history.HealthHistoryFragment
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import device.RecordingDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ecg.manager.TelekardiaManager

/**
 * Holds the two balloons and the view model that the click handlers report to. The empty primary
 * constructor leaves both view models null, so every mainViewModel?. and ecgHistoryViewModel?.
 * call becomes a no-op. Each secondary constructor fills exactly one of them, so an instance made
 * for the history detail screen skips all mainViewModel posts, and an instance made with
 * MainActivityViewModel skips the viewStep posts in showMoreOptionsTooltip.
 */
class EcgRecordTooltips() {
    /**
     * Shared balloon used by every show method except showDiaryBottomTooltip. It is built only
     * while null and is never set back to null here, so its layout, arrow orientation, margins and
     * lifecycle owner stay those of the first method that ran. For example, if showDiaryTooltip
     * builds it with ecg_tooltip_diary, a later showDiaryCheckTooltip skips its own
     * ecg_tooltip_diary2 builder and reuses that layout.
     */
    private var tooltip: Balloon? = null
    /**
     * Separate balloon built from the ecg_tooltip_health_history layout, used only for the diary
     * bottom step. Keeping it apart lets the next button of showDiaryTooltip open it without
     * rewriting the first balloon's content.
     */
    private var secondTooltip: Balloon? = null
    /**
     * Anchor and tinted layout saved by showDiaryTooltip so that the back button of
     * showDiaryBottomTooltip can call showDiaryTooltip again with the same views. Both stay null
     * until showDiaryTooltip has run; until then that back button only writes the overlay flag.
     */
    private var diaryAnchorView: View? = null
    private var diaryForegroundView: View? = null
    /**
     * One UserProfile is created on first access and then shared by all steps. Its
     * isCarePlanMember and isClinicianReviewEligible flags choose the texts, the step totals and
     * some navigation targets.
     */
    private val userProfile by lazy { UserProfile() }
    /**
     * Receives stepValue and showPromptA updates from the tab-based steps; it is null unless the
     * MainActivityViewModel constructor was used.
     */
    private var mainViewModel: MainActivityViewModel? = null
    /**
     * Receives viewStep values, posted only by showMoreOptionsTooltip; it is null unless the
     * EcgHistoryDetailViewModel constructor was used.
     */
    private var ecgHistoryViewModel: EcgHistoryDetailViewModel? = null

    /**
     * Both secondary constructors delegate to the empty primary one, so both balloon fields start
     * null and are only built by the first show call.
     */
    constructor(mainViewModel: MainActivityViewModel) : this() {
        this.mainViewModel = mainViewModel
    }

    constructor(ecgHistoryViewModel: EcgHistoryDetailViewModel) : this() {
        this.ecgHistoryViewModel = ecgHistoryViewModel
    }

    /**
     * Shows step 4 above the fourth tab. The step total comes from the care-plan flag alone,
     * without the isFullAccess check used by most other steps: a member sees "step 4 of 8" and
     * anyone else sees "step 4 of 10". showHistoryTopTooltip calls this method when isFullAccess
     * is true.
     */
    fun showHistoryTooltip(
        historyFragment: HealthHistoryFragment,
        bottomNavigationView: BottomNavigationView
    ) {
        // The anchor is the tab's item view inside the navigation bar, so the balloon shown above
        // it points down at that tab.
        val tipTargetView = bottomNavigationView.findViewById<View>(R.id.icon_four)

        // generates a prompt
        if (tooltip == null) {
            // Runs only when no balloon exists yet. A width ratio of 1.0 spans the screen less the
            // 16-unit side margins, and Int.MIN_VALUE is the library's wrap-content size spec. All
            // four dismiss-when flags are false, so taps on the balloon, on the overlay or outside
            // it do not close it. It closes through the dismiss calls in the button handlers or
            // when its lifecycle owner is destroyed.
            tooltip = Balloon.Builder(historyFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.6f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(4)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        historyFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(historyFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        // Writes flag value 2 before the step is filled. The write runs in a background coroutine,
        // so it can complete after this method has already shown the balloon.
        setOverlayVisible(false)

        // set up the contents of the prompt
        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // The main text is the same for both audiences; only the heading, the detail and the
            // step total depend on membership.
            txtView.text =
                historyFragment.requireContext().getString(R.string.log_symptoms_meds_lifestyle)
            // Care-plan members have a shorter tour, so the same step index is shown against 8
            // instead of 10. The progress bar uses the same pair of numbers: progress 4 with max 8
            // fills half of the bar, while 4 with max 10 fills two fifths.
            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    historyFragment.requireContext().getString(R.string.your_care_plan_benefits)
                txtDetail.text =
                    historyFragment.requireContext().getString(R.string.within_the_diary_and_health_history)
                tvProgress.text =
                    historyFragment.requireContext().getString(R.string.step_x_of_y, 4, 8)
                pbProgress.progress = 4
                pbProgress.max = 8
            } else {
                tvStep.text = historyFragment.requireContext().getString(R.string.more_features)
                txtDetail.text =
                    historyFragment.requireContext().getString(R.string.tour_history_detail)
                tvProgress.text =
                    historyFragment.requireContext().getString(R.string.step_x_of_y, 4, 10)
                pbProgress.progress = 4
                pbProgress.max = 10
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            // Both button visibilities are set on every call because the content view is reused,
            // and showDiaryTooltip leaves btStart gone and btCancel visible.
            btStart.visibility = View.VISIBLE

            // setOnClickListener replaces whatever listener an earlier step bound to the same
            // reused button, so each step's handlers apply only after that step has been prepared.
            // Back closes the balloon, selects the first tab and posts STEP_VALUE_4_BACK.
            btStart.setOnClickListener {
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_one
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_4_BACK)
            }
            // Close writes flag 2, dismisses without posting any step value and switches to the
            // second tab.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next writes flag 1 only if the stored flag still reads 0, reselects the fourth tab
            // and posts STEP_VALUE_4_NEXT.
            btNext.setOnClickListener {
                setOverlayVisible(true)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_four
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_4_NEXT)
            }
        }

        // show the balloon, but not if it is already showing.
        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // showAlignTop places the balloon above the tab, which matches the bottom-pointing
                // arrow set in this method's builder.
                popupWindow.showAlignTop(tipTargetView)
            }
        }
    }

    /**
     * Shows step 5 below viewPrevious. Like showHistoryTooltip, it picks the total from the
     * care-plan flag only, giving "step 5 of 8" or "step 5 of 10". It also clears the step value
     * before it binds its own buttons.
     */
    fun showCareTooltip(
        careFragment: Fragment,
        bottomNavigationView: BottomNavigationView,
        viewPrevious: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Sets a top-pointing arrow centred at 0.5 and a 16-unit bottom margin. These settings
            // take effect only if this call is the one that creates the balloon.
            tooltip = Balloon.Builder(careFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        careFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(careFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)
        // Unlike the handlers, this line assigns stepValue directly instead of posting it, so
        // STEP_VALUE_NONE is set before the method continues. With LiveData, a direct assignment
        // must happen on the main thread.
        mainViewModel?.stepValue?.value = MainActivityViewModel.StepValue.STEP_VALUE_NONE

        // getContentView returns the shared balloon's inflated layout, so these lookups find views
        // that earlier steps have already filled. That is why every text, visibility and listener
        // is set again here.
        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // set the fields
            txtView.text =
                careFragment.requireContext().getString(R.string.the_circle_feature_allows_a_secondary)

            // Worked case: a member sees "step 5 of 8" with the bar at 5 of 8, and a non-member
            // sees "step 5 of 10".
            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    careFragment.requireContext().getString(R.string.your_care_plan_benefits)
                txtDetail.text =
                    careFragment.requireContext().getString(R.string.note_that_this_service_is_available)
                tvProgress.text =
                    careFragment.requireContext().getString(R.string.step_x_of_y, 5, 8)
                pbProgress.progress = 5
                pbProgress.max = 8
            } else {
                tvStep.text = careFragment.requireContext().getString(R.string.more_features)
                txtDetail.text = careFragment.requireContext().getString(R.string.tour_care_detail)
                tvProgress.text =
                    careFragment.requireContext().getString(R.string.step_x_of_y, 5, 10)
                pbProgress.progress = 5
                pbProgress.max = 10
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back closes the balloon, selects the first tab and posts STEP_VALUE_5_BACK_TK.
            btStart.setOnClickListener {
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_one
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_5_BACK_TK)
            }
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next writes flag 1 only when the flag still reads 0, selects the second tab and
            // posts STEP_VALUE_4_NEXT, which is the same value the history step posts.
            btNext.setOnClickListener {
                setOverlayVisible(true)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_4_NEXT)
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // showAlignBottom puts the balloon under viewPrevious, which matches the
                // top-pointing arrow set in this method's builder.
                popupWindow.showAlignBottom(viewPrevious)
            }
        }
    }

    /**
     * Shows the first tour step below view and tints diaryConstraintLayout with the blue_alpha
     * drawable. The total has five outcomes: full access with care plan gives 8, full access
     * without it gives 10, care plan without full access gives 7, clinician-review eligibility
     * gives 9, and everyone else gets 6. The method also marks the help tutorial as seen and saves
     * both views so that showDiaryBottomTooltip can return here.
     */
    fun showDiaryTooltip(
        diaryFragment: DiaryFragment,
        bottomNavigationView: BottomNavigationView,
        view: View,
        diaryConstraintLayout: View
    ) {
        // Saved before anything else, so a later back press in showDiaryBottomTooltip can repeat
        // this call with the same anchor and layout.
        diaryAnchorView = view
        diaryForegroundView = diaryConstraintLayout

        // generates a prompt
        if (tooltip == null) {
            // Kept as a builder in tip so the lifecycle owner can be added conditionally before
            // build. The arrow is shown only when the screen is at least 380 dp wide, so it is
            // hidden at 360 dp and shown at 411 dp. The top and bottom margins are 4 here, not 16.
            val tip = Balloon.Builder(diaryFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(4)
                .setMarginBottom(4)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        diaryFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleArrow(AppUtils.screenWidthDp() >= 380.0f)
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)

            // only set the lifecycle owner if the view is active.
            if (diaryFragment.view != null) {
                // viewLifecycleOwner throws IllegalStateException when the fragment has no view.
                // Without this check, a call made before onCreateView or after onDestroyView would
                // crash. In that case the balloon is built with no lifecycle owner at all.
                tip.setLifecycleOwner(diaryFragment.viewLifecycleOwner)
            }

            // The dismiss flags are applied after the optional lifecycle owner, so both branches
            // end up with the same dismissal settings.
            tooltip = tip
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)
        // Marks the help tutorial as seen as soon as the first step is prepared, whether or not
        // the user goes on to finish the tour.
        AppPreferencesActivity.setSeenHelpTutorial(
            AliveECGApp.getAppContext(), true
        )

        // The same reused content view as every other step that shares tooltip, so each field
        // below overwrites whatever the previous step left there.
        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    diaryFragment.requireContext().getString(R.string.your_care_plan_benefits)
            } else {
                tvStep.text = diaryFragment.requireContext().getString(R.string.more_features)
            }

            // set the fields
            txtView.text = diaryFragment.requireContext().getString(R.string.providing_convenient)
            // txtDetail is forced visible here; no other step in this class changes its
            // visibility.
            txtDetail.visibility = View.VISIBLE
            txtDetail.text = diaryFragment.requireContext().getString(R.string.log_notes_and_notifications)

            // A new TelekardiaManager is created for the check. Worked cases: with full access and
            // no care plan, the label reads "step 1 of 10". Without full access, a
            // clinician-review-eligible non-member gets "step 1 of 9". Because the care-plan
            // branch comes before the clinician branch, a user with both flags and no full access
            // gets 7.
            if (TelekardiaManager().isFullAccess()) {
                if (userProfile.isCarePlanMember) {
                    tvProgress.text =
                        diaryFragment.requireContext().getString(R.string.step_x_of_y, 1, 8)
                    pbProgress.progress = 1
                    pbProgress.max = 8
                } else {
                    tvProgress.text =
                        diaryFragment.requireContext().getString(R.string.step_x_of_y, 1, 10)
                    pbProgress.progress = 1
                    pbProgress.max = 10
                }
            } else if (userProfile.isCarePlanMember) {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 1, 7)
                pbProgress.progress = 1
                pbProgress.max = 7
            } else if (userProfile.isClinicianReviewEligible) {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 1, 9)
                pbProgress.progress = 1
                pbProgress.max = 9
            } else {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 1, 6)
                pbProgress.progress = 1
                pbProgress.max = 6
            }

            // Close removes the blue tint at once, writes flag 2 and dismisses the balloon. Unlike
            // most close buttons, it does not switch tabs.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                diaryConstraintLayout.foreground = null

                tooltip?.dismiss()
            }

            // show the cancel button only
            btCancel.visibility = View.VISIBLE
            // This first step swaps the buttons, showing cancel and hiding start. Every later step
            // that reuses this content view sets both back again.
            btStart.visibility = View.GONE
            // Next dismisses this balloon and opens step 2 in secondTooltip straight away. The
            // tint is removed only 250 ms later, on the main thread.
            btNext.setOnClickListener {
                tooltip?.dismiss()

                // show the next prompt.
                showDiaryBottomTooltip(diaryFragment, bottomNavigationView)

                // GlobalScope is not tied to the fragment, so the delayed foreground reset still
                // runs if the fragment's view is destroyed during those 250 ms.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(250)
                    diaryConstraintLayout.foreground = null
                }
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // The show is deferred by 250 ms on the main thread. The isShowing check above
                // therefore reflects the state at call time, and calls made within that window
                // each schedule their own show.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(250)

                    // show the balloon, but not if it is already showing.
                    popupWindow.showAlignBottom(view)

                    // The tint is set only after the balloon is shown. It is cleared by this
                    // step's close and next handlers, or by a later step's handlers that clear the
                    // same layout.
                    diaryConstraintLayout.foreground =
                        ContextCompat.getDrawable(diaryConstraintLayout.context, R.drawable.blue_alpha)
                }
            }
        }
    }

    /**
     * Builds an EcgRecord from fixed literal values plus the user's first name. Each call creates
     * new EcgRecord, RecordingDevice and UserProfile objects and does not touch the balloons.
     */
    fun buildEcgRecord(): EcgRecord {
        val dateRecorded: Long = 1593113706000L
        val deviceType = "triangle_six"
        val firmwareVersion = "X08"
        val hardwareVersion = "X08"
        val algorithmPackage = "KAIv1"
        val algorithmPackageVersion = "KAIv1"
        val uuid = "e6b49990-29ed-45be-8878-f0434687b6c7"
        val heightCm = 98f
        val timeZoneOffset = -25_200
        val deviceSerialNum = "19000037K"
        val algorithmDetermination = AlgorithmDetermination.SINUS_RHYTHM
        // The device object is filled first and then attached, so the record's recordingDevice
        // carries the serial number, firmware and hardware strings assigned here.
        val deviceInfo = RecordingDevice()
        deviceInfo.batteryLevel = heightCm
        deviceInfo.serialNumber = deviceSerialNum
        deviceInfo.firmwareVersion = firmwareVersion
        deviceInfo.hardwareVersion = hardwareVersion
        deviceInfo.deviceType = RecordingDevice.RecordingDeviceType.TRIANGLE
        // rowId and eventRowId both receive 3_000L, and dateRecorded and timeZoneOffset come from
        // the locals declared above.
        val ecgRecord = EcgRecord()
        ecgRecord.rowId = 3_000L
        ecgRecord.uuid = uuid
        ecgRecord.eventRowId = 3_000L
        ecgRecord.dateRecorded = dateRecorded
        ecgRecord.timeZoneOffset = timeZoneOffset
        ecgRecord.userType = 0
        ecgRecord.setRecordedByUser(true)
        ecgRecord.algorithmPackageVersion = algorithmPackageVersion
        ecgRecord.algorithmDetermination = algorithmDetermination
        ecgRecord.algorithmPackage = algorithmPackage
        ecgRecord.deviceType = deviceType
        ecgRecord.recordingDevice = deviceInfo
        // A fresh UserProfile is loaded here instead of using the lazy userProfile field, so the
        // first name is read through load2() on every call.
        ecgRecord.firstName = UserProfile().load2().firstName
        return ecgRecord
    }

    /**
     * Shows the check step above the third tab. The totals are "step 8 of 10" with full access and
     * "step 7 of 9" without it; the care-plan flag changes only the heading. The builder uses the
     * fragment itself rather than its view lifecycle as the lifecycle owner, together with the
     * ecg_tooltip_diary2 layout, and both apply only if this call creates the balloon.
     */
    fun showDiaryCheckTooltip(
        diaryFragment: DiaryFragment,
        bottomNavigationView: BottomNavigationView
    ) {
        // Anchored to the third tab, the same tab that this step's next button selects.
        val tipTargetView = bottomNavigationView.findViewById<View>(R.id.icon_three)

        // generates a prompt
        if (tooltip == null) {
            // Bottom-pointing arrow centred at 0.5, with 16-unit margins on every side.
            tooltip = Balloon.Builder(diaryFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary2)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        diaryFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(diaryFragment)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            if (userProfile.isCarePlanMember) {
                tvStep.text = diaryFragment.getString(R.string.your_care_plan_benefits)
            } else {
                tvStep.text = diaryFragment.getString(R.string.more_features)
            }

            // The main and detail texts do not change with membership on this step.
            txtView.text = diaryFragment.getString(R.string.tour_check_text)
            txtDetail.text = diaryFragment.getString(R.string.tour_check_detail)

            // Membership does not affect the total here: a full-access member still sees 8 of 10,
            // unlike the diary step, where the same user sees 8 steps in total.
            if (TelekardiaManager().isFullAccess()) {
                tvProgress.text = diaryFragment.getString(R.string.step_x_of_y, 8, 10)
                pbProgress.progress = 8
                pbProgress.max = 10
            } else {
                tvProgress.text = diaryFragment.getString(R.string.step_x_of_y, 7, 9)
                pbProgress.progress = 7
                pbProgress.max = 9
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Start selects the second tab before dismissing, then posts true to showPromptA; it
            // posts no step value.
            btStart.setOnClickListener {
                bottomNavigationView.selectedItemId = R.id.icon_two
                tooltip?.dismiss()
                mainViewModel?.showPromptA?.postValue(true)
            }
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next dismisses first, waits 250 ms on the main thread and only then selects the
            // third tab. It posts no step value and writes no overlay flag.
            btNext.setOnClickListener {
                GlobalScope.launch(Dispatchers.Main) {
                    tooltip?.dismiss()
                    delay(250)
                    bottomNavigationView.selectedItemId = R.id.icon_three
                }
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                popupWindow.showAlignTop(tipTargetView)
            }
        }
    }

    /**
     * Shows the profile step above view and tints profileConstraint. The totals are "step 9 of 10"
     * with full access, "step 8 of 9" with clinician-review eligibility, and "step 5 of 6"
     * otherwise. Unlike the other show methods, it does not call setOverlayVisible(false) first.
     */
    fun showProfileTooltip(
        fragment: ProfileFragment,
        bottomNavigationView: BottomNavigationView,
        view: View,
        profileConstraint: ConstraintLayout
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Bottom-pointing arrow, hidden on screens narrower than 380 dp, using the fragment's
            // view lifecycle as owner. These settings apply only when this call builds the
            // balloon.
            tooltip = Balloon.Builder(fragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary2)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleArrow(AppUtils.screenWidthDp() >= 380.0f)
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(fragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        // set up the contents of the prompt
        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    fragment.requireContext().getString(R.string.your_care_plan_benefits)
            } else {
                tvStep.text = fragment.requireContext().getString(R.string.more_features)
            }

            // set the fields
            txtView.text =
                fragment.requireContext().getString(R.string.inner_circle_description_part)
            txtDetail.text =
                fragment.requireContext().getString(R.string.check_out_what_each_of_circle)

            // Full access is checked before clinician eligibility, so a full-access user who is
            // also eligible sees 9 of 10. Care-plan membership changes only the heading here.
            if (TelekardiaManager().isFullAccess()) {
                tvProgress.text =
                    fragment.requireContext().getString(R.string.step_x_of_y, 9, 10)
                pbProgress.progress = 9
                pbProgress.max = 10
            } else if (userProfile.isClinicianReviewEligible) {
                tvProgress.text =
                    fragment.requireContext().getString(R.string.step_x_of_y, 8, 9)
                pbProgress.progress = 8
                pbProgress.max = 9
            } else {
                tvProgress.text =
                    fragment.requireContext().getString(R.string.step_x_of_y, 5, 6)
                pbProgress.progress = 5
                pbProgress.max = 6
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Start runs in a main-thread coroutine: it dismisses, clears the tint, waits 250 ms
            // and then selects the third tab. No step value is posted.
            btStart.setOnClickListener {
                GlobalScope.launch(Dispatchers.Main) {
                    tooltip?.dismiss()
                    profileConstraint.foreground = null
                    delay(250)
                    bottomNavigationView.selectedItemId = R.id.icon_three
                }
            }
            // Close writes flag 2, clears the tint and selects the second tab.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                profileConstraint.foreground = null

                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next clears the tint, selects the second tab and posts STEP_VALUE_9_NEXT, without
            // writing the overlay flag.
            btNext.setOnClickListener {
                tooltip?.dismiss()
                profileConstraint.foreground = null

                bottomNavigationView.selectedItemId = R.id.icon_two

                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_9_NEXT)
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                GlobalScope.launch(Dispatchers.Main) {
                    // give this task a chance to exit before starting the tooltip.
                    delay(250)

                    // Here the tint is applied before the balloon is shown, the reverse of the
                    // order used in the diary steps.
                    profileConstraint.foreground =
                        ContextCompat.getDrawable(profileConstraint.context, R.drawable.blue_alpha)
                    // showAlignTop places the balloon above view, which matches the
                    // bottom-pointing arrow.
                    popupWindow.showAlignTop(view)
                }
            }
        }
    }

    /**
     * Shows step 4 above the fourth tab. showHistoryTopTooltip calls this method when isFullAccess
     * is false. The totals are 7 for care-plan members, 9 for clinician-review-eligible users and
     * 6 for everyone else; full access is not checked here.
     */
    fun showHistoryBottomTooltip(
        historyFragment: HealthHistoryFragment,
        bottomNavigationView: BottomNavigationView
    ) {
        val tipTargetView = bottomNavigationView.findViewById<View>(R.id.icon_four)

        // generates a prompt
        if (tooltip == null) {
            // Same builder settings as showHistoryTooltip, including the 0.6 arrow position and
            // the 4-unit bottom margin.
            tooltip = Balloon.Builder(historyFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.6f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(4)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        historyFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(historyFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // set the fields of the popup.
            txtView.text = historyFragment.getString(R.string.tour_history_pdf_text)
            // The texts do not vary with membership; only the heading and the step total do.
            txtDetail.text = historyFragment.getString(R.string.tour_history_pdf_detail)

            // tvProgress is looked up again in each branch rather than held in a local. Worked
            // case: a non-member who is eligible for clinician review sees "step 4 of 9", and a
            // member sees "step 4 of 7" even if also eligible.
            if (userProfile.isCarePlanMember) {
                tvStep.text = historyFragment.getString(R.string.your_care_plan_benefits)
                popupView.findViewById<TextView>(R.id.tvProgress).text =
                    historyFragment.getString(R.string.step_x_of_y, 4, 7)
                pbProgress.progress = 4
                pbProgress.max = 7
            } else if (userProfile.isClinicianReviewEligible) {
                tvStep.text = historyFragment.getString(R.string.more_features)
                popupView.findViewById<TextView>(R.id.tvProgress).text =
                    historyFragment.getString(R.string.step_x_of_y, 4, 9)
                pbProgress.progress = 4
                pbProgress.max = 9
            } else {
                tvStep.text = historyFragment.getString(R.string.more_features)
                popupView.findViewById<TextView>(R.id.tvProgress).text =
                    historyFragment.getString(R.string.step_x_of_y, 4, 6)
                pbProgress.progress = 4
                pbProgress.max = 6
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back closes the balloon, selects the first tab and posts STEP_VALUE_4_BACK, the same
            // value as the full-access history step.
            btStart.setOnClickListener {
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_one
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_4_BACK)
            }
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next dismisses, waits 250 ms on the main thread, reselects the fourth tab and posts
            // STEP_VALUE_4_NEXT. Unlike the same button in showHistoryTooltip, it leaves the
            // overlay flag alone.
            btNext.setOnClickListener {
                GlobalScope.launch(Dispatchers.Main) {
                    tooltip?.dismiss()
                    delay(250)
                    bottomNavigationView.selectedItemId = R.id.icon_four
                    mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_4_NEXT)
                }
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                popupWindow.showAlignTop(tipTargetView)
            }
        }
    }

    /**
     * Shows step 6 below viewPrevious and tints diaryConstraintLayout. The total depends only on
     * the care-plan flag: "step 6 of 8" for members and "step 6 of 10" otherwise. Members and
     * non-members get different texts, each with a fee string that takes a price argument.
     */
    fun showClinicianReviewStep6Tooltip(
        diaryFragment: DiaryFragment,
        bottomNavigationView: BottomNavigationView,
        viewPrevious: View,
        diaryConstraintLayout: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Top-pointing arrow, hidden below 380 dp, tied to the diary fragment's view lifecycle
            // when this call builds the balloon.
            tooltip = Balloon.Builder(diaryFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        diaryFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleArrow(AppUtils.screenWidthDp() >= 380.0f)
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(diaryFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // Members and non-members differ in heading, main text, fee string and total, so all
            // four are set inside each branch.
            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    diaryFragment.requireContext().getString(R.string.your_care_plan_benefits)
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 6, 8)
                pbProgress.progress = 6
                pbProgress.max = 8
                txtView.text =
                    diaryFragment.requireContext().getString(R.string.be_better_informed_about_your_heart)
                // AppUtils.displayPrice() fills the fee string's format argument, so the price
                // shown is the one that call returns when the step is prepared.
                txtDetail.text =
                    diaryFragment.requireContext().getString(R.string.the_suggested_chronic_fee, AppUtils.displayPrice())
            } else {
                tvStep.text = diaryFragment.requireContext().getString(R.string.more_features)
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 6, 10)
                pbProgress.progress = 6
                pbProgress.max = 10
                txtView.text =
                    diaryFragment.requireContext().getString(R.string.easily_share_ecgs_with_your_clinician)
                txtDetail.text =
                    diaryFragment.requireContext().getString(R.string.the_suggested_report_fee, AppUtils.displayPrice())
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Start writes flag 1 if the flag still reads 0, clears the tint, selects the fourth
            // tab and posts STEP_VALUE_6_BACK_TK.
            btStart.setOnClickListener {
                setOverlayVisible(true)
                diaryConstraintLayout.foreground = null
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_four
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_6_BACK_TK)
            }
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                diaryConstraintLayout.foreground = null
                tooltip?.dismiss()
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next clears the tint, selects the second tab and requests prompt A through
            // showPromptA instead of posting a step value.
            btNext.setOnClickListener {
                tooltip?.dismiss()
                diaryConstraintLayout.foreground = null
                bottomNavigationView.selectedItemId = R.id.icon_two
                mainViewModel?.showPromptA?.postValue(true)
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // Both the show and the tint are deferred by 250 ms on the main thread, so the
                // isShowing check reflects the state when this method ran.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(250)

                    // show the balloon, but not if it is already showing.
                    popupWindow.showAlignBottom(viewPrevious)

                    // show the blue alpha
                    diaryConstraintLayout.foreground =
                        ContextCompat.getDrawable(diaryConstraintLayout.context, R.drawable.blue_alpha)
                }
            }
        }
    }

    /**
     * Shows the more-options step above view. Its buttons report only to
     * ecgHistoryViewModel.viewStep, so they have an effect only on an instance built with the
     * EcgHistoryDetailViewModel constructor, and the method takes no navigation bar. The totals
     * are 7 of 8 or 7 of 10 with full access, and 6 of 7 for members or 6 of 9 for others without
     * it.
     */
    fun showMoreOptionsTooltip(
        moreOptionsButtonBarFragment: MoreOptionsFragment,
        view: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Uses the more-options fragment's view lifecycle as owner, applied only if this call
            // creates the balloon.
            tooltip = Balloon.Builder(moreOptionsButtonBarFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        moreOptionsButtonBarFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(moreOptionsButtonBarFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // set the fields
            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.your_care_plan_benefits)
                txtDetail.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.tour_more_options_detail_care_plan)
                txtView.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.tour_more_options_text_care_plan)
            } else {
                tvStep.text = moreOptionsButtonBarFragment.requireContext().getString(R.string.more_features)
                // Only the non-member detail text takes the price as a format argument.
                txtDetail.text =
                    moreOptionsButtonBarFragment.requireContext()
                        .getString(R.string.tour_more_options_detail, AppUtils.displayPrice())
                txtView.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.tour_more_options_text)
            }

            // Worked case: a member without full access sees "step 6 of 7". Clinician eligibility
            // is not checked on this step.
            if (TelekardiaManager().isFullAccess()) {
                if (userProfile.isCarePlanMember) {
                    tvProgress.text =
                        moreOptionsButtonBarFragment.requireContext().getString(R.string.step_x_of_y, 7, 8)
                    pbProgress.progress = 7
                    pbProgress.max = 8
                } else {
                    tvProgress.text =
                        moreOptionsButtonBarFragment.requireContext().getString(R.string.step_x_of_y, 7, 10)
                    pbProgress.progress = 7
                    pbProgress.max = 10
                }
            } else if (userProfile.isCarePlanMember) {
                tvProgress.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.step_x_of_y, 6, 7)
                pbProgress.progress = 6
                pbProgress.max = 7
            } else {
                tvProgress.text =
                    moreOptionsButtonBarFragment.requireContext().getString(R.string.step_x_of_y, 6, 9)
                pbProgress.progress = 6
                pbProgress.max = 9
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back posts STEP_PREVIOUS to viewStep and does not change tabs, since this step has
            // no navigation bar to work with.
            btStart.setOnClickListener {
                tooltip?.dismiss()
                ecgHistoryViewModel?.viewStep?.postValue(EcgHistoryDetailViewModel.ViewStep.STEP_PREVIOUS)
            }
            // Close writes flag 2 and posts STEP_CLOSE.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                ecgHistoryViewModel?.viewStep?.postValue(EcgHistoryDetailViewModel.ViewStep.STEP_CLOSE)
            }
            // Next chooses the destination by membership: members get STEP_LAST and everyone else
            // gets SHOW_KC_PROFILE. It writes no overlay flag.
            btNext.setOnClickListener {
                tooltip?.dismiss()

                if (userProfile.isCarePlanMember) {
                    ecgHistoryViewModel?.viewStep?.postValue(EcgHistoryDetailViewModel.ViewStep.STEP_LAST)
                } else {
                    ecgHistoryViewModel?.viewStep?.postValue(EcgHistoryDetailViewModel.ViewStep.SHOW_KC_PROFILE)
                }
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // The show is deferred by 250 ms on the main thread, after this method has
                // returned.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(250)

                    // show the balloon, but not if it is already showing.
                    popupWindow.showAlignTop(view)
                }
            }
        }
    }

    /**
     * Shows step 5 below viewPrevious and tints diaryConstraintLayout, with the same texts and
     * builder as the step-6 variant. It is numbered 5 of 7 for members and 5 of 9 otherwise, and
     * its back button goes to the first tab and posts STEP_VALUE_5_BACK.
     */
    fun showClinicianReviewStep5Tooltip(
        diaryFragment: DiaryFragment,
        bottomNavigationView: BottomNavigationView,
        viewPrevious: View,
        diaryConstraintLayout: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Builder settings identical to showClinicianReviewStep6Tooltip.
            tooltip = Balloon.Builder(diaryFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        diaryFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleArrow(AppUtils.screenWidthDp() >= 380.0f)
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(diaryFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // Full access is not checked here, so a member always sees "step 5 of 7" and a
            // non-member "step 5 of 9".
            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    diaryFragment.requireContext().getString(R.string.your_care_plan_benefits)
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 5, 7)
                pbProgress.progress = 5
                pbProgress.max = 7
                txtView.text =
                    diaryFragment.requireContext().getString(R.string.be_better_informed_about_your_heart)
                txtDetail.text =
                    diaryFragment.requireContext().getString(R.string.the_suggested_chronic_fee, AppUtils.displayPrice())
            } else {
                tvStep.text = diaryFragment.requireContext().getString(R.string.more_features)
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 5, 9)
                pbProgress.progress = 5
                pbProgress.max = 9
                txtView.text =
                    diaryFragment.requireContext().getString(R.string.easily_share_ecgs_with_your_clinician)
                txtDetail.text =
                    diaryFragment.requireContext().getString(R.string.the_suggested_report_fee, AppUtils.displayPrice())
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back dismisses the balloon, clears the tint, selects the first tab and posts
            // STEP_VALUE_5_BACK; it does not write the overlay flag.
            btStart.setOnClickListener {
                tooltip?.dismiss()
                diaryConstraintLayout.foreground = null
                bottomNavigationView.selectedItemId = R.id.icon_one
                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_5_BACK)
            }
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
                diaryConstraintLayout.foreground = null
                bottomNavigationView.selectedItemId = R.id.icon_two
            }
            // Next clears the tint, selects the second tab and requests prompt A instead of
            // posting a step value.
            btNext.setOnClickListener {
                tooltip?.dismiss()
                diaryConstraintLayout.foreground = null
                bottomNavigationView.selectedItemId = R.id.icon_two
                mainViewModel?.showPromptA?.postValue(true)
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(250)

                    // show the balloon, but not if it is already showing.
                    popupWindow.showAlignBottom(viewPrevious)

                    // show the blue alpha
                    diaryConstraintLayout.foreground =
                        ContextCompat.getDrawable(diaryConstraintLayout.context, R.drawable.blue_alpha)
                }
            }
        }
    }

    /**
     * Shows the final step centred on view and turns the next button into a done button. Its index
     * always equals its total: for example, full access without care plan gives "step 10 of 10",
     * and eligibility for clinician review without full access gives "step 9 of 9". The parameter
     * named mainActivity is a DiaryFragment, and it becomes the balloon's lifecycle owner if this
     * call builds the balloon.
     */
    fun showMainTooltip(
        mainActivity: DiaryFragment,
        bottomNavigationView: BottomNavigationView,
        view: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // No arrow orientation, arrow position or arrow rule is set in this builder.
            tooltip = Balloon.Builder(mainActivity.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        mainActivity.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(mainActivity)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        // set up the contents of the prompt
        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // set the fields
            if (userProfile.isCarePlanMember) {
                tvStep.text = mainActivity.getString(R.string.your_care_plan_benefits)
                txtView.text = mainActivity.getString(R.string.tour_main_text_care_plan)
                txtDetail.text = mainActivity.getString(R.string.tour_main_detail_care_plan)
            } else {
                tvStep.text = mainActivity.getString(R.string.more_features)
                txtView.text = mainActivity.getString(R.string.in_addition_to_our_discontinuous)
                txtDetail.text = mainActivity.getString(R.string.view_available_package_options)
            }

            // Five outcomes, each with progress equal to max: full access gives 8/8 for members or
            // 10/10 otherwise; without full access, members get 7/7, clinician-eligible users 9/9
            // and everyone else 6/6.
            if (TelekardiaManager().isFullAccess()) {
                if (userProfile.isCarePlanMember) {
                    tvProgress.text = mainActivity.getString(R.string.step_x_of_y, 8, 8)
                    pbProgress.progress = 8
                    pbProgress.max = 8
                } else {
                    tvProgress.text = mainActivity.getString(R.string.step_x_of_y, 10, 10)
                    pbProgress.progress = 10
                    pbProgress.max = 10
                }
            } else if (userProfile.isCarePlanMember) {
                tvProgress.text = mainActivity.getString(R.string.step_x_of_y, 7, 7)
                pbProgress.progress = 7
                pbProgress.max = 7
            } else if (userProfile.isClinicianReviewEligible) {
                tvProgress.text = mainActivity.getString(R.string.step_x_of_y, 9, 9)
                pbProgress.progress = 9
                pbProgress.max = 9
            } else {
                tvProgress.text = mainActivity.getString(R.string.step_x_of_y, 6, 6)
                pbProgress.progress = 6
                pbProgress.max = 6
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Start depends on membership: members go to the second tab with a prompt-A request,
            // and others go to the third tab with STEP_VALUE_10_BACK.
            btStart.setOnClickListener {
                tooltip?.dismiss()

                if (userProfile.isCarePlanMember) {
                    bottomNavigationView.selectedItemId = R.id.icon_two
                    mainViewModel?.showPromptA?.postValue(true)
                } else {
                    bottomNavigationView.selectedItemId = R.id.icon_three
                    mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_10_BACK)
                }
            }
            // Close and done both write flag 2 and dismiss; neither changes tabs nor posts a
            // value.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
            }

            // the last step finishes the tour
            btNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // These changes stay on the reused content view, since no other step sets btNext's
            // text or compound drawables.
            btNext.text = mainActivity.resources.getString(R.string.done)
            btNext.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // showAtCenter places the balloon over the middle of view, which matches a builder
                // that sets no arrow orientation.
                popupWindow.showAtCenter(view)
            }
        }
    }

    /**
     * Shows step 2 above the first tab in secondTooltip, the only balloon this method builds or
     * uses. Only the heading and progress are set. The totals follow the same five cases as the
     * diary step, so a user with no full access, no care plan and no clinician eligibility sees
     * "step 2 of 6".
     */
    fun showDiaryBottomTooltip(
        diaryFragment: DiaryFragment,
        bottomNavigationView: BottomNavigationView
    ) {
        // Anchored to the first tab, which is also the tab this step's next button selects.
        val tipTargetView = bottomNavigationView.findViewById<View>(R.id.icon_one)

        // generates a prompt
        if (secondTooltip == null) {
            // Built with the ecg_tooltip_health_history layout and the diary fragment's view
            // lifecycle, at most once per EcgRecordTooltips instance.
            secondTooltip = Balloon.Builder(diaryFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_health_history)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        diaryFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(diaryFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        // No txtView or txtDetail is set on this layout; only the heading, progress and buttons
        // are touched.
        secondTooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            if (userProfile.isCarePlanMember) {
                tvStep.text =
                    diaryFragment.requireContext().getString(R.string.your_care_plan_benefits)
            } else {
                tvStep.text = diaryFragment.requireContext().getString(R.string.more_features)
            }

            // set the fields
            if (TelekardiaManager().isFullAccess()) {
                // A full-access member sees "step 2 of 8", and a full-access non-member sees "step
                // 2 of 10".
                if (userProfile.isCarePlanMember) {
                    tvProgress.text =
                        diaryFragment.requireContext().getString(R.string.step_x_of_y, 2, 8)
                    pbProgress.progress = 2
                    pbProgress.max = 8
                } else {
                    tvProgress.text =
                        diaryFragment.requireContext().getString(R.string.step_x_of_y, 2, 10)
                    pbProgress.progress = 2
                    pbProgress.max = 10
                }
            } else if (userProfile.isCarePlanMember) {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 2, 7)
                pbProgress.progress = 2
                pbProgress.max = 7
            } else if (userProfile.isClinicianReviewEligible) {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 2, 9)
                pbProgress.progress = 2
                pbProgress.max = 9
            } else {
                tvProgress.text =
                    diaryFragment.requireContext().getString(R.string.step_x_of_y, 2, 6)
                pbProgress.progress = 2
                pbProgress.max = 6
            }

            // Close writes flag 2 and dismisses only secondTooltip; the selected tab stays as it
            // is.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                secondTooltip?.dismiss()
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back dismisses this balloon and reopens the diary step with the views saved by
            // showDiaryTooltip; if either saved view is null, it only writes flag 2. The
            // main-thread scope is created for each click and is not tied to any lifecycle.
            btStart.setOnClickListener {
                CoroutineScope(Dispatchers.Main).launch {
                    secondTooltip?.dismiss()
                    val anchor = diaryAnchorView
                    val layout = diaryForegroundView
                    if (anchor != null && layout != null) {
                        showDiaryTooltip(diaryFragment, bottomNavigationView, anchor, layout)
                    } else {
                        setOverlayVisible(false)
                    }
                }
            }
            // Next selects the first tab and posts STEP_VALUE_3_NEXT; it writes no overlay flag.
            btNext.setOnClickListener {
                secondTooltip?.dismiss()

                bottomNavigationView.selectedItemId = R.id.icon_one

                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_3_NEXT)
            }
        }

        // Shown directly, with no isShowing check and no delay.
        secondTooltip?.showAlignTop(tipTargetView)
    }

    /**
     * Shows step 3 below view on the history screen. The totals follow the same five cases as the
     * diary step, for example "step 3 of 8" for a full-access member. Its next button picks the
     * step-4 method itself instead of posting a step value.
     */
    fun showHistoryTopTooltip(
        historyFragment: HealthHistoryFragment,
        bottomNavigationView: BottomNavigationView,
        view: View
    ) {
        // generates a prompt
        if (tooltip == null) {
            // Top-pointing arrow with 16-unit margins, tied to the history fragment's view
            // lifecycle if this call builds the balloon.
            tooltip = Balloon.Builder(historyFragment.requireContext())
                .setLayout(R.layout.ecg_tooltip_diary)
                .setArrowSizeResource(R.dimen.tooltip_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setCornerRadiusResource(R.dimen.tooltip_height)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        historyFragment.requireContext(),
                        R.color.tooltip_background
                    )
                )
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.tooltip_overlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(historyFragment.viewLifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        setOverlayVisible(false)

        tooltip?.getContentView()?.let { popupView ->
            val tvStep = popupView.findViewById<TextView>(R.id.tvStep)
            val txtView = popupView.findViewById<TextView>(R.id.txtView)
            val txtDetail = popupView.findViewById<TextView>(R.id.txtDetail)
            val tvProgress = popupView.findViewById<TextView>(R.id.tvProgress)
            val pbProgress = popupView.findViewById<ProgressBar>(R.id.pbProgress)
            val imgClose = popupView.findViewById<ImageView>(R.id.imgClose)
            val btCancel = popupView.findViewById<Button>(R.id.btCancel)
            val btStart = popupView.findViewById<Button>(R.id.btStart)
            val btNext = popupView.findViewById<Button>(R.id.btNext)

            // set the fields of the popup.
            if (userProfile.isCarePlanMember) {
                tvStep.text = historyFragment.requireContext().getString(R.string.your_care_plan_benefits)
                txtView.text =
                    historyFragment.requireContext().getString(R.string.use_your_inner_circle_to_notify)
            } else {
                tvStep.text = historyFragment.requireContext().getString(R.string.more_features)
                txtView.text = historyFragment.requireContext().getString(R.string.share_hr_data_with_your_care)
            }
            // The detail text is the same for members and non-members; only the heading and main
            // text differ.
            txtDetail.text =
                historyFragment.requireContext().getString(R.string.your_healthkit_data_plots_and_statistics)

            // Worked case: a non-member without full access but eligible for clinician review sees
            // "step 3 of 9".
            if (TelekardiaManager().isFullAccess()) {
                if (userProfile.isCarePlanMember) {
                    tvProgress.text =
                        historyFragment.requireContext().getString(R.string.step_x_of_y, 3, 8)
                    pbProgress.progress = 3
                    pbProgress.max = 8
                } else {
                    tvProgress.text =
                        historyFragment.requireContext().getString(R.string.step_x_of_y, 3, 10)
                    pbProgress.progress = 3
                    pbProgress.max = 10
                }
            } else if (userProfile.isCarePlanMember) {
                tvProgress.text =
                    historyFragment.requireContext().getString(R.string.step_x_of_y, 3, 7)
                pbProgress.progress = 3
                pbProgress.max = 7
            } else if (userProfile.isClinicianReviewEligible) {
                tvProgress.text =
                    historyFragment.requireContext().getString(R.string.step_x_of_y, 3, 9)
                pbProgress.progress = 3
                pbProgress.max = 9
            } else {
                tvProgress.text =
                    historyFragment.requireContext().getString(R.string.step_x_of_y, 3, 6)
                pbProgress.progress = 3
                pbProgress.max = 6
            }

            // Close writes flag 2, dismisses and selects the second tab.
            imgClose.setOnClickListener {
                setOverlayVisible(false)
                tooltip?.dismiss()

                bottomNavigationView.selectedItemId = R.id.icon_two
            }

            // hide the cancel button
            btCancel.visibility = View.GONE
            btStart.visibility = View.VISIBLE

            // Back dismisses, selects the second tab and posts STEP_VALUE_3_BACK.
            btStart.setOnClickListener {
                tooltip?.dismiss()

                bottomNavigationView.selectedItemId = R.id.icon_two

                mainViewModel?.stepValue?.postValue(MainActivityViewModel.StepValue.STEP_VALUE_3_BACK)
            }
            // Next calls the following step directly on the same fragment. Both choices reuse the
            // just-dismissed tooltip, rebinding its buttons and refilling its content.
            btNext.setOnClickListener {
                tooltip?.dismiss()

                // the next step depends on the subscription
                if (TelekardiaManager().isFullAccess()) {
                    showHistoryTooltip(historyFragment, bottomNavigationView)
                } else {
                    showHistoryBottomTooltip(historyFragment, bottomNavigationView)
                }
            }
        }

        tooltip?.let { popupWindow ->
            if (!popupWindow.isShowing) {
                // showAlignBottom places the balloon under view, which matches the top-pointing
                // arrow.
                popupWindow.showAlignBottom(view)
            }
        }
    }

    /**
     * Records tour state in the repository's tour flag, always with first argument true, from a
     * GlobalScope coroutine on the default dispatcher. The read and write therefore stay off the
     * main thread and finish after the caller returns. Passing true writes 1 only when the flag
     * reads 0; passing false always writes 2. For example, after a close has written 2, a later
     * next click leaves the flag at 2. If roomRepo is null, the !! throws inside the coroutine,
     * not in the caller.
     */
    private fun setOverlayVisible(visible: Boolean) {
        GlobalScope.launch {
            if (visible) {
                // Read and write are separate calls, so a value of 1 or 2 that is already stored
                // is left untouched by this branch.
                if (AliveECGApp.roomRepo!!.readFromTourFlag(true) == 0) {
                    AliveECGApp.roomRepo!!.setFromTourFlag(true, 1)
                }
            } else {
                // Written unconditionally, so any close or step setup resets the flag to 2,
                // whatever it held before.
                AliveECGApp.roomRepo!!.setFromTourFlag(true, 2)
            }
        }
    }
}
