/*
 * Collects the contact phone number and communication mode for an appointment booking or edit
 * flow, then stores them on the shared appointment request. onCreateView reads a phone number from
 * the activity intent and builds the views. onViewCreated reads a scheduled appointment in edit or
 * follow-up mode, wires the view model observers and fetches the modes, and onResume restores the
 * stored mode and fetches again. A TextWatcher inserts dashes as the user types and re-validates
 * on each change, which drives the Next button's enabled state. Next writes the country-prefixed
 * number to the intent, the view model and WelnoNiaAppointment; Submit sends the channel type
 * update and navigates once the result succeeds.
 */
package com.evdabex.telekardia.ui.mode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.booking.AppointmentFlowFragment
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.R
import app.attrs.BaseDialogActivity
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.CommunicationModesResponse
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.ui.contact.EditContactViewModel
import com.evdabex.telekardia.utils.ApiErrorException
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.TelekardiaEnums.AnalyticsEvent
import com.evdabex.telekardia.utils.TelekardiaEnums.ApiErrorCode
import com.evdabex.telekardia.utils.TelekardiaEnums.BookingSection
import com.evdabex.telekardia.utils.TelekardiaEnums.CountryCode
import databinding.FragmentCommunicationModeBinding
import logging.Logger2
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CommunicationModeFragment : AppointmentFlowFragment(),
    View.OnClickListener {
    /**
     * Channel type id of the scheduled appointment, set by readAppointment; in edit mode
     * fetchModes selects the mode whose modeId equals it, and it stays 0 when no appointment extra
     * exists.
     */
    private var appointmentChannelTypeId = 0
    private var channelId: String? = null
    /**
     * Team id returned by readAppointment; in edit mode fetchModes passes it to
     * fetchCommunicationModesForTeam.
     */
    private var teamId: String? = null
    /**
     * Seeded from the shared AppUtils.minimumCount in setupViews, replaced by the first mode's
     * modeId outside edit mode, and written back to AppUtils.minimumCount when Next succeeds.
     */
    private var channelType = 0
    private var selectedMode: CommunicationModesResponse.CommunicationMode? = null
    private lateinit var binding: FragmentCommunicationModeBinding
    /**
     * Set by the key listener when delete is pressed on a non-empty field and cleared at the end
     * of afterTextChanged, so dash insertion is skipped for that one edit.
     */
    private var isBackspacePressed = false
    /**
     * Re-entrancy guards: the watcher calls setText on its own field, which fires the watcher
     * again, and each flag makes that nested call skip its formatting block.
     */
    private var isOnChangeRunning = false
    private var isAfterChangeRunning = false
    /**
     * Assigned in loadPhoneFromIntent, which onCreateView calls before the fetchModes observer
     * reads it.
     */
    private lateinit var phoneNumber : String
    /**
     * Chooses the validation rule in validatePhone and the prefix added on Next; the SA option
     * overrides the US default.
     */
    private var selectedCountry: CountryCode = CountryCode.US
    private val viewModel: CommunicationModeViewModel by activityViewModels()
    private val contactViewModel: EditContactViewModel by viewModels()
    /**
     * Dash-free digits kept only after validatePhone succeeds; a failed check leaves the last
     * valid value in place.
     */
    private var validatedPhone = ""

    override fun getSubtitleRes() = R.string.subtitle_phone

    private fun setupViews() {
        // Restores the channel type the Next button last stored in AppUtils.minimumCount.
        channelType = AppUtils.minimumCount
        binding.title.setText(R.string.title_communication_mode)
        binding.backButton.setOnClickListener(this)

        setProgressVisibility(false)
        setupPhoneInput()

        val isMultiCountry = AppointmentManager.getInstance().session.isMultiCountry

        // Country picker is only shown for multi-country sessions
        if (isMultiCountry) {
            binding.expandToggle.visibility = View.VISIBLE
            // Toggles the country list and swaps the arrow icon to match its visibility.
            binding.expandToggle.setOnClickListener {
                if (binding.expandableContent.visibility == View.VISIBLE) {
                    binding.expandIcon.setImageResource(R.drawable.ic_arrow_right)
                    binding.expandableContent.visibility = View.GONE
                } else {
                    binding.expandIcon.setImageResource(R.drawable.ic_arrow_up)
                    binding.expandableContent.visibility = View.VISIBLE
                }
            }

            // Each country option stores the country, updates the label and flag, and collapses
            // the list.
            binding.usOption.setOnClickListener {
                selectedCountry = CountryCode.US
                binding.countryText.setText(R.string.united_states)
                binding.flagImage.setImageResource(R.drawable.flag_us)
                binding.expandIcon.setImageResource(R.drawable.ic_arrow_right)
                binding.expandableContent.visibility = View.GONE
            }

            binding.saOption.setOnClickListener {
                selectedCountry = CountryCode.SA
                binding.countryText.setText(R.string.saudi_arabia)
                binding.flagImage.setImageResource(R.drawable.flag_sa)
                binding.expandIcon.setImageResource(R.drawable.ic_arrow_right)
                binding.expandableContent.visibility = View.GONE
            }

            // Set correct default by appointment country
            if (WelnoNiaAppointment.getCountryCode() == CountryCode.SA) {
                // callOnClick runs the option's handler at once, so the default country comes from
                // the appointment's stored country code.
                binding.saOption.callOnClick()
            } else {
                binding.usOption.callOnClick()
            }
            if (binding.etContactNumber.text.isNotEmpty()) {
                binding.phoneLayout.isErrorEnabled = false
                binding.phoneLayout.error = null
            }
        }
    }

    /**
     * Removes dashes and trims, fails on any remaining non-digit, then defers to
     * AppUtils.isValidPhone for the selected country; for example "555-123-4567" is checked as
     * "5551234567".
     */
    private fun validatePhone(): Boolean {
        var number = binding.etContactNumber.text.toString().replace("-", "").trim()
        for (i in number.indices) {
            val c = number[i]
            if (Character.isDigit(c)) continue
            return false
        }
        if (AppUtils.isValidPhone(number, selectedCountry)) {
            validatedPhone = number
            return true
        } else return false
    }

    private fun setProgressVisibility(showProgress: Boolean) {
        binding.progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
    }

    /**
     * Dismisses any dialog tagged "ERROR_DIALOG" before showing or hiding the saving progress;
     * when the host is not a BaseDialogActivity only the dismissal happens.
     */
    private fun setProgressDialog(visible: Boolean) {
        val existingFragment = requireActivity().supportFragmentManager.findFragmentByTag("ERROR_DIALOG") as? DialogFragment
        existingFragment?.dismiss()
        (activity as? BaseDialogActivity)?.let {
            if (visible) {
                it.showProgressMessage(getString(R.string.lbl_saving))
            } else {
                it.dismissProgressDialog()
            }
        }
    }

    private fun showErrorSnackbar() {
        AppUtils.showSnackbar(
            requireContext(),
            requireView().rootView,
            null,
            getString(R.string.lbl_api_unexpected_error),
            0
        )
    }

    /**
     * Ignores empty input; otherwise shows the number without its country prefix and with dashes,
     * and switches to Saudi Arabia when the raw number starts with that country code, leaving the
     * current country otherwise.
     */
    private fun applyPhoneNumber(phoneNumber: String) {
        if (phoneNumber.isEmpty()) return
        val strippedPhone = AppUtils.formatPhoneDashes(AppUtils.stripCountryPrefix(phoneNumber))
        binding.etContactNumber.setText(strippedPhone)
        if (phoneNumber.startsWith(CountryCode.SA.countryCode)) {
            binding.saOption.callOnClick()
        }
        updateNextState()
    }

    private fun loadPhoneFromIntent() {
        // A missing extra becomes an empty string, which later makes fetchModes ask the contact
        // view model for a phone.
        val intentPhone = requireActivity().intent.getStringExtra("arg_profile_phone_number") ?: ""
        phoneNumber = intentPhone
        if (phoneNumber.startsWith("+")) {
            // Only numbers beginning with "+" lose their prefix here, while the view model
            // receives the raw intent value.
            phoneNumber = AppUtils.stripCountryPrefix(phoneNumber)
        }
        viewModel.setPhone(intentPhone)
    }

    private fun savePhoneToIntent(validatedPhone: String) {
        // Writes the prefixed number back under the same key loadPhoneFromIntent reads.
        requireActivity().intent.putExtra("arg_profile_phone_number",validatedPhone)
    }

    private fun setupPhoneInput() {
        // Returning false lets the key event still reach the field; the listener only records
        // whether it was a delete.
        binding.etContactNumber.setOnKeyListener { _, keyCode, _ ->
            isBackspacePressed = keyCode == KeyEvent.KEYCODE_DEL && binding.etContactNumber.length() >= 1
            false
        }
        val phoneWatcher = createPhoneWatcher()
        binding.etContactNumber.removeTextChangedListener(phoneWatcher)
        binding.etContactNumber.addTextChangedListener(phoneWatcher)
        AppUtils.disableTextSelection(binding.etContactNumber)
    }

    private fun showInvalidPhoneError() {
        binding.phoneLayout.isErrorEnabled = true
        binding.phoneLayout.error = getString(R.string.invalid_phone)
    }

    /**
     * Does not validate; it only needs non-empty text and a selected mode, so callers run
     * validatePhone first where validity matters.
     */
    private fun updateNextState() {
        if (binding.etContactNumber.text.isNotEmpty() && selectedMode != null) {
            nextImage.isEnabled = true
        } else {
            disableNext()
        }
    }

    /**
     * Called from both onViewCreated and onResume; the observer runs when the modes list arrives.
     */
    private fun fetchModes() {
        if (isInEditMode()) {
            viewModel.fetchCommunicationModesForTeam(teamId)
        } else viewModel.fetchCommunicationModes()
        viewModel.getCommunicationModes().observe(viewLifecycleOwner) { communicationModes ->
            setProgressVisibility(true)
            if (!isInEditMode()) {
                // Select first by default
                val defaultMode = communicationModes[0]
                selectedMode = defaultMode
                channelType = defaultMode!!.modeId
                viewModel.setSelectedMode(defaultMode)
            } else {
                // In edit mode the mode matching the appointment's channel type is selected; if
                // several match, the last one wins.
                for (mode in communicationModes) {
                    if (mode?.modeId != null && mode.modeId == appointmentChannelTypeId) {
                        selectedMode = mode
                        updateNextState()
                    }
                }
            }
            // Only when the intent supplied no number is the stored contact phone loaded.
            if (phoneNumber.isEmpty()) contactViewModel.loadPhone()
        }
    }

    /**
     * Besides load errors, wires a chain: a loaded contact phone goes into the view model,
     * emitPhone republishes it as phoneEvent, and outside edit mode that event fills the field.
     */
    private fun observeErrors(){
        contactViewModel.loadError.observe(viewLifecycleOwner) { error ->
            handleError(error)
        }

        contactViewModel.phoneNumber.observe(viewLifecycleOwner) { phone ->
            viewModel.setPhone(phone)
            viewModel.emitPhone()
        }

        viewModel.phoneEvent.observe(viewLifecycleOwner) { phone ->
            if (!isInEditMode()) applyPhoneNumber(phone)
        }
    }

    /**
     * Returns the physician's team id, or an empty string when the intent carries no scheduled
     * appointment; it also fills the phone field from the appointment when one is present.
     */
    private fun readAppointment(): String {
        val appointment =
            requireActivity().intent.getSerializableExtra("arg_scheduled_appointment")
        if (appointment != null) {
            // The extra is cast to ScheduledAppointmentInfo, so any other serializable under this
            // key throws here.
            appointment as ScheduledAppointmentInfo
            this.appointmentChannelTypeId = appointment.appointmentChannelTypeId.toInt()
            val phone = appointment.phone
            if (!phone.isNullOrEmpty()) {
                applyPhoneNumber(phone)
                updateNextState()
            }
            return appointment.physician.teamId
        }
        return ""
    }

    // Inserts dashes after the 3rd and 7th character unless the user is deleting
    private fun createPhoneWatcher(): TextWatcher {
        // Both onTextChanged and afterTextChanged add the dash, each behind its own flag, so the
        // nested callbacks that setText triggers do not format again. Typing "555" becomes "555-",
        // and "555-123" becomes "555-123-".
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            /**
             * After formatting, validity decides whether Next is enabled; with backspace pressed
             * the text is left alone, so deleting back to "555" does not put the dash back.
             */
            override fun afterTextChanged(s: Editable) {
                if (!isAfterChangeRunning) {
                    isAfterChangeRunning = true
                    if (!isBackspacePressed) {
                        var text = s.toString().trim()
                        if (text.length == 3 || text.length == 7) {
                            text += "-"
                        }
                        binding.etContactNumber.setText(text)
                    }
                    isAfterChangeRunning = false
                    if (validatePhone()) updateNextState() else disableNext()
                }
                // Runs on every change, nested ones included: a Saudi number with more than 9
                // digits, such as "512-345-6789" with 10, shows the invalid error, and any other
                // state clears it.
                if (selectedCountry == CountryCode.SA && s.toString().replace("-", "").length > 9) {
                    showInvalidPhoneError()
                }
                else{
                    binding.phoneLayout.isErrorEnabled = false
                    binding.phoneLayout.error = null
                }
                isBackspacePressed = false
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Uses the input text size when the field has text and the hint size when it is
                // empty.
                if (s.isNotEmpty()) {
                    binding.etContactNumber.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_edit_text)
                    )
                } else {
                    binding.etContactNumber.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_hint)
                    )
                }

                if (!isOnChangeRunning) {
                    isOnChangeRunning = true
                    if (!isBackspacePressed) {
                        var input = binding.etContactNumber.text.toString().trim()
                        when (input.length) {
                            3, 7 -> input += "-"
                        }
                        binding.etContactNumber.setText(input)
                        // Moves the cursor to the end because setText would otherwise reset it.
                        binding.etContactNumber.setSelection(input.length)
                    }
                    if (validatePhone()) updateNextState() else disableNext()
                    isOnChangeRunning = false
                }
            }
        }
    }


    /**
     * For an ApiErrorException, an edit-not-allowed error shows its message and then still falls
     * through to the past-dates check, which shows the server message in a dialog or else a
     * snackbar. Unknown-host and timeout errors show the offline dialog, and any other error shows
     * the generic one; these casts throw if the host is not a BaseDialogActivity.
     */
    override fun handleError(error: Throwable) {
        // Show dialog/snackbar/etc
        if (error is ApiErrorException) {
            if (error.isEditNotAllowed) {
                showEditBlockedMessage()
            }
            if (error.errorCode == ApiErrorCode.SLOTS_PAST_DATES) {
                (requireActivity() as BaseDialogActivity).showErrorDialog(
                    "unknown_error",
                    getString(R.string.lbl_error_title),
                    error.message,
                    getString(R.string.ok)
                )
            } else
                showErrorSnackbar()
        } else if (error is UnknownHostException || error is SocketTimeoutException) {
            (activity as BaseDialogActivity).showErrorDialog(
                "offline",
                getString(R.string.lbl_offline_title),
                getString(R.string.lbl_offline),
                getString(R.string.lbl_local_cancel)
            )
        } else {
            (activity as BaseDialogActivity).showErrorDialog(
                "exception",
                getString(R.string.lbl_error_title),
                getString(R.string.lbl_error_message),
                getString(R.string.ok)
            )
        }
    }

    /**
     * Back navigates up and returns before super.onClick; every other id reaches super.onClick at
     * the end.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.closeButton) {
            // Outside edit mode, close opens the booking close dialog instead of leaving the
            // screen.
            if (!isInEditMode()) AppUtils.showCloseBookingDialog(childFragmentManager)
            else findNavController().navigateUp()
        } else if (view.id == R.id.backButton) {
            findNavController().navigateUp()
            return
        } else if (view.id == R.id.nextButton) {
            // Next stores the channel type, the prefixed phone and the selected mode on the shared
            // request, and the country only for multi-country sessions. It then goes to review in
            // edit mode or to the next step otherwise, and shows the phone error if validation
            // fails.
            if (validatePhone()) {
                AppUtils.minimumCount = channelType
                val stringValue = AppUtils.addCountryPrefix(
                    validatedPhone, selectedCountry
                )
                savePhoneToIntent(stringValue)
                viewModel.setPhone(stringValue)
                if (AppointmentManager.getInstance().session.isMultiCountry) {
                    WelnoNiaAppointment.setCountryCode(selectedCountry)
                }
                WelnoNiaAppointment.getCurrentRequest().phone = stringValue
                WelnoNiaAppointment.setSelectedCommunication(selectedMode)
                WelnoNiaAppointment.getCurrentRequest().appointmentChannelType = channelType
                if (isInEditMode()) findNavController().navigate(R.id.action_to_review)
                else findNavController().navigate(R.id.action_to_next)
            } else showInvalidPhoneError()
        } else if (view.id == R.id.submitButton) {
            viewModel.updateChannelType(channelId, channelType)
            // Each tap replaces the previous observer on defaultResult.
            viewModel.getDefaultResult().removeObservers(viewLifecycleOwner)
            viewModel.getDefaultResult().observe(viewLifecycleOwner) { apiResultInfo ->
                if (apiResultInfo != null) {
                    if (apiResultInfo.success) {
                        // Tells the previous screen that the communication mode section was saved
                        // through its saved state handle before moving on.
                        findNavController().previousBackStackEntry!!.savedStateHandle
                            .set("arg_edit_type_saved", BookingSection.COMMUNICATION_MODE)
                        AppUtils.isCompactMode = true
                        navigateToNextStep(primaryButton)
                    } else {
                        showErrorSnackbar()
                    }
                } else {
                    showErrorSnackbar()
                }
            }
        }
        super.onClick(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // loadPhoneFromIntent must run before fetchModes' observer reads phoneNumber.
        binding = FragmentCommunicationModeBinding.inflate(inflater, container, false)
        loadPhoneFromIntent()
        setupViews()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Logger2.instance.debug("CM onResume")
        // Restore the previously selected mode
        if (WelnoNiaAppointment.getSelectedCommunication() != null) {
            selectedMode = WelnoNiaAppointment.getSelectedCommunication()!!
        }
        updateNextState()
        fetchModes()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.instance.debug("CM onViewCreated")
        (activity as BaseDialogActivity).logEvent(AnalyticsEvent.TC_COMMUNICATION_METHOD_SELECTION_VIEWED.toString(), null)
        // Edit and follow-up flows both read the scheduled appointment for its team id, channel
        // type and phone.
        if (isInEditMode()) {
            updateNextState()
            teamId = readAppointment()
        } else if (isFollowUp()) teamId = readAppointment()
        viewModel.getErrors().observe(viewLifecycleOwner) { error -> handleError(error) }
        viewModel.getLoading().observe(viewLifecycleOwner) { isLoading -> setProgressDialog(isLoading) }
        fetchModes()
        observeErrors()
        // Republishes the phone already held by the view model so the phoneEvent observer just
        // registered can apply it.
        viewModel.emitPhone()
    }

    override fun getCurrentStep(): Int {
        // Step 5 in the instant-analysis and other-BP flows, step 6 in every other flow.
        return if (isInstantAnalysis() || isBpOtherFlow()) 5 else 6
    }
}
