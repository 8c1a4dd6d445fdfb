/*
 * Gives the base recording screen its exam settings, heading and description for pulmonary
 * recording. Settings are built from the activity-scoped view model's current screen model, which
 * the utility turns into gain and sample-type values.
 */
package com.evdabex.aliveecg.stethio.ui

import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.tallania.stethio.StethIOExamOption
import com.tallania.stethio.enums.ExamType

class PulmonaryRecordingFragment: BaseRecordingFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity shares the same screen model.
     */
    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()

    override fun getStethIOExamOption(): StethIOExamOption {

        val data = StethIoUtil.getStethIOExamOptionData(recordSoundViewModel.currentScreenUiModel)

        val lungGain = data.lungTargetLevel // target lung level
        val heartGain = data.heartMinimumGain // min heart gain level
        val targetHeart = data.heartTargetLevel // target heart level

        // Arguments are positional, so their order must match the StethIOExamOption constructor.
        return StethIOExamOption(
            ExamType.HEART,
            data.audioSampleType,
            heartGain,
            lungGain,
            targetHeart
        )
    }

    override fun getTvRecordingDisplayDescription(): String =
        getString(StringResources.pulmonaryRecordingDisplayDescription)

    override fun getTvRecordingDisplayHeading(): String =
        getString(StringResources.pulmonaryRecordingDisplayHeading)
}
