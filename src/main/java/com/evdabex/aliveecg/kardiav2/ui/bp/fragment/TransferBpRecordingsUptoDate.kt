/*
 * Shows the up-to-date screen of the transfer flow, which offers the history screen or another way
 * to add a reading. Like the success screen, it reads the paired device list once from the
 * activity-scoped view model. Both buttons start the next activity and then finish the current
 * one.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.TransferBpRecordingsUptoDateBinding
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsViewModel
import com.evdabex.aliveecg.presenter.bp.BpHistoryActivity
import app.util2.ClickListener

class TransferBpRecordingsUptoDate : Fragment() {

    lateinit var viewModel: TransferBpRecordingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = TransferBpRecordingsUptoDateBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity())[TransferBpRecordingsViewModel::class.java]

        // The default label is set in code and replaced only when more than one device is paired;
        // a null list counts as zero.
        binding.deviceButton.text = getString(StringResources.addBloodPressure)
        val bpDevices = viewModel.pairedDevices.value

        if ((bpDevices?.size ?: 0) > 1) {
            binding.deviceButton.text = getString(StringResources.chooseAnotherDevice)
        }

        binding.deviceButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val bpDevices = viewModel.pairedDevices.value
                // Nothing happens until the device list is loaded. More than one device restarts
                // device selection. One or none opens manual entry and forwards the
                // CHECK_DAILY_TASK parcelable from the hosting activity's intent, as the intro
                // screen's close button does.
                if (bpDevices == null) return

                if (bpDevices.size > 1) {
                    startActivity(Intent(requireActivity(), TransferBpRecordingsActivity::class.java))
                    requireActivity().finish()
                } else {
                    val intent = Intent(requireActivity(), AddBloodPressureActivity::class.java)
                    intent.putExtra(
                        "CHECK_DAILY_TASK", requireActivity().intent.getParcelableExtra<Parcelable>(
                            "CHECK_DAILY_TASK"
                        )
                    )
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        })

        binding.historyButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Opens history without extras and finishes the current activity, removing it from
                // the back stack.
                val intent = Intent(requireContext(), BpHistoryActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        })

        return binding.root
    }
}
