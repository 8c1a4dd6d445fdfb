/*
 * Shows a bottom sheet that shares a pairing view model with its host activity and closes itself
 * when that view model's result flag turns true. The flag is set back to false after dismissal.
 * Otherwise LiveData would hand the stale true value to the next sheet observing the same
 * activity-scoped view model, and that sheet would close at once.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding.IxdadexPairingSheetBinding
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.IxdadexBpDeviceParingViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class IxdadexPairingDialogFragment : BottomSheetDialogFragment() {

    private lateinit var pairingViewModel : IxdadexBpDeviceParingViewModel
    lateinit var binding: IxdadexPairingSheetBinding
    private var navController: NavController? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = IxdadexPairingSheetBinding.inflate(inflater, container, false)
        // Scoped to the activity, so every fragment of that activity that asks for this view model
        // gets the same instance and the same flag.
        pairingViewModel = ViewModelProvider(requireActivity())[IxdadexBpDeviceParingViewModel::class.java]


        // Looks up a nested nav host among this sheet's child fragments. If none is found, the
        // safe cast gives null and navController stays null.
        val nested =  childFragmentManager.findFragmentById(ResourceIds.navHostContainer)
        val navHostFragment = nested as NavHostFragment?
        navController = navHostFragment?.navController

        // Close the sheet when the flag turns true, then reset it
        pairingViewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (it) {
                dismiss()
                pairingViewModel.resultLiveData.value = false
            }

        }

        return binding.root
    }




}
