package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import binding.LeftCarotidInstructionBinding
import app.util2.ClickListener
import app.attrs.DrawableIds
import com.evdabex.aliveecg.LayoutIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel

class LeftCarotidInstructionFragment : Fragment(LayoutIds.fragmentLeftCarotidInstruction) {
    lateinit var binding: LeftCarotidInstructionBinding

    private fun initUI(currentScreenUiModel: ScreenWithOrderUiModel?) {
        // Falls back to screen 4 of 4 when there is no model, whether the list is null or has no
        // LEFT_CAROTID entry.
        val screenNo = currentScreenUiModel?.currentScreenNo ?: 4
        val totalScreens = currentScreenUiModel?.totalScreens ?: 4

        binding.title.text = getString(StringResources.leftCarotidInstructionTitle)
        binding.screenProgress.text = getString(StringResources.screenProgressFormat, screenNo, totalScreens)
        binding.description.text = getString(StringResources.leftCarotidInstructionDescription)
        binding.image.setImageResource(DrawableIds.leftCarotidInstructionImage)
        binding.nextButtonText.text = getString(StringResources.leftCarotidInstructionButtonText)

        binding.nextButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                findNavController().navigate(ViewIds.actionLeftCarotidInstructionNext)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view was inflated from the layout passed to the constructor, so bind rather than
        // inflate.
        binding = LeftCarotidInstructionBinding.bind(view)

        // activityViewModels gives the instance scoped to the host activity, shared with the other
        // fragments there.
        val recordSoundViewModel: RecordSoundViewModel by activityViewModels()
        val currentScreen =
            recordSoundViewModel.supportedScreenUiModelList?.find { it.currentScreen == SupportedScreens.LEFT_CAROTID }
        // Called even when no matching screen was found, so null is passed through.
        recordSoundViewModel.updateCurrentScreenWithOrderUiModel(currentScreen)

        initUI(currentScreen)
    }
}
