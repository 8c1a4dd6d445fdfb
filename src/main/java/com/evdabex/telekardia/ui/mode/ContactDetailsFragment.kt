/*
 * Collects and formats the contact phone number for an appointment request, lets the user pick one
 * of two countries, and enables the next button only when there is a number to submit. setupViews,
 * called from onCreateView, attaches a key listener and a text watcher to the input. The key
 * listener records delete presses so the watcher does not add hyphens back while the user is
 * deleting, and the watcher's flags stop its own setText calls from re-entering. After the view is
 * created, the number is prefilled from the activity intent, then from a scheduled appointment in
 * edit or reschedule mode, and, only if the field is still blank, from the edit-contact view
 * model. Results from that view model arrive through onPhoneCallback and handleErrorCallback. The
 * next button saves the number with its country code in the intent extras and the current
 * appointment request before navigating.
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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import com.evdabex.telekardia.AppSession
import com.evdabex.telekardia.DimenRes
import com.evdabex.telekardia.DrawableRes
import com.evdabex.telekardia.NavGraphIds
import com.evdabex.telekardia.StringRes
import app.attrs.BaseDialogActivity
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.ui.contact.EditContactViewModel
import com.evdabex.telekardia.utils.ApiErrorException
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.TelekardiaEnums as Country2
import com.google.android.material.snackbar.Snackbar
import databinding.ContactDetailsBinding
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import timber.log.Timber

/**
 * Implements View.OnClickListener so close, cancel and next clicks all reach onClick, which then
 * passes the click on to the base class.
 */
class ContactDetailsFragment : AppointmentFlowFragment(), View.OnClickListener {
    /**
     * Shared with the activity, so the selected country code stays available to other fragments of
     * the same activity. editViewModel below belongs to this fragment alone.
     */
    private val contactDetailsViewModel by activityViewModels<ContactDetailsViewModel>()

    private val editViewModel by viewModels<EditContactViewModel>()

    /**
     * Re-entry guard for onTextChanged. It is set while that callback rewrites the text, so the
     * nested onTextChanged fired by setText skips the formatting block.
     */
    private var formatting = false
    /**
     * The same guard for afterTextChanged, which would otherwise call itself again through its own
     * setText.
     */
    private var ignoreTextChange = false
    /**
     * True when the last key was delete on a non-empty field. While it is set, neither watcher
     * callback adds hyphens, so a trailing hyphen can be deleted without being put back.
     * afterTextChanged clears it at the end of every edit.
     */
    private var deleteKeyDown = false

    private lateinit var mBinding: ContactDetailsBinding

    // ----- UI Customizations -----
    private fun onPhoneCallback(phoneNumber: String?) {
        // In edit mode the loaded number is ignored, leaving whatever prefillAppointmentPhone put
        // in the field. The !! throws if the LiveData posts null.
        if (!isInEditMode()) {
            setPhoneNumber(phoneNumber!!)
        }
    }

