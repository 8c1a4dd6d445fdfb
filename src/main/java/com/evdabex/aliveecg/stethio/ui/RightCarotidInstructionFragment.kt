/*
 * Shows the right carotid instruction screen and sends the user on to its recording screen. When
 * the view is created, it binds the layout and looks up the RIGHT_CAROTID entry in the
 * activity-scoped view model's screen list. It passes that entry back to the view model, then
 * fills the title, progress count, text, image and button from it. The binding must be assigned
 * before initUI runs, because initUI writes through it.
 */
package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import viewbinding.FragmentInstructionBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel

class RightCarotidInstructionFragment : Fragment(LayoutIds2.fragmentInstruction) {
    lateinit var binding: FragmentInstructionBinding

    private fun initUI(currentScreenUiModel: ScreenWithOrderUiModel?) {
        // If no entry matches, or the list itself is null, the progress text falls back to screen
        // 3 of 4.
        val currentScreenNumber = currentScreenUiModel?.currentScreenNo ?: 3
        val totalScreens = currentScreenUiModel?.totalScreens ?: 4

        binding.apply {
            tvTitle.text = getString(StringResources.rightCarotidInstructionTitle)
            tvScreenCount.text = getString(StringResources.screenProgressFormat, currentScreenNumber, totalScreens)
            tvDescription.text = getString(StringResources.rightCarotidInstructionDescription)
            ivInstruction.setImageResource(DrawableResources.rightCarotidInstructionImage)
            tvButtonLabel.text = getString(StringResources.instructionButtonLabel)
            btnNext.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    findNavController().navigate(ViewIds.rightCarotidRecordingAction)
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentInstructionBinding.bind(view)

        // Scoped to the hosting activity, so this is the same view model instance the other exam
        // screens use.
        val viewModel: RecordSoundViewModel by activityViewModels()
        val screenWithOrderUiModel =
            viewModel.supportedScreenUiModelList?.find { it.currentScreen == SupportedScreens.RIGHT_CAROTID }
        // Called even when the lookup found nothing, so a null entry is passed on too.
        viewModel.updateCurrentScreenWithOrderUiModel(screenWithOrderUiModel)

        initUI(screenWithOrderUiModel)
    }
}
