/*
 * Configures the right carotid step of the shared recording flow. It supplies the exam options and
 * the heading and description text that BaseRecordingFragment declares and this class overrides.
 */
package com.evdabex.aliveecg.stethio.ui

import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.tallania.stethio.StethIOExamOption
import com.tallania.stethio.enums.ExamType

class RightCarotidRecordingFragment : BaseRecordingFragment() {

    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()

    override fun getStethIOExamOption(): StethIOExamOption {
        // The option values come from the current screen model held by the activity-scoped view
        // model. Only the exam type is fixed here, as VASCULAR.
        val examOptionData =
            StethIoUtil.getStethIOExamOptionData(recordSoundViewModel.currentScreenUiModel)

        return StethIOExamOption(
            ExamType.VASCULAR,
            examOptionData.audioSampleType,
            examOptionData.heartMinimumGain,
            examOptionData.lungTargetLevel,
            examOptionData.heartTargetLevel,
        )
    }

    override fun getTvRecordingDisplayHeading(): String {
        return getString(StringResources.rightCarotidRecordingHeading)
    }

    override fun getTvRecordingDisplayDescription(): String {
        return getString(StringResources.rightCarotidRecordingDescription)
    }
}
