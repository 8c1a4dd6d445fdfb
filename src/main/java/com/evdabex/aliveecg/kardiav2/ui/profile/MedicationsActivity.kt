package com.evdabex.aliveecg.kardiav2.ui.profile

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel.Screen
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import dagger.hilt.android.AndroidEntryPoint
import app.ui.binding2.FrameBinding

/**
 * Medications host. Uses [MedicationDataViewModel]'s screen stack to switch
 * between the medications list and the add/edit medication fragments.
 *
 * Marks [HealthDetailsProgressEntity] viewed via
 * progressHealthDetailViewModel.markViewed and sets it as the default
 * (canceled) result.
 */
@AndroidEntryPoint
class MedicationsActivity : HiltMedicationsActivity() {
    private lateinit var binding: FrameBinding

    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel

    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity

    /** Holds the screen stack that drives navigation between the medications
     *  list and the add/edit medication form.
     */
    private val medicationDataViewModel: MedicationDataViewModel by viewModels()

    /**
     * Pulls [HealthDetailsProgressEntity] from intent extras, marks the
     * medications section as viewed and returns the entity as the
     * canceled result.
     */
    private fun loadHealthDetails() {
        if (intent.hasExtra("health_data")) {
            healthDetailsProgressEntity = intent.getSerializableExtra("health_data") as HealthDetailsProgressEntity
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed(
                "medications", healthDetailsProgressEntity
            )
        }
        // Default result carries the entity back to the caller.
        val intent = Intent()
        // This is set before any navigation, so every way of finishing returns the viewed entity
        // unless a fragment sets another result.
        intent.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_CANCELED, intent)
    }

    /**
     * Shows the add-or-edit medication form and puts it on the back stack.
     */
    private fun showAddEditMedicationFragment(animated: Boolean) {
        // Each call builds a new fragment from the current entity, so loadHealthDetails must run
        // before any screen is shown.
        val fragment = AddEditMedicationsFragment().newInstance(healthDetailsProgressEntity)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (animated) {
            fragmentTransaction.setCustomAnimations(
                R.anim.regular,
                R.anim.regular,
                R.anim.regular,
                R.anim.regular
            )
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
        if (fragment != null) {
            fragmentTransaction.replace(
                binding.container.id,
                fragment,
                AddEditMedicationsFragment.TAG
            )
        }
        // Every screen change adds a back-stack entry, so fragment pops line up one to one with
        // popScreen.
        fragmentTransaction.addToBackStack(AddEditMedicationsFragment.TAG).commit()
    }

    /**
     * Shows the medications-list fragment and puts it on the back stack.
     */
    private fun showMedicationsListFragment(animated: Boolean) {
        val fragment = MedicationListFragment().newInstance(healthDetailsProgressEntity)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (animated) {
            fragmentTransaction.setCustomAnimations(
                R.anim.fade, R.anim.half_forgotten,
                R.anim.fade, R.anim.half_forgotten
            )
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
        if (fragment != null) {
            fragmentTransaction.replace(
                binding.container.id,
                fragment,
                MedicationListFragment.getTag()
            )
        }
        // Showing the list again pushes a new entry rather than returning to an earlier one.
        fragmentTransaction.addToBackStack(MedicationListFragment.getTag()).commit()
    }

    /** Subscribes to [MedicationDataViewModel.getNextScreen] and
     *  swaps fragments accordingly ([Screen.MEDICATIONS_LIST] / [Screen.ADD_EDIT_MEDICATION]),
     *  always without animation. */
    private fun observeNextScreen() {
        medicationDataViewModel.getNextScreen().observe(this) { nextScreen: Screen? ->
            medicationDataViewModel.getAnimatedNavigation()
            // A null screen, or any other screen, changes nothing.
            when (nextScreen) {
                Screen.MEDICATIONS_LIST -> {
                    showMedicationsListFragment(false)
                }
                Screen.ADD_EDIT_MEDICATION -> {
                    showAddEditMedicationFragment(false)
                }
                else -> {}
            }
        }
    }

    /**
     * Pops the fragment back stack (or finishes if only the root is present).
     * Also notifies [MedicationDataViewModel] so its own [Screen] stack stays
     * in sync.
     */
    override fun onBackPressed() {
        // A stack size of 1 means only the initial MEDICATIONS_LIST remains. Finishing keeps the
        // canceled result set in loadHealthDetails.
        if (medicationDataViewModel.getStack().size == 1) {
            finish()
        } else {
            // Updates the fragment stack and the view model's screen stack together.
            supportFragmentManager.popBackStack()
            medicationDataViewModel.popScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FrameBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)
        handleEdgeToEdgeContent(root)

        // Pushes the initial screen to the stack
        medicationDataViewModel.pushScreen(Screen.MEDICATIONS_LIST)
        // This must be assigned before loadHealthDetails, which calls markViewed on it.
        progressHealthDetailViewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)
        loadHealthDetails()
        // The observer is added last, because its fragments read healthDetailsProgressEntity.
        observeNextScreen()
    }
}
