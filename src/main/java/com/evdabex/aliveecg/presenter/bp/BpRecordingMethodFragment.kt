/*
 * Lets the user choose how to record a blood pressure reading, passing each click to the host
 * activity, which must implement BloodPressureEntryFragment.Callback and is captured at attach
 * time. The primary button reports onMeasurementCancelled and the secondary reports
 * disconnectDevice. The secondary button is shown only when the device manager reports the region
 * as eligible, and the left image finishes the activity.
 */
package com.evdabex.aliveecg.presenter.bp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import app.ui.binding2.DualButtonBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.BloodPressureEntryFragment.Callback

class BpRecordingMethodFragment : Fragment() {
    /**
     * Assigned in onCreateView and never cleared, so it points at the most recently inflated view.
     */
    private lateinit var binding: DualButtonBinding

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching fails at once unless the host implements Callback, so the callbacks
        // below only skip when detached.
        if (context is Callback) {
            callback = context
        } else {
            throw IllegalArgumentException("The host of this fragment must implement BloodPressureFragmentCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DualButtonBinding.inflate(inflater, container, false).apply {

            // Eligibility is read once per view creation, so a later change appears only after the
            // view is rebuilt.
            secondaryButton.visibility = if (IxdadexDeviceManager.getInstance().isRegionEligible) View.VISIBLE else View.GONE

            primaryButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    callback?.onMeasurementCancelled()
                }
            })

            secondaryButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    callback?.disconnectDevice()
                }
            })

            leftImage.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    activity?.finish()
                }
            })

        }

        return binding.root
    }
}
