/*
 * Fills a four-section instruction screen with step titles and bodies from string resources once
 * the view is bound. Each section has the same two labels: labelOne holds the title and labelTwo
 * the body.
 */
package com.evdabex.aliveecg.stethio.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.binding2.ScrollDetailBinding4
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.LayoutIds

/**
 * The Fragment constructor inflates this layout id, and onViewCreated then binds to the inflated
 * view.
 */
class SecondInstructionFragment : Fragment(LayoutIds.dynamic_array_list_item) {

    /**
     * Not private and set only in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var binding: ScrollDetailBinding4

    private fun initUI() {
        binding.sectionTwo.labelOne.text = getString(StringResources.instructionStepTwoTitle)
        binding.sectionFour.labelOne.text = getString(StringResources.instructionStepFourTitle)
        binding.sectionThree.labelOne.text = getString(StringResources.instructionStepThreeTitle)
        binding.sectionOne.labelOne.text = getString(StringResources.instructionStepOneTitle)

        // setText with a String has the same effect as assigning text above; each body goes to the
        // same section as its matching title.
        binding.sectionTwo.labelTwo.setText(getString(StringResources.instructionStepTwoBody))
        binding.sectionFour.labelTwo.setText(getString(StringResources.instructionStepFourBody))
        binding.sectionThree.labelTwo.setText(getString(StringResources.instructionStepThreeBody))
        binding.sectionOne.labelTwo.setText(getString(StringResources.instructionStepOneBody))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ScrollDetailBinding4.bind(view)
        initUI()
    }
}
