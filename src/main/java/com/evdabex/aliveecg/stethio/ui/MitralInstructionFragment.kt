/*
 * Sets up the mitral-step instruction screen of a multi-screen sound-recording flow. When the view
 * is created it finds the MITRAL entry in the screen list held by the activity-scoped
 * RecordSoundViewModel and hands it back to the view model as the current screen. It then fills
 * the shared instruction layout with the mitral title, description, image and a position counter.
 * The Next button moves on through a navigation action. The view model lookup and the binding must
 * both happen before initUI, which reads them.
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
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.viewmodel.RecordSoundViewModel

class MitralInstructionFragment : Fragment(LayoutIds2.fragmentInstruction) {

    /**
     * activityViewModels gives the instance scoped to the host activity, so this fragment sees the
     * same screen list and current screen as the other fragments of that activity.
     */
    private val recordSoundViewModel: RecordSoundViewModel by activityViewModels()
    lateinit var binding: FragmentInstructionBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentInstructionBinding.bind(view)

        // This is null when the list itself is null or holds no MITRAL entry, and that null is
        // passed on unchanged.
        val currentScreenUiModel = recordSoundViewModel.supportedScreenUiModelList
            ?.firstOrNull { it.currentScreen == SupportedScreens.MITRAL }

        // This runs even when the lookup found nothing, so the view model can be handed null.
        recordSoundViewModel.updateCurrentScreenWithOrderUiModel(currentScreenUiModel)
        initUI(currentScreenUiModel = currentScreenUiModel)
    }

    private fun initUI(currentScreenUiModel: ScreenWithOrderUiModel?) {

        // When no model was found, the counter falls back to fixed numbers, so it reads as
        // position 2 of 4.
        val currentScreenPosition = currentScreenUiModel?.currentScreenNo ?: 2
        val totalItems = currentScreenUiModel?.totalScreens ?: 4

        binding.tvTitle.text = getString(StringResources.mitralInstructionHeading)
        binding.tvScreenCount.text = getString(
            StringResources.screenProgressFormat,
            currentScreenPosition,
            totalItems,
        )

        binding.tvDescription.text = getString(StringResources.mitralInstructionDescription)
        binding.ivInstruction.setImageResource(DrawableResources.mitralInstructionImage)
        binding.tvButtonLabel.text = getString(StringResources.instructionButtonLabel)
        // The navigation action is fixed, so the next destination comes from the nav graph and not
        // from the screen model's order.
        binding.btnNext.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                findNavController().navigate(ResourceIds.actionMitralInstructionNext)
            }
        })
    }
}
