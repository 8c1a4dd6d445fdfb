package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.dialog.MessageDialogFragment
import com.evdabex.aliveecg.R

/**
 * Hosts the pairing fragments and moves between them as PairingViewModel's state changes. On
 * success the paired device's address is returned under "device uuid" (see PairingContract).
 */
class SetupPairingActivity : AppCompatActivity() {

    private val viewModel: PairingViewModel by viewModels()
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_pairing)
        navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        val graph = navController.navInflater.inflate(R.xml.setup_pairing_graph)
        graph.setStartDestination(if (isLocationPermissionGranted()) R.id.locationGrantedDestination else R.id.requestLocationDestination)
        navController.setGraph(graph, null)
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.locationGrantedDestination) startScan()
        }
        viewModel.state.observe(this) { onStateChanged(it) }
    }

    fun isLocationPermissionGranted(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun startScan() {
        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
            viewModel.startPairing()
        } else {
            viewModel.state.value = PairingViewModel.PairingState.BLE_ERROR
        }
    }

    private fun onStateChanged(state: PairingViewModel.PairingState) {
        when (state) {
            PairingViewModel.PairingState.INITIALIZED -> navController.navigate(R.id.locationGrantedDestination)
            PairingViewModel.PairingState.LOCATION_NEEDED -> navController.navigate(R.id.requestLocationDestination)
            PairingViewModel.PairingState.BLE_ERROR -> navController.navigate(R.id.bluetoothFailureDestination)
            PairingViewModel.PairingState.SCAN_TIMEOUT -> navController.navigate(R.id.scanTimeoutDestination)
            PairingViewModel.PairingState.FAILURE, PairingViewModel.PairingState.DEVICE_LOCKED ->
                navController.navigate(R.id.setUpFailureDestination)
            PairingViewModel.PairingState.SUCCESS -> {
                setResult(RESULT_OK, Intent().putExtra("device uuid", viewModel.getDeviceAddress().value))
                navController.navigate(R.id.setUpSuccessDestination)
            }
            PairingViewModel.PairingState.NONE -> Unit
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        MessageDialogFragment(
            this,
            titleText = getString(R.string.setup_pairing_exit),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel),
            listener = SetupPairingActivityFinishListener(this)
        ).show(supportFragmentManager, "SetupPairingExit")
    }
}
