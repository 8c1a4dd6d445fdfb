/*
 * Supplies the left carotid heading, description and exam options to BaseRecordingFragment. The
 * exam option always uses ExamType.VASCULAR. Its other four values come from StethIoUtil, based on
 * whatever current screen model the shared RecordSoundViewModel holds when the base class asks.
 */
package com.evdabex.aliveecg.stethio.ui

import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.model.domain.StethIOExamOptionData
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.tallania.stethio.StethIOExamOption
import com.tallania.stethio.enums.ExamType

class LeftCarotidRecordingFragment : BaseRecordingFragment() {
    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()

    override fun getTvRecordingDisplayHeading(): String =
        getString(StringResources.leftCarotidRecordingHeading)

    override fun getTvRecordingDisplayDescription(): String =
        getString(StringResources.leftCarotidRecordingDescription)

    /**
     * StethIOExamOption takes these values by position (sample type, heart minimum gain, lung
     * target level, heart target level), so reordering them would silently mismatch settings.
     */
    override fun getStethIOExamOption(): StethIOExamOption {
            val stethIOExamOptionData: StethIOExamOptionData = StethIoUtil.getStethIOExamOptionData(
                recordSoundViewModel.currentScreenUiModel
            )
            return StethIOExamOption(
                ExamType.VASCULAR,
                stethIOExamOptionData.audioSampleType,
                stethIOExamOptionData.heartMinimumGain,
                stethIOExamOptionData.lungTargetLevel,
                stethIOExamOptionData.heartTargetLevel
            )
    }
}
