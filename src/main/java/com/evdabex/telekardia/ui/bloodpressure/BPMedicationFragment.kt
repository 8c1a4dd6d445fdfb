/*
 * Asks, in an appointment booking flow, whether the user takes blood pressure medication through a
 * radio group. The chosen button id is stored in WelnoNiaAppointment and mirrored into the
 * activity intent's "arg_bp_other_flow" extra, which is false only when "no" is checked. The Next
 * button reads the same selection to choose between the checkup and warning destinations.
 */
package com.evdabex.telekardia.ui.bloodpressure

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.navigation.fragment.findNavController
import app.booking.AppointmentFlowFragment
import app.ui.binding.RadioOptionsBinding
import app.attrs.StringResIds
import app.attrs.ViewIds
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.utils.AppUtils

class BPMedicationFragment : AppointmentFlowFragment(), View.OnClickListener {
    private lateinit var mBinding: RadioOptionsBinding

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            ViewIds.cancel_button -> AppUtils.showCloseBookingDialog(childFragmentManager)
            // In booking flow the intent is flagged before navigating up; otherwise the stack pops
            // back to the vitals destination, keeping it.
            ViewIds.back_button -> if (isBookingFlow()) {
                requireActivity().intent.putExtra(
                    "arg_navigate_from_medical",
                    true
                )
                findNavController().navigateUp()
            }
            else {
                findNavController().popBackStack(
                    ViewIds.vitalsFragment,
                    false
                )
            }
            // Only an explicit "no" goes to checkup; any other state, including no selection (id
            // -1), goes to the warning screen with the flag true.
            ViewIds.next_button -> if (mBinding.optionGroup.checkedRadioButtonId == ViewIds.radio_no) {
                requireActivity().intent.putExtra(
                    "arg_bp_other_flow",
                    false
                )
                findNavController().navigate(ViewIds.global_action_checkup)
            }
            else {
                requireActivity().intent.putExtra(
                    "arg_bp_other_flow",
                    true
                )
                findNavController().navigate(ViewIds.global_action_warning_fragment)
            }
        }
    }

    override fun getSubtitleRes(): Int {
        return StringResIds.blood_pressure_medication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = RadioOptionsBinding.inflate(
            inflater,
            container,
            false
        )
        // The flag is reset on every view creation, before the saved choice is restored.
        requireActivity().intent.putExtra(
            "arg_bp_other_flow",
            false
        )
        // ID_NULL means nothing was stored; check() runs before the listener is attached, so
        // restoring does not re-save.
        if (WelnoNiaAppointment.getIsTakingMedication() != Resources.ID_NULL) {
            mBinding.optionGroup.check(WelnoNiaAppointment.getIsTakingMedication())
        }
        // Each change stores the new id, recomputes the flag, then refreshes progress.
        mBinding.optionGroup.setOnCheckedChangeListener { _: RadioGroup?, _: Int ->
            WelnoNiaAppointment.setIsTakingMedication(
                mBinding.optionGroup.checkedRadioButtonId)
            if (mBinding.optionGroup.checkedRadioButtonId == ViewIds.radio_no) {
                requireActivity().intent.putExtra(
                    "arg_bp_other_flow",
                    false
                )
            }
            else requireActivity().intent.putExtra(
                "arg_bp_other_flow",
                true
            )
            refreshProgress()
        }
        return mBinding.root
    }

    override fun getCurrentStep(): Int {
        return 4
    }
}
