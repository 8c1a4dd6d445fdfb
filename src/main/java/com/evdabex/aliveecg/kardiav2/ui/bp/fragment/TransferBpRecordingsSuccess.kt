/*
 * Shows the result screen with the most recent reading in a one-item list, a sync tip that is
 * limited in how often it appears, and buttons for history or another device. All state is read
 * once in onCreateView from the activity-scoped view model and from stored preferences, so later
 * changes show only when the view is created again. Both navigation buttons start the next
 * activity and then finish the current one.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.fragment

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding2.TransferBpRecordingsSuccessBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.bp.AddBloodPressureActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.TransferBpRecordingsActivity
import com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel.TransferBpRecordingsViewModel
import com.evdabex.aliveecg.presenter.bp.BpHistoryActivity
import app.util2.ClickListener
import logging.Logger2
import ui.adapters.BpHistoryAdapter

class TransferBpRecordingsSuccess : Fragment() {
    lateinit var binding: TransferBpRecordingsSuccessBinding
    lateinit var viewModel: TransferBpRecordingsViewModel
    lateinit var adapter : BpHistoryAdapter
    /**
     * Number of view creations in which the sync tip may be shown before it stops appearing on its
     * own, whether or not it was dismissed.
     */
    private val maxIntroShows = 3
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TransferBpRecordingsSuccessBinding.inflate(inflater, container, false)

        viewModel = ViewModelProvider(requireActivity())[TransferBpRecordingsViewModel::class.java]

        binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        
        // The count rises each time the view is created with the tip shown. Example: a stored
        // count of 2 shows the tip and saves 3; after that, 3 < 3 fails and the tip is not made
        // visible again. Pressing the close button stores the dismissal, which stops the tip
        // regardless of the count.
        val tipsShownCount = AppPreferencesActivity.getAutoBpRecordingsSyncTipShownCount()
        val isDismissed = AppPreferencesActivity.isAutoBpRecordingsTipDismissed()
        if (!isDismissed && tipsShownCount < maxIntroShows) {
            AppPreferencesActivity.setAutoBpRecordingsSyncTipShownCount(tipsShownCount + 1)
            binding.tooltipView.visibility = View.VISIBLE
            binding.tooltipCloseButton.setOnClickListener(object : ClickListener() {
                override fun doClick(view: View) {
                    binding.tooltipView.visibility = View.GONE
                    AppPreferencesActivity.setAutoBpRecoringsTipDismiss(true)
                }
            })
        }

        binding.historyButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Guards against a click arriving after the fragment is detached, since
                // requireContext and requireActivity would throw then.
                if (activity == null) return
                val intent = Intent(requireContext(), BpHistoryActivity::class.java)
                intent.putExtra("show_crisis_warning_for_new_recordings", true)
                startActivity(intent)
                requireActivity().finish()
            }
        })

        // The label is chosen once from the current device list. More than one paired device
        // invites choosing another; otherwise the layout's own text stays. A null list counts as
        // zero.
        val bpDevices = viewModel.pairedDevices.value
        if (bpDevices?.size ?: 0 > 1) {
            binding.deviceButton.text = getString(StringResources.chooseAnotherDevice)
        }

        binding.deviceButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                val bpDevices = viewModel.pairedDevices.value
                // Nothing happens while the paired device list is not loaded. With more than one
                // device the user returns to device selection; with one or none, to manual entry.
                if (bpDevices == null) return

                if (bpDevices.size > 1) {
                    startActivity(Intent(requireActivity(), TransferBpRecordingsActivity::class.java))
                    requireActivity().finish()
                } else {
                    startActivity(Intent(requireActivity(), AddBloodPressureActivity::class.java))
                    requireActivity().finish()
                }
            }
        })

        // With no recent item, nothing is bound to the recycler view and adapter stays
        // uninitialized, so it must not be read in that case. The item click listener does
        // nothing.
        if (viewModel.recentBpDatabaseItem != null) {
            val histories = listOf(viewModel.recentBpDatabaseItem!!)

            adapter = BpHistoryAdapter(histories, object : BpHistoryAdapter.OnItemClickListener {
                override fun onItemClick() {
                }
            })

            val layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.setLayoutManager(layoutManager)
            binding.recyclerView.setAdapter(adapter)
        }
        // Logs the recent item's client id and device model; both print as null when there is no
        // item.
        Logger2.log("${viewModel.recentBpDatabaseItem?.clientUuid} ${viewModel.recentBpDatabaseItem?.deviceModel}")

        return binding.root
    }


}
