package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.binding2.ScrollDetailBinding4
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.LayoutIds

class SecondInstructionFragment : Fragment(LayoutIds.dynamic_array_list_item) {

    /**
     * Set in onViewCreated; reading it before then throws.
     */
    lateinit var binding: ScrollDetailBinding4

    /**
     * Each of the four sections gets its title and body from the matching step string. The order
     * of assignment does not matter.
     */
    private fun initUI() {
        binding.sectionTwo.title.text = getString(StringResources.instructionStepTwoTitle)
        binding.sectionFour.title.text = getString(StringResources.instructionStepFourTitle)
        binding.sectionThree.title.text = getString(StringResources.instructionStepThreeTitle)
        binding.sectionOne.title.text = getString(StringResources.instructionStepOneTitle)

        binding.sectionTwo.body.setText(getString(StringResources.instructionStepTwoBody))
        binding.sectionFour.body.setText(getString(StringResources.instructionStepFourBody))
        binding.sectionThree.body.setText(getString(StringResources.instructionStepThreeBody))
        binding.sectionOne.body.setText(getString(StringResources.instructionStepOneBody))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ScrollDetailBinding4.bind(view)
        initUI()
    }
}
