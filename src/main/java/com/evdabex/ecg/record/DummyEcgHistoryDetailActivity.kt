/*
 * Shows one ECG record built by EcgRecordTooltips: date, determination tag and color, heart rate,
 * chart header, and a MoreOptionsFragment of menu actions. The ECG screen is filled in onCreate,
 * and a coroutine then scrolls the options fragment into view and posts ViewStep.FROM_KPLUS to the
 * shared view model. The view model's viewStep LiveData is the only way the screen ends.
 * onCheckStatus maps each terminal step to a finish method that sets a RESULT_OK intent carrying
 * boolean extras for the caller, resets viewStep to VALUE_NONE and calls finish().
 */
package com.evdabex.ecg.record

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.evdabex.telekardia.utils.AppUtils
import analytics.DeterminationMapper
import analytics.ViewUtils2
import app.ui.binding2.DummyEcgHistoryDetailBinding
import app.util2.DateTimeUtil
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.DimenResources
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity
import com.evdabex.ecg.record.EcgHistoryDetailViewModel.ViewStep
import com.evdabex.ecg.record.MoreOptionsFragment.ActionType
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Activity for displaying an ECG record in detail.
 */
class DummyEcgHistoryDetailActivity : HiltDummyEcgHistoryDetailBase() {
    /**
     * Scoped to this activity through viewModels(), so it outlives configuration changes; its
     * viewStep drives both the post-layout signal and every exit path.
     */
    val viewModel: EcgHistoryDetailViewModel by viewModels()
    /**
     * Assigned in onCreate before setResultView runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DummyEcgHistoryDetailBinding
    private val determinations = listOf(
        AlgorithmDetermination.NORMAL,
        AlgorithmDetermination.AFIB,
        AlgorithmDetermination.UNCLASSIFIED,
        AlgorithmDetermination.BRADYCARDIA,
        AlgorithmDetermination.TACHYCARDIA,
        AlgorithmDetermination.UNREADABLE,
        AlgorithmDetermination.SINUS_RHYTHM,
        AlgorithmDetermination.SINUS_RHYTHM_PACS,
        AlgorithmDetermination.SINUS_RHYTHM_PVCS,
        AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS
    )
    /**
     * Starts at the UNCLASSIFIED screen's ordinal and is replaced in setResultView with the index
     * EcgUtils.getDetailsIndex derives from the record's determination and algorithm.
     */
    private var determinationIndex = DeterminationDetailsActivity.DetailsScreen.UNCLASSIFIED.ordinal

    // Show buttons to the user
    private fun bottomBarUI(record: EcgRecord) {
        // Dispatchers.Main queues the fragment transaction as a new main-thread task instead of
        // running it inline inside setResultView.
        lifecycleScope.launch(Dispatchers.Main) {
            showMoreOptions(record)
        }
    }

    /**
     * Observer for viewStep; only STEP_LAST, STEP_PREVIOUS, SHOW_KC_PROFILE and STEP_CLOSE end the
     * activity, while VALUE_NONE and FROM_KPLUS fall through every check with no effect.
     */
    private fun onCheckStatus(kcToolTipValue: ViewStep) {
        if (kcToolTipValue == ViewStep.STEP_LAST) {
            finishWithNextStep(true)
        }
        if (kcToolTipValue == ViewStep.STEP_PREVIOUS) {
            finishWithPrevious(true)
        }
        if (kcToolTipValue == ViewStep.SHOW_KC_PROFILE) {
            finishWithKcProfile(true)
        }
        if (kcToolTipValue == ViewStep.STEP_CLOSE) {
            finishWithClose(true)
        }
    }

    /**
     * Returns only is_from_kardia_plus; without from_next or show_kc_profile the caller can tell
     * this is a plain close. Passing false does nothing.
     */
    private fun finishWithClose(closeClick: Boolean) {
        if (closeClick) {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("is_from_kardia_plus", true)
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            // Reset before finish() so a later delivery of the stored step to an observer does not
            // repeat the exit.
            viewModel.viewStep.value = ViewStep.VALUE_NONE
            finish()
        }
    }

    /**
     * from_next=true tells the caller to advance; finishWithPrevious sends the same extras with
     * from_next=false.
     */
    private fun finishWithNextStep(isShowLastStep: Boolean) {
        if (isShowLastStep) {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("from_next", true)
            bundle.putBoolean("is_from_kardia_plus", true)
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            viewModel.viewStep.value = ViewStep.VALUE_NONE
            finish()
        }
    }

    private fun finishWithPrevious(isPreviousToShow: Boolean) {
        if (isPreviousToShow) {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("from_next", false)
            bundle.putBoolean("is_from_kardia_plus", true)
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            viewModel.viewStep.value = ViewStep.VALUE_NONE
            finish()
        }
    }

    /**
     * The 100 ms post lets layout settle before measuring. getHitRect gives frag's bounds in its
     * parent's coordinates, and the scroll view is asked to bring that rectangle of constr on
     * screen, with immediate=false so it scrolls smoothly.
     */
    private fun scrollFragmentIntoView(
        scrollView: NestedScrollView,
        constr: ConstraintLayout,
        frag: FragmentContainerView
    ) {
        scrollView.postDelayed(java.lang.Runnable {
            val rect = Rect()
            frag.getHitRect(rect)
            scrollView.requestChildRectangleOnScreen(constr, rect, false)
        }, 100)
    }

