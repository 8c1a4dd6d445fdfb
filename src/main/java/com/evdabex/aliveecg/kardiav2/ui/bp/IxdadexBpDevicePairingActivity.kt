/*
 * Runs the Bluetooth blood-pressure pairing flow as a navigation graph in a NavHostFragment. This
 * activity receives the step fragments' callbacks and moves the graph forward. An activity-scoped
 * view model holds the data shared across steps: the device address from the "data" extra and the
 * selected peripheral. A button leaves the flow for manual entry and carries the daily-task extra
 * along. That button is hidden on the destination without manual entry.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.ixdadex.device.BluetoothDevice2
import app.ui.binding2.FragmentHostBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.BaseActivity
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.ui.bp.fragment.FindBpDeviceFragment
import com.evdabex.aliveecg.kardiav2.ui.bp.fragment.IxdadexPairingInfoFragment
import com.evdabex.aliveecg.kardiav2.ui.bp.fragment.PairingUserSelectionFragment
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.IxdadexBpDeviceParingViewModel

class IxdadexBpDevicePairingActivity : BaseActivity(),
    FindBpDeviceFragment.DeviceSelectionListener, PairingUserSelectionFragment.NavigationListener,
    IxdadexPairingInfoFragment.NavigationListener {

    private lateinit var viewModel: IxdadexBpDeviceParingViewModel
    private lateinit var binding: FragmentHostBinding

    /**
     * Stays null if the nav host fragment is not found, and then every navigate call below is
     * skipped through the safe call.
     */
    private var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Scoped to this activity, so the instance and its stored address and device survive
        // configuration changes.
        viewModel = ViewModelProvider(this).get(IxdadexBpDeviceParingViewModel::class.java)
        // Null when the launching intent has no "data" extra.
        viewModel.deviceAddress = intent?.extras?.getString("data")
        val navHostFragment =
            supportFragmentManager.findFragmentById(ViewIds.navHostFragment) as NavHostFragment?

        binding.button.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Forwards the task extra so AddBloodPressureActivity can complete the task after
                // a save; a missing extra is passed on as null.
                startActivity(Intent(this@IxdadexBpDevicePairingActivity, AddBloodPressureActivity::class.java).apply {
                    putExtra("CHECK_DAILY_TASK", intent.getParcelableExtra<Parcelable>("CHECK_DAILY_TASK"))
                })
                finish()
            }
        })
        binding.imageView.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { finish() }
        })

        navController = navHostFragment?.navController
        // Runs on each destination change. INVISIBLE hides the button but keeps its layout space,
        // so the screen does not shift between steps.
        navController?.addOnDestinationChangedListener { _, destination, _ ->
            if(destination.id == ViewIds.destinationWithoutManualEntry){
                binding.button.visibility = View.INVISIBLE
            }
            else {
                binding.button.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called by the pairing-info step to move to the next destination.
     */
    override fun navigateToNextStep() {
        navController?.navigate(ViewIds.actionPairingInfoNext)
    }

    /**
     * The peripheral is stored before navigating, so it is already in the view model when the next
     * destination opens.
     */
    override fun onPeripheralSelected(ixdadexPeripheral: BluetoothDevice2) {
        viewModel.device = ixdadexPeripheral
        navController?.navigate(ViewIds.actionPeripheralSelected)
    }

    fun onPairingFinished() {
        navController?.navigate(ViewIds.actionPairingFinished)
    }

    /**
     * Advances past the user-selection step.
     */
    override fun selectUser(userId: Int) {
        navController?.navigate(ViewIds.actionUserSelected)
    }
}
