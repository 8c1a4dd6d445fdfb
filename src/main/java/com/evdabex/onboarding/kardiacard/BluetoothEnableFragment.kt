/*
 * Shows the Bluetooth-enable step of the KardiaCard flow, whose next button navigates to the
 * following step. Each time its view is created it records milestone 1, so the host activity can
 * restart the flow here. It reads and writes the activity-scoped flow view model, which the host
 * activity fills from its launch intent.
 */
package com.evdabex.onboarding.kardiacard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.evdabex.aliveecg.AppPreferencesActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import app.ui.binding2.BluetoothEnableBinding
import app.util2.ClickListener

class BluetoothEnableFragment : Fragment() {
    private lateinit var binding: BluetoothEnableBinding
    private val viewModel: BluetoothFlowViewModel by activityViewModels()

    private fun showBluetoothOffWarning() {
        // Shows the snackbar only when scanningState is true, which the host sets from the
        // is_code_redeemed extra, and connectedState is not yet true; a null connectedState counts
        // as not yet shown.
        if (viewModel.scanningState.value == true && viewModel.connectedState.value != true) {
            (requireActivity() as BluetoothFlowActivity).showSnackBarWithIcon(
                ContextCompat.getDrawable(requireContext(), DrawableIds.snackbarIcon),
                getString(StringResources.codeRedeemedMessage),
                null
            )
            // show the snackbar only once
            viewModel.connectedState.value = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BluetoothEnableBinding.inflate(inflater, container, false)
        val navController = findNavController()
        binding.nextButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                navController.navigate(ResourceIds.actionBluetoothEnableNext)
            }
        })
        // Runs on every view creation, so the connectedState guard is what stops the snackbar from
        // repeating when the user returns to this step.
        showBluetoothOffWarning()

        // the flow resumes at this step next time
        AppPreferencesActivity.setKardiaCardBluetoothOnboardingMilestone(1)
        return binding.root
    }
}
