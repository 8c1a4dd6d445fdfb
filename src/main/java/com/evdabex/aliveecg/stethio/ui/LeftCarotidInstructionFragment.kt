/*
 * Shows the left carotid instruction screen and records it as the current step in the
 * activity-scoped RecordSoundViewModel. onViewCreated binds the view and searches the view model's
 * supported screen list for the LEFT_CAROTID entry. It hands that result to the view model, then
 * fills the title, step counter, description, image and button from it. The next button follows a
 * fixed navigation action.
 */
package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import viewbinding.FragmentInstructionBinding
import app.util2.ClickListener
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel

class LeftCarotidInstructionFragment : Fragment(LayoutIds2.fragmentInstruction) {
    lateinit var binding: FragmentInstructionBinding

    private fun initUI(currentScreenUiModel: ScreenWithOrderUiModel?) {
        // Falls back to "4 of 4" when the list is null or has no LEFT_CAROTID entry.
        val screenNo = currentScreenUiModel?.currentScreenNo ?: 4
        val totalScreens = currentScreenUiModel?.totalScreens ?: 4

        binding.tvTitle.text = getString(StringResources.leftCarotidInstructionTitle)
        binding.tvScreenCount.text = getString(StringResources.screenProgressFormat, screenNo, totalScreens)
        binding.tvDescription.text = getString(StringResources.leftCarotidInstructionDescription)
        binding.ivInstruction.setImageResource(DrawableIds.leftCarotidInstructionImage)
        binding.tvButtonLabel.text = getString(StringResources.leftCarotidInstructionButtonText)

        binding.btnNext.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                findNavController().navigate(ViewIds.actionLeftCarotidInstructionNext)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentInstructionBinding.bind(view)

        // activityViewModels shares one instance with the host activity and its other fragments,
        // so the recording fragment reads the same state.
        val recordSoundViewModel: RecordSoundViewModel by activityViewModels()
        val currentScreen =
            recordSoundViewModel.supportedScreenUiModelList?.find { it.currentScreen == SupportedScreens.LEFT_CAROTID }
        // Called before the UI is filled, even when the lookup returned null.
        recordSoundViewModel.updateCurrentScreenWithOrderUiModel(currentScreen)

        initUI(currentScreen)
    }
}
