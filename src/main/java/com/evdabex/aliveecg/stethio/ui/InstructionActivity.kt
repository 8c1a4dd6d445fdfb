/*
 * Runs a two-step instruction flow inside a navigation host, with a top section whose back button
 * closes the activity and a bottom section holding back and next buttons, a status text and a
 * progress bar. onCreate inflates the binding before initUi runs. initUi sets the fixed labels and
 * registers a destination listener on the nav controller. Whenever step one or step two becomes
 * current, the listener calls updateBottomNav, which sets whether back is enabled, rewrites the
 * progress and replaces both click handlers. Pressing next on step two opens RecordSoundActivity
 * and finishes this activity.
 */
package com.evdabex.aliveecg.stethio.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.ui.binding2.TwoSectionBinding
import app.util2.ClickListener
import resources.CommonStrings
import com.evdabex.aliveecg.BaseActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
/**
 * Drives both the step text and the progress percentage, so it must match the number of
 * destinations handled by the listener in initUi.
 */
internal const val TOTAL_NAV_STEPS = 2

class InstructionActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initUi runs, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: TwoSectionBinding

    /**
     * Looked up through findNavController on every access rather than cached.
     */
    val navController: NavController
        get() = findNavController(ViewIds.navHostFragment)

    private fun initUi() {
        binding.footerSection.headerImage.setImageResource(DrawableIds.instructionToolbarIcon)
        binding.footerSection.headerTitle.text = getString(StringResources.instructionToolbarTitle)

        binding.footerSection.backButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })

        val bottomNavBinding = binding.headerSection
        bottomNavBinding.startButton.text = getString(StringResources.backButtonText)
        // Back starts disabled and stays so until the destination listener sets its state for the
        // current step.
        bottomNavBinding.startButton.isEnabled = false
        bottomNavBinding.stopButton.text = getString(StringResources.nextButtonText)

        // Each destination change re-applies the bottom bar state, so it also follows popBackStack
        // and system back navigation between steps.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                ViewIds.instructionStepOne -> {
                    updateBottomNav(
                        currentStep = 1,
                        isBackBtnEnabled = false,
                        onNextClicked = {
                            navController.navigate(ViewIds.actionInstructionStepOneToStepTwo)
                        })
                }

                ViewIds.instructionStepTwo -> {
                    updateBottomNav(
                        currentStep = 2,
                        isBackBtnEnabled = true,
                        onBackClicked = {
                            navController.popBackStack()
                        },
                        onNextClicked = {
                            startActivity(Intent(this, RecordSoundActivity::class.java))
                            finish()
                        })
                }
            }
        }
    }

    /**
     * The empty default lambdas let step one omit a back action, since its back button is
     * disabled.
     */
    private fun updateBottomNav(
        currentStep: Int,
        isBackBtnEnabled: Boolean,
        onBackClicked: () -> Unit = {},
        onNextClicked: () -> Unit = {},
    ) {
        val bottomNavBinding = binding.headerSection

        bottomNavBinding.startButton.isEnabled = isBackBtnEnabled
        bottomNavBinding.statusText.text =
            getString(CommonStrings.stepProgressFormat, currentStep, TOTAL_NAV_STEPS)
        // Integer percentage: step 1 gives 1 * 100 / 2 = 50 and step 2 gives 100.
        bottomNavBinding.progressBar.progress = currentStep * 100 / TOTAL_NAV_STEPS
        // setOnClickListener replaces the previous listener, so handlers from the earlier step do
        // not pile up.
        bottomNavBinding.startButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                onBackClicked()
            }
        })
        bottomNavBinding.stopButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                onNextClicked()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TwoSectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView so the root view is already attached.
        handleEdgeToEdgeContent(binding.root)
        initUi()
    }
}
