/*
 * Runs the last step of the booking flow, where the user writes notes for the cardiologist about
 * the report chosen in the previous step. onCreateView builds the binding and shows the report's
 * date and statement from the fragment arguments, then installs the character counter.
 * onViewCreated runs afterwards and prefills the notes, so the counter's watcher is already in
 * place when setText fires. The notes come either from the scheduled appointment in the activity
 * intent (edit mode) or from the shared request in WelnoNiaAppointment. Pressing Next writes the
 * typed text back into that shared request before moving on to the submit destination.
 */
package com.evdabex.telekardia.ui.clinicianreview

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import app.ui.binding.FragmentCrNotesBinding
import com.evdabex.telekardia.models.OverreadData
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.utils.AppUtils

class CRNotesFragment : AppointmentFlowFragment(), View.OnClickListener {
    private lateinit var binding: FragmentCrNotesBinding
    private fun setupViews() {
        val args = arguments
        if (args != null) {
            // This is the OverreadData that CRReportsListFragment puts under the same key when the
            // user presses Next there.
            val overReadRecord: OverreadData = args.getSerializable("arg_selected_ekg_record_id") as OverreadData
            binding.titleText.setText(StringResIds.crNotesTitle)
            binding.dateText.setText(AppUtils.formatDateLongMonth(overReadRecord.reportDate))
            binding.statementText.setText(getString(StringResIds.crNotesStatement, overReadRecord.statement))
        }
        // Character counter shown as "<typed>/160"
        binding.charCountText.text = context?.getString(StringResIds.notesCharCount, binding.notesInput.text.length, 160)
        // The watcher recomputes the count after every change, including setText in populateNotes.
        // A prefilled note of 42 characters therefore shows "42/160" straight away.
        binding.notesInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                binding.charCountText.text = context?.getString(StringResIds.notesCharCount, binding.notesInput.text.length, 160)
            }
        })
    }

    private fun populateNotes() {
        val isInEditMode: Boolean = isInEditMode()
        if (isInEditMode) {
            // When editing an existing appointment, prefill the notes it already has
            val scheduledAppointmentInfo: ScheduledAppointmentInfo = requireActivity().intent.getSerializableExtra("arg_scheduled_appointment") as ScheduledAppointmentInfo? ?: return
            if (!TextUtils.isEmpty(scheduledAppointmentInfo.notesToCardiologist)) {
                binding.notesInput.setText(scheduledAppointmentInfo.notesToCardiologist)
            }
        } else {
            // Notes saved by Next live on the shared current request. Returning to this step in a
            // new booking therefore shows the text typed before.
            if (!TextUtils.isEmpty(WelnoNiaAppointment.getCurrentRequest().notesToCardiologist)) {
                binding.notesInput.setText(WelnoNiaAppointment.getCurrentRequest().notesToCardiologist)
            }
        }
    }

    /**
     * Together with getCurrentStep this makes the screen step 4 of 4.
     */
    override fun getTotalSteps(): Int {
        return 4
    }

    override fun getTitleRes(): Int {
        return StringResIds.crNotesScreenTitle
    }

    override fun getSubtitleRes(): Int {
        return com.evdabex.aliveecg.R.string.cr_notes_subtitle
    }

    override fun getCurrentStep(): Int {
        return 4
    }

    override fun onClick(view: View) {
        super.onClick(view)
        val id: Int = view.id
        if (id == ViewIds.closeButton) {
            AppUtils.showCloseBookingDialog(childFragmentManager)
        } else if (id == ViewIds.backButton) {
            // With inclusive false, every screen above stepDestination is popped, but
            // stepDestination itself stays and becomes the visible screen.
            findNavController().popBackStack(ViewIds.stepDestination, false)
        } else if (id == ViewIds.nextButton) {
            val request: CreateAppointmentRequestInfo = WelnoNiaAppointment.getCurrentRequest()
            // The typed text is stored even when it is empty, which replaces any earlier notes on
            // the request.
            request.notesToCardiologist = binding.notesInput.text.toString()
            findNavController().navigate(ViewIds.submitDestination)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCrNotesBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateNotes()
    }
}
