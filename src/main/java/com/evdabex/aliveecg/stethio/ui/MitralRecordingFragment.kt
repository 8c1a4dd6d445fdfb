/*
 * Supplies the mitral step of the recording flow to BaseRecordingFragment through the hooks that
 * base class declares. It builds a heart exam option from settings that StethIoUtil derives from
 * the current screen model in the shared view model, and it gives the mitral heading and
 * description strings.
 */
package com.evdabex.aliveecg.stethio.ui

import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.model.domain.StethIOExamOptionData
import com.evdabex.aliveecg.stethio.util.StethIoUtil
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel
import com.tallania.stethio.StethIOExamOption
import com.tallania.stethio.enums.ExamType

class MitralRecordingFragment : BaseRecordingFragment() {

    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()


    /**
     * The result depends on whatever currentScreenUiModel holds when this is called. The
     * instruction screen sets that model before navigating here.
     */
    override fun getStethIOExamOption(): StethIOExamOption {

        val stethIOExamOptionData: StethIOExamOptionData = StethIoUtil.getStethIOExamOptionData(
            recordSoundViewModel.currentScreenUiModel,
        )

        // The exam type is always HEART. The lung target level is still passed through, as the
        // fourth constructor argument.
        return StethIOExamOption(
            ExamType.HEART,
            stethIOExamOptionData.audioSampleType,
            stethIOExamOptionData.heartMinimumGain,
            stethIOExamOptionData.lungTargetLevel,
            stethIOExamOptionData.heartTargetLevel,
        )
    }

    override fun getTvRecordingDisplayDescription(): String {
        return getString(StringResources.mitralRecordingDescription)
    }

    override fun getTvRecordingDisplayHeading(): String {
        return getString(StringResources.mitralRecordingHeading)
    }
}