    /**
     * Always returns false so the EditText still handles the key itself; this only records whether
     * delete was pressed on a non-empty field.
     */
    private fun onPhoneKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        deleteKeyDown = if (keyCode == KeyEvent.KEYCODE_DEL) {
            mBinding.phoneNumberInput.length() >= 1
        } else {
            false
        }
        return false
    }

    private fun setupViews() {
        // Set the header text
        mBinding.headerText.setText(StringRes.contact_details_header)

        // Show the country chooser
        mBinding.countryChooser.visibility = View.VISIBLE

        mBinding.phoneNumberInput.setOnKeyListener { v, keyCode, event ->
            onPhoneKey(
                v,
                keyCode,
                event
            )
        }
        val phoneTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // An empty field shows only the hint, so the text size switches between the hint
                // dimension and the input dimension.
                val length = charSequence.length
                if (length > 0) {
                    mBinding.phoneNumberInput.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(DimenRes.phone_text_size)
                    )
                } else {
                    mBinding.phoneNumberInput.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(DimenRes.phone_hint_text_size)
                    )
                }
                if (!formatting) {
                    formatting = true
                    if (!deleteKeyDown) {
                        // Example: typing the third digit of 555 gives the trimmed text "555",
                        // length 3, so it becomes "555-". At "555-123" (7 characters including the
                        // first hyphen) a second hyphen follows, building "555-123-4567".
                        val phoneText =
                            mBinding.phoneNumberInput.getText().toString().trim()
                        val digits = phoneText.length

                        val withDashes: String = when (digits) {
                            3, 7 -> "$phoneText-"
                            else -> phoneText
                        }

                        // setText fires this watcher again, and the formatting flag makes that
                        // nested call skip this block. setSelection keeps the cursor at the end,
                        // after any added hyphen.
                        mBinding.phoneNumberInput.setText(withDashes)
                        mBinding.phoneNumberInput.setSelection(withDashes.length)
                    }
                    // Validity is checked on every change, so an invalid number disables next even
                    // though refreshNextButton would enable it for any text.
                    if (isPhoneValid) {
                        refreshNextButton()
                    } else {
                        disableNext()
                    }
                    formatting = false
                }
            }

            // Applies the same hyphen rule to the final text under its own guard. Once the text
            // ends in a hyphen (length 4 or 8), nothing more is added.
            override fun afterTextChanged(editable: Editable) {
                if (!ignoreTextChange) {
                    ignoreTextChange = true
                    if (!deleteKeyDown) {
                        var phoneText = editable.toString()
                        phoneText = phoneText.trim()

                        when (phoneText.length) {
                            3 -> phoneText += "-"
                            7 -> phoneText += "-"
                        }

                        // Re-enters afterTextChanged. Because ignoreTextChange is set, the nested
                        // call skips straight to the South Africa length check and the
                        // deleteKeyDown reset.
                        mBinding.phoneNumberInput.setText(phoneText)
                    }
                    ignoreTextChange = false
                    if (isPhoneValid) {
                        refreshNextButton()
                    } else {
                        disableNext()
                    }
                }

                // For SA: display an error message if the user has entered more than 9 digits
                val enteredMaxDigits = ((contactViewModel.getSelectedCountryCode() === Country2.CountryCode.SA)
                        // Ignore the hyphens added for formatting
                        && editable.toString().replace("-", "").length > 9)
                // Example: "123-456-7890" has 10 digits once hyphens are removed, so the error
                // shows when SA is selected. With US selected, any error is cleared.
                if (enteredMaxDigits) {
                    showPhoneError()
                } else { // clear any existing error
                    mBinding.phoneNumberLayout.setErrorEnabled(false)
                    mBinding.phoneNumberLayout.setError(null)
                }

                // Cleared after each edit so the next change formats again, unless another delete
                // key arrives first.
                deleteKeyDown = false
            }
        }

        mBinding.phoneNumberInput.removeTextChangedListener(phoneTextWatcher)
        mBinding.phoneNumberInput.addTextChangedListener(phoneTextWatcher)

        AppUtils.disableTextSelection(mBinding.phoneNumberInput)

        mBinding.countryDropdown.visibility = View.VISIBLE

        // Setup click listeners
        mBinding.countryDropdown.setOnClickListener(::toggleCountryList)
        mBinding.unitedStatesOption.setOnClickListener(::selectUnitedStates)
        mBinding.southAfricaOption.setOnClickListener(::selectSouthAfrica)

        // Preselect the country from the profile's country setting.
        // If it is neither SA nor US, hide the chooser.
        val selectedCountryCode = AppSession.getInstance().getUserProfile().country
        // callOnClick runs the same handler as a tap, which stores the country in the view model
        // and updates the flag and name.
        if ("SA".equals(selectedCountryCode, ignoreCase = true)) {
            mBinding.southAfricaOption.callOnClick()
        } else if ("US".equals(selectedCountryCode, ignoreCase = true)) {
            mBinding.unitedStatesOption.callOnClick()
        } else {
            // Any other profile country hides the chooser entirely.
            mBinding.countryChooser.visibility = View.GONE
        }
        val phoneText = mBinding.phoneNumberInput.getText()
        // Clears any error state when the field already holds text.
        if (phoneText.length > 0) {
            mBinding.phoneNumberLayout.isErrorEnabled = false
            mBinding.phoneNumberLayout.error = null
        }
    }

    /**
     * The arrow icon follows the list: up while the list is open, down while it is closed.
     */
    private fun toggleCountryList(v: View?) {
        if (mBinding.countryList.visibility == View.VISIBLE) {
            mBinding.dropdownArrow.setImageResource(DrawableRes.ic_arrow_down)
            mBinding.countryList.visibility = View.GONE
        } else {
            mBinding.dropdownArrow.setImageResource(DrawableRes.ic_arrow_up)
            mBinding.countryList.visibility = View.VISIBLE
        }
    }

    /**
     * Both country handlers store the code in the shared view model, where isPhoneValid, the SA
     * length check and addCountryCode read it, and then close the list.
     */
    private fun selectUnitedStates(v: View?) {
        contactViewModel.setSelectedCountryCode(Country2.CountryCode.US)
        mBinding.selectedCountryName.setText(StringRes.country_united_states)
        mBinding.selectedCountryFlag.setImageResource(DrawableRes.ic_flag_us)
        mBinding.dropdownArrow.setImageResource(DrawableRes.ic_arrow_down)
        mBinding.countryList.visibility = View.GONE
    }

    private fun selectSouthAfrica(v: View?) {
        contactViewModel.setSelectedCountryCode(Country2.CountryCode.SA)
        mBinding.selectedCountryName.setText(StringRes.country_south_africa)
        mBinding.selectedCountryFlag.setImageResource(DrawableRes.ic_flag_sa)
        mBinding.dropdownArrow.setImageResource(DrawableRes.ic_arrow_down)
        mBinding.countryList.visibility = View.GONE
    }

    // ----- General interaction -----
    override fun onClick(view: View) {
        val id = view.id
        // Outside edit mode, closing asks for confirmation through an exit dialog; in edit mode it
        // simply goes back.
        if (id == ViewIds.closeButton) {
            if (!isInEditMode()) {
                AppUtils.showCloseBookingDialog(getChildFragmentManager())
            }
            else {
                findNavController().popBackStack()
            }
        } else if (id == ViewIds.backButton) {
            findNavController().popBackStack()
            // Returns early, so cancel is the only branch that skips super.onClick.
            return
        } else if (id == ViewIds.nextButton) {
            if (isPhoneValid) {
                // The !! throws if addCountryCode returns null for a number that passed
                // isPhoneValid.
                val fullNumber = AppUtils.addCountryPrefix(
                    rawPhoneDigits, contactViewModel.getSelectedCountryCode()
                )!!
                // Saved in the intent so prefillPhoneNumber can read it back when this screen is
                // created again.
                storePhoneNumber(fullNumber)
                WelnoNiaAppointment.setCountryCode(contactViewModel.getSelectedCountryCode())
                // Store the phone number into WelnoNiaAppointment
                WelnoNiaAppointment.getCurrentRequest().setPhone(fullNumber)
                // The destination depends on the mode: edit mode returns to the edit flow,
                // otherwise the flow moves to the next step.
                if (isInEditMode()) {
                    findNavController().navigate(NavGraphIds.action_contact_details_edit)
                } else {
                    findNavController().navigate(NavGraphIds.action_contact_details_next)
                }
            } else {
                // An invalid number does not navigate; it only shows the inline error on the phone
                // field.
                showPhoneError()
            }
        }

        super.onClick(view)
    }


    /**
     * Rejects any non-digit left after hyphens and surrounding spaces are removed, so an inner
     * space or a plus fails. For example, "555-123-4567" becomes "5551234567", which PhoneUtils
     * then checks for the selected country.
     */
    private val isPhoneValid: Boolean
        get() {
            val phoneNumber = rawPhoneDigits

            // Verify we have strictly digits
            for (i in phoneNumber.indices) {
                if (!Character.isDigit(phoneNumber[i])) {
                    return false
                }
            }
            return AppUtils.isValidPhone(
                phoneNumber, contactViewModel.getSelectedCountryCode()
            )
        }

    private val rawPhoneDigits: String
        // Retrieve the digits entered (without any hyphens)
        get() {
            var phoneNumber = mBinding.phoneNumberInput.getText().toString()
            phoneNumber = phoneNumber.replace("-", "").trim()
            return phoneNumber
        }


    // Store the entered phone number into the activity's intent extras
    private fun storePhoneNumber(phoneNumber: String) {
        // Writes to the activity's own intent, which outlives this fragment. The key matches the
        // one prefillPhoneNumber reads.
        requireActivity().getIntent()
            .putExtra("arg_profile_phone_number", phoneNumber)
    }

    private val contactViewModel: ContactDetailsViewModel
        get() = contactDetailsViewModel

    override fun getTitleRes(): Int {
        return StringRes.contact_details_title
    }

    override fun getSubtitleRes(): Int = StringRes.contact_details_subtitle

    override fun getCurrentStep(): Int {
        return if (isFromBookingEdit() || isFromReviewScreen()) 5 else 6
    }

    // ----- Base Lifecycle methods -----
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = ContactDetailsBinding.inflate(inflater, container, false)

        // Runs before onViewCreated, so the watcher and the country selection are in place before
        // any prefilled text is set.
        setupViews()

        return mBinding.getRoot()
    }

    override fun onResume() {
        super.onResume()

        Timber.i("CD onResume")
        // Re-checked on every resume. This only tests that the field is non-empty, not that the
        // number is valid.
        refreshNextButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.i("ShareContact onViewCreated")
        // Prefill order: the intent extra first, then the appointment's phone in edit or
        // reschedule mode, and a load from the view model only if the field is still empty.
        prefillPhoneNumber()

        if (isInEditMode() || isReschedule()) {
            // Prefill the phone number of a scheduled appointment
            refreshNextButton()
            prefillAppointmentPhone()
        }

        // If the phone is still blank, load the user's phone number
        if (mBinding.phoneNumberInput.getText().toString().isEmpty()) {
            // The result comes back through the getPhoneNumber observer registered below, and
            // failures come through getErrors.
            editContactViewModel.loadPhone()
        }

        // Observed with the view's lifecycle so callbacks stop once the view is destroyed. The !!
        // throws if a null error is posted.
        editContactViewModel.getLoadError().observe(getViewLifecycleOwner(), { throwable: Throwable? ->
            handleErrorCallback(
                throwable!!
            )
        })

        editContactViewModel.getPhoneNumber().observe(getViewLifecycleOwner(), { phoneNumber: String? -> onPhoneCallback(phoneNumber) })
    }

    private fun handleErrorCallback(throwable: Throwable) {
        handleLoadError(throwable)
    }
    private fun handleLoadError(throwable: Throwable) {
        // A refused edit gets only the blocked message, without the dialog or the generic snackbar.
        if (throwable is ApiErrorException) {
            if (throwable.isEditNotAllowed()) {
                showEditBlockedMessage()
            }
            // Only the past-dates slot error shows the server's own message in a dialog; every
            // other server error gets the generic snackbar.
            else if ((throwable.getErrorCode() == Country2.ApiErrorCode.SLOTS_PAST_DATES)) {
                (requireActivity() as BaseDialogActivity).showErrorDialog(
                    "unknown_error",
                    getString(StringRes.error_title),
                    throwable.message,
                    getString(StringRes.ok)
                )
            } else {
                showGenericError()
            }
        } else if (throwable is UnknownHostException || throwable is SocketTimeoutException) {
            (getActivity() as BaseDialogActivity).showErrorDialog(
                "offline",
                getString(StringRes.offline_title),
                getString(StringRes.offline_message),
                getString(StringRes.offline_button)
            )
        } else {
            (getActivity() as BaseDialogActivity).showErrorDialog(
                "exception",
                getString(StringRes.error_title),
                getString(StringRes.generic_error_message),
                getString(StringRes.ok)
            )
        }
    }
    /**
     * Shows a long snackbar on the root view instead of a dialog, so it does not block the screen.
     */
    private fun showGenericError() {
        AppUtils.showSnackbar(
            requireContext(), requireView().rootView, null, getString(StringRes.load_error_message),
            Snackbar.LENGTH_LONG
        )
    }
    private fun setPhoneNumber(phoneNumber: String) {
        // An empty number is ignored, so a missing intent extra leaves the field untouched.
        if (phoneNumber.length == 0) {
            return
        }
        // The prefix is removed only for display; the country check below still uses the original
        // number.
        val formattedNumber = AppUtils.formatPhoneDashes(AppUtils.stripCountryPrefix(phoneNumber))
        mBinding.phoneNumberInput.setText(formattedNumber)

        // If the phone number includes the South Africa country code, preselect
        // that option.
        if (phoneNumber.startsWith(Country2.CountryCode.SA.countryCode)) {
            // Selects SA the same way a tap would, so validation and the length check use SA rules
            // from here on.
            mBinding.southAfricaOption.callOnClick()
        }

        refreshNextButton()
    }

    private fun prefillPhoneNumber() {
        var phoneNumber = requireActivity()
            .getIntent()
            .getStringExtra("arg_profile_phone_number")
        if (phoneNumber == null) {
            phoneNumber = ""
        }
        // Only numbers with a leading plus are stripped here, and setPhoneNumber strips the prefix
        // again before formatting.
        if (phoneNumber.startsWith("+")) {
            if (phoneNumber.startsWith(Country2.CountryCode.SA.countryCode)) {
                mBinding.southAfricaOption.callOnClick()
            }
            phoneNumber = AppUtils.stripCountryPrefix(phoneNumber)
        }
        setPhoneNumber(phoneNumber)
    }

    private fun prefillAppointmentPhone() {
        val scheduledAppointmentInfo = requireActivity()
            .getIntent()
            .getSerializableExtra(
                "arg_scheduled_appointment"
            )
        if (scheduledAppointmentInfo != null) {
            // The cast throws if the extra holds a different serializable type.
            val info = scheduledAppointmentInfo as ScheduledAppointmentInfo

            // only set phone if phone number is not null or empty
            val phone: CharSequence? = info.getPhone()
            // A null or empty appointment phone leaves whatever the intent prefill already set.
            if (!phone.isNullOrEmpty()) {
                setPhoneNumber(info.getPhone())

                refreshNextButton()
            }
        }
    }

    private val editContactViewModel: EditContactViewModel
        get() = editViewModel


    /**
     * Turns on the layout's error state with the invalid-phone message. The watcher clears it
     * again only on the non-SA or short-number path.
     */
    private fun showPhoneError() {
        mBinding.phoneNumberLayout.setErrorEnabled(true)
        mBinding.phoneNumberLayout.setError(getString(StringRes.invalid_phone_error))
    }

    private fun hasPhoneText(): Boolean {
        val phoneText = mBinding.phoneNumberInput.getText()
        return phoneText.length > 0
    }

    /**
     * Enables next for any non-empty text. While the user types, the watcher's isPhoneValid check
     * disables it again for invalid numbers.
     */
    private fun refreshNextButton() {
        if (hasPhoneText()) {
            nextImage.isEnabled = true
        } else {
            disableNext()
        }
    }


}