    /**
     * HealthKit records get status-based options, others algorithm-based ones. The list is then
     * edited in place and passed to the fragment as a serializable argument under MORE_OPTIONS.
     */
    private fun showMoreOptions(record: EcgRecord) {
        val fragment = MoreOptionsFragment()
        val moreInfo = if (record.isHealthKit)
            viewModel.getButtonBarOptionsForStatus(record)
        else
            viewModel.getButtonBarOptionsForAlgorithm(record)

        val isLoggedIn = viewModel.awaitingOverreadState.value
        if (isLoggedIn != null && isLoggedIn.first == true) {
            moreInfo.menuItems.remove(ActionType.CLINICIAN_REVIEW)
        }
        // Move clinician review to the top of the list
        moreInfo.menuItems.remove(ActionType.CLINICIAN_REVIEW)
        moreInfo.menuItems.add(0, ActionType.CLINICIAN_REVIEW)

        val userProfile = UserProfile.load()
        // Checked last, so an ineligible profile never shows the entry, whatever the steps above
        // did.
        if (!userProfile.isOverreadEligible) {
            // Hide it when user not eligible
            moreInfo.menuItems.remove(ActionType.CLINICIAN_REVIEW)
        }
        val args = Bundle()
        args.putSerializable("MORE_OPTIONS", moreInfo)
        fragment.arguments = args
        // replace() swaps out any earlier options fragment in the container instead of stacking
        // another one.
        supportFragmentManager.beginTransaction()
            .replace(ResourceIds.fragmentContainerMoreOptions, fragment)
            .commit()
    }

    private fun updateHeaderVisibility(record: EcgRecord) {
        // Six-lead records get a taller chart strip from a dimension resource, the second label,
        // and no first label or info row.
        if (record.isTriangleSixDevice) {
            val params: ViewGroup.LayoutParams = binding.analysisResultEcgview.layoutParams
            params.height = resources.getDimension(DimenResources.sixLeadStripHeight).toInt()
            binding.analysisResultEcgview.layoutParams = params
            binding.labelTwo.visibility = View.VISIBLE
            binding.labelOne.visibility = View.GONE
            binding.infoRow.visibility = View.GONE
        } else {
            binding.labelTwo.visibility = View.GONE
            binding.labelOne.visibility = View.VISIBLE
            binding.infoRow.visibility = View.VISIBLE
            if (!record.inverted || record.isTriangleSixDevice) {
                binding.valueOne.text = getText(StringResources.valueOneText)
            } else {
                binding.valueOne.text = getText(StringResources.invertedValueOneText)
                binding.valueTwo.text = getText(StringResources.invertedValueTwoText)
                binding.analysisResultEcgview.setInvertedECG(true)
            }
        }
    }

    private fun finishWithKcProfile(showKCProfile: Boolean) {
        if (showKCProfile) {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("show_kc_profile", true)
            bundle.putBoolean("is_from_kardia_plus", true)
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            viewModel.viewStep.value = ViewStep.VALUE_NONE
            finish()
        }
    }

    /**
     * Binding must be inflated and set as content before setResultView, which writes into its
     * views; the observer is registered afterwards and still receives the FROM_KPLUS posted later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DummyEcgHistoryDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewUtils2.applyWindowInsets(binding.root)

        setResultView()
        val data = viewModel.viewStep
        data.observe(this, ::onCheckStatus)
    }

    fun setResultView() {
        val record = EcgRecordTooltips().buildEcgRecord()
        // With no record the views keep their layout defaults, and neither the options fragment
        // nor the FROM_KPLUS step is produced.
        if (record == null) {
            Logger2.instance.warn("setResultView(): Still waiting on saved record")
            return
        }

        val dateString = DateTimeUtil.formatDayDateTimeLocale(record.toDateTime(), this@DummyEcgHistoryDetailActivity)
        binding.chartInclude.tvDateTime.text = dateString

        // A missing determination falls back to NO_ANALYSIS for the view model label and the
        // details index; the tag and color come from the record itself.
        val determination = record.algorithmDetermination ?: AlgorithmDetermination.NO_ANALYSIS

        binding.chartInclude.tvDetermination.setText(DeterminationMapper.getRecordAnalysisTag(record))
        binding.chartInclude.viewDeterminationColor.setBackgroundResource( DeterminationMapper.getRecordAnalysisColor(record))
        // HealthKit records have no determination info button.
        if (record.isHealthKit) {
            binding.chartInclude.btnDeterminationInfo.visibility = View.GONE
        } else {
            binding.chartInclude.btnDeterminationInfo.visibility = View.VISIBLE
        }
        val bpm = getString(StringResources.heartRateFormat, AppUtils.formatHeartRate(record.heartRate))
        binding.chartInclude.tvHeartRate.text = bpm

        updateHeaderVisibility(record)
        binding.footerText.visibility = View.VISIBLE
        viewModel.setDeterminationLabel(determination, record.algorithm)
        determinationIndex =
            EcgUtils.getDetailsIndex(determination, record.algorithm)

        bottomBarUI(record)
        // lifecycleScope cancels these delays if the activity is destroyed. The 300 ms wait gives
        // the options fragment time to be committed and laid out before scrolling.
        lifecycleScope.launch {
            val toolTipHeightView = binding.fragmentContainerMoreOptions
            val rect = Rect()
            toolTipHeightView.getLocalVisibleRect(rect)
            delay(300)
            scrollFragmentIntoView(binding.ecgHistoryLayout, binding.constrLay, toolTipHeightView)
            // Jumps straight to the container's y offset, while the delayed smooth request above
            // may adjust the position again 100 ms later.
            binding.ecgHistoryLayout.scrollTo(0, toolTipHeightView.y.roundToInt())
            delay(500)
            // postValue goes through the main thread, so the observer registered in onCreate gets
            // FROM_KPLUS about 800 ms after setResultView starts; onCheckStatus has no branch for
            // it.
            viewModel.viewStep.postValue(ViewStep.FROM_KPLUS)
        }
    }
}
