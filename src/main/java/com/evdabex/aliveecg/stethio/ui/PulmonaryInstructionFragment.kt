/*
 * Sets up the pulmonary-step instruction screen of the recording flow, in the same way as the
 * mitral screen. It looks up the PULMONARY entry in the activity-shared RecordSoundViewModel and
 * stores it back as the current screen. It then fills the shared instruction layout with pulmonary
 * text, image and a position counter, and wires Next to a navigation action. After setting up the
 * UI it also registers the fragment with ViewUtils.registerBackIgnore.
 */
package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import viewbinding.FragmentInstructionBinding
import app.util2.ClickListener
import analytics.ViewUtils
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel

class PulmonaryInstructionFragment : Fragment(LayoutIds2.fragmentInstruction) {
    /**
     * Scoped to the activity, so the screen list and current screen are shared with the other
     * fragments of the flow.
     */
    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()
    lateinit var binding: FragmentInstructionBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentInstructionBinding.bind(view)

        // This yields null if the list is null or has no PULMONARY entry.
        val currentScreenUiModel = recordSoundViewModel.supportedScreenUiModelList
            ?.firstOrNull { it.currentScreen == SupportedScreens.PULMONARY }

        recordSoundViewModel.updateCurrentScreenWithOrderUiModel(currentScreenUiModel)
        initUI(currentScreenUiModel = currentScreenUiModel)
        // This call is made only after the UI is filled, and the mitral screen has no matching
        // call.
        ViewUtils.registerBackIgnore(this)
    }

    private fun initUI(currentScreenUiModel: ScreenWithOrderUiModel?) {

        // Without a model, the counter shows position 1 of 4.
        val currentScreenPosition = currentScreenUiModel?.currentScreenNo ?: 1
        val totalItems = currentScreenUiModel?.totalScreens ?: 4

        binding.tvTitle.text = getString(StringResources.pulmonaryInstructionHeading)
        binding.tvScreenCount.text = getString(
            StringResources.screenProgressFormat,
            currentScreenPosition,
            totalItems
        )
        binding.tvDescription.text = getString(StringResources.pulmonaryInstructionDescription)
        binding.ivInstruction.setImageResource(DrawableResources.pulmonaryInstructionImage)
        binding.tvButtonLabel.text = getString(StringResources.instructionButtonLabel)
        // Only this fixed action decides which screen follows the pulmonary step.
        binding.btnNext.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                findNavController().navigate(ResourceIds.actionPulmonaryInstructionNext)
            }
        })
    }
}
