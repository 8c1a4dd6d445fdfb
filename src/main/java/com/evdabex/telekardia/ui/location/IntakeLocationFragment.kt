/*
 * Runs the location step of appointment booking, where the user picks a state from a dropdown and
 * ticks two consent checkboxes before moving on. Each selection and checkbox change goes to
 * IntakeLocationViewModel. Its LiveData drives the screen: lists rebuild the dropdown, validity
 * toggles the next button, error states become snackbars, and a proceed event stores consent and
 * navigates forward. Behaviour forks on whether the session is tele health; there the dropdown row
 * is hidden, the state is forced to an ALL entry, and the next button follows only the first
 * checkbox. Values from a request already in progress are written back into the views when the
 * screen is built.
 */
package com.evdabex.telekardia.ui.location

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.attrs.BaseDialogActivity
import app.attrs.StringIds
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import app.ui.binding.FilterFormBinding
import intake.DropDownAdapter
import intake.ErrorState
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.intake.WelnoNiaStateInfo
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.TelekardiaEnums

class IntakeLocationFragment : AppointmentFlowFragment(), View.OnClickListener {
    companion object

    private lateinit var binding: FilterFormBinding
    /**
     * Replaced on every list the view model emits; the item click listener reads it, so it is
     * assigned before that listener is registered.
     */
    private lateinit var adapter: DropDownAdapter
    /**
     * viewModels() scopes the view model to this fragment, so its state outlives a recreated view.
     */
    private val viewModel: IntakeLocationViewModel by viewModels()

    /**
     * Uses the same tele health choice as the footer title set in setupViews.
     */
    override fun getTitleRes(): Int {
        val isTeleHealth = AppointmentManager.getInstance().session.isTeleHealth
        return if (isTeleHealth) StringResIds.teleHealthTitle else StringResIds.scheduleTitle
    }

    override fun getCurrentStep(): Int {
        return 1
    }

    override fun getSubtitleRes(): Int {
        return com.evdabex.aliveecg.R.string.location_subtitle
    }

    override fun onClick(view: View) {
        if (view.id == ViewIds.backButton) {
            findNavController().navigate(ViewIds.actionBack)
        }

        // Next never navigates by itself: the view model validates first, and navigation happens
        // only when it emits proceedEvent, observed in onViewCreated.
        if (view.id == ViewIds.nextButton) {
            if (AppointmentManager.getInstance().session.isTeleHealth) {
                viewModel.selectAllLocations()
            } else {
                viewModel.confirmLocation()
            }
        }

        if (view.id == ViewIds.consentInfoButton) {
            showConsentDialog()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FilterFormBinding.inflate(inflater, container, false)
        setupViews()

        // Tied to viewLifecycleOwner, so the callback is dropped with the view; a back press opens
        // the close booking dialog instead of leaving the step.
        requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        showConsentDialog()
                    }
                })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Same rule as the selectionValid observer below, applied before the view model has
        // reported anything.
        if (AppointmentManager.getInstance().session.isTeleHealth) {
            setInputEnabled(binding.checkboxOne.isChecked)
        } else {
            setInputEnabled(false)
        }
        // In non tele health mode this makes the group invisible until submitState or
        // restrictedLocation reports otherwise.
        setLoadingVisibility(true)

        (activity as BaseDialogActivity).logEvent(
                TelekardiaEnums.AnalyticsEvent.TC_CONFIRM_LOCATION_SCREEN_VIEWED.toString(),
                null
        )

        binding.edtText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.edtText.setOnClickListener {
            binding.edtText.showDropDown()
        }

        viewModel.locations.observe(viewLifecycleOwner) { setupStateDropdown(it) }

        viewModel.selectionValid.observe(viewLifecycleOwner) { enable ->
            if (!AppointmentManager.getInstance().session.isTeleHealth) {
                setInputEnabled(enable)
            } else {
                setInputEnabled(binding.checkboxOne.isChecked)
            }
        }

        viewModel.messageEvent.observe(viewLifecycleOwner) { message ->
            showError(message)
        }

        viewModel.proceedEvent.observe(viewLifecycleOwner) {
            submitAndNavigate()
        }

        viewModel.restrictedLocation.observe(viewLifecycleOwner, ::setLoadingVisibility)

        // Setting checkboxOne here fires its change listener from setupViews, so the view model
        // also receives onConsentChanged.
        viewModel.submitState.observe(viewLifecycleOwner) {
            it.item?.let { item -> binding.edtText.setText(item.value) }
            binding.checkboxOne.isChecked = it.checked
            setLoadingVisibility(it.hide)
        }

        // The dropdown is filled only when locations emits, via setupStateDropdown.
        viewModel.loadItems()
        setupConsentText()

        // restore the values of a request already in progress
        WelnoNiaAppointment.getCurrentRequest()?.let {
            location ->
            if (location.location?.any() == true) {
                binding.edtText.setText(location.location)
                binding.checkboxOne.isChecked = true
                binding.checkboxTwo.isChecked = location.recordingConsent
                if (!AppointmentManager.getInstance().session.isTeleHealth) {
                    viewModel.selectLocation(
                            WelnoNiaAppointment.getWelnoNiaStateInfo(),
                            true
                    )
                }
            }
        }

        // force the ALL location for tele health
        if (AppointmentManager.getInstance().session.isTeleHealth) {
            // Runs after the restore block, so in tele health the ALL entry replaces any stored
            // state info.
            WelnoNiaAppointment.setWelnoNiaStateInfo(
                    WelnoNiaStateInfo(0, "ALL", "ALL")
            )
        }
    }

    /**
     * Drives the next button from the base class; elevateNextButton is called only on the
     * disabling path.
     */
    private fun setInputEnabled(enable: Boolean) {
        nextImage.isEnabled = enable

        if (!enable) {
            elevateNextButton()
        }
    }

    /**
     * A NoMatch with a non-null strId shows the not-match alert, but strId itself is not used for
     * the text; a NoMatch without one, or a null state, falls back to the generic location alert.
     */
    private fun showError(errorState: ErrorState?) {
        when (errorState) {
            is ErrorState.StringRes -> showSnackbar(getString(errorState.strId))
            is ErrorState.NoMatch ->
                when (errorState.strId) {
                    null -> showSnackbar(getString(StringResIds.locationSnackbarAlert))
                    else -> showSnackbar(getString(StringResIds.locationNotMatchSnackbarAlert))
                }
            null -> showSnackbar(getString(StringResIds.locationSnackbarAlert))
        }
    }

    /**
     * Runs in onCreateView, before any LiveData observer exists.
     */
    private fun setupViews() {
        val isTeleHealth = AppointmentManager.getInstance().session.isTeleHealth
        binding.lnButtonRow4.visibility =
                if (isTeleHealth) View.GONE else View.VISIBLE

        binding.footerInclude.titleText.text =
                if (isTeleHealth) getString(StringResIds.teleHealthTitle) else getString(
                        StringResIds.scheduleTitle
                )

        binding.txvInfo6.setText(StringResIds.locationLabel)
        // Both checkboxes report their pair of states together, so the view model always sees both
        // values after any single change.
        binding.checkboxOne.setOnCheckedChangeListener {
            _, _ ->
            updateViewModelState()
        }
        binding.checkboxTwo.setOnCheckedChangeListener {
            _, _ ->
            updateViewModelState()
        }

        // restore the values of a request already in progress
        WelnoNiaAppointment.getCurrentRequest()?.let {
            // Same restore as in onViewCreated, but without reselecting the location; because the
            // listeners above are already attached, these writes call updateViewModelState.
            location ->
            if (location.location?.any() == true) {
                binding.edtText.setText(location.location)
                binding.checkboxOne.isChecked = true
                binding.checkboxTwo.isChecked = location.recordingConsent
            }
        }
    }

    /**
     * Called only from proceedEvent, after the view model has accepted the selection.
     */
    private fun submitAndNavigate() {
        val accepted = binding.checkboxOne.isChecked

        // The extra stored on the activity intent takes the first checkbox's state, while
        // recordingConsent on the request takes the second's.
        requireActivity().intent.putExtra(
                "arg_accepted_recording_consent", accepted
        )
        WelnoNiaAppointment.getCurrentRequest().recordingConsent =
                binding.checkboxTwo.isChecked

        val bundle =
                Bundle().apply {
                    putBoolean("edit_rfv_action", false)
                    putString("source", "schedule")
                }

        findNavController().navigate(ViewIds.actionNext, bundle)
    }

    private fun openPrivacyNoticePage() {
        openWebsite("https://www.vendor.example/privacy-notice")
    }

    private fun openTelehealthConsentSpanPage() {
        openWebsite("https://www.clinic.example/app-redirect/telehealth-consent")
    }

    private fun openWebsite(urlString: String) {
        val bundle = Bundle().apply { putString("arg_website_url_string", urlString) }

        findNavController().navigate(ViewIds.actionWebsite, bundle)
    }

    /**
     * Each call builds a fresh adapter from the full list, dropping the previous one.
     */
    private fun setupStateDropdown(items: List<WelnoNiaStateInfo>) {
        adapter = DropDownAdapter(requireContext(), items)
        binding.edtText.setAdapter(adapter)
        binding.edtText.setOnItemClickListener {
            _,
            _,
            position,
            _ ->
            if (!viewModel.isSelected(adapter.getItem(position) as WelnoNiaStateInfo)) {
                binding.checkboxTwo.isChecked = false
            }
            val item = adapter.getItem(position)!!
            viewModel.selectLocation(item, binding.checkboxOne.isChecked)
        }

        // Called after the adapter is attached, so anything republished lands on a populated
        // dropdown.
        viewModel.publishState()
    }

    /**
     * Builds the consent sentence from a formatted string and turns two of its substrings into
     * links.
     */
    private fun setupConsentText() {
        val termsOfServicesText = getString(StringResIds.informedPatientConsent)
        val consentBtnText = getString(StringResIds.noticeOfPrivacyPractices)
        val consentText =
                getString(
                        StringResIds.consentMessage,
                        termsOfServicesText,
                        consentBtnText
                )

        // indexOf finds the first occurrence; the formatted message must contain both link texts,
        // since a -1 start makes setSpan throw. For example, with link text "Notice" starting at
        // 12, the span covers 12 to 18.
        val termTextStartIndex = consentText.indexOf(termsOfServicesText)
        val termTextEndIndex = termTextStartIndex + termsOfServicesText.length
        val consentTextStartIndex = consentText.indexOf(consentBtnText)
        val consentTextEndIndex = consentTextStartIndex + consentBtnText.length

        val spannable = SpannableStringBuilder(consentText)

        // The informed consent text opens the tele health consent page; the privacy practices text
        // below opens the privacy notice page.
        val consentSpanWebClickAction =
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openTelehealthConsentSpanPage()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Sets only the colour on the paint, so the link text is drawn in that
                        // colour.
                        ds.color =
                                ContextCompat.getColor(context!!, StringIds.linkColor)
                    }
                }

        val consentWebClickAction =
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openPrivacyNoticePage()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color =
                                ContextCompat.getColor(context!!, StringIds.linkColor)
                    }
                }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        spannable.setSpan(
                consentSpanWebClickAction,
                termTextStartIndex,
                termTextEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
                consentWebClickAction,
                consentTextStartIndex,
                consentTextEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.txvInfo4.setText(spannable)
        // Without LinkMovementMethod the ClickableSpans would be drawn but never receive taps.
        binding.txvInfo4.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Used both for the consent info button and for the system back press.
     */
    private fun showConsentDialog() {
        AppUtils.showCloseBookingDialog(childFragmentManager)
    }

    private fun showSnackbar(message: String) {
        AppUtils.showSnackbar(
                requireContext(),
                binding.root,
                binding.headerInclude.root,
                message,
                0
        )
    }

    /**
     * Reads both checkboxes at call time, so it reports the already updated state from inside a
     * change listener.
     */
    private fun updateViewModelState() {
        val firstChecked = binding.checkboxOne.isChecked
        val secondChecked = binding.checkboxTwo.isChecked
        viewModel.onConsentChanged(firstChecked, secondChecked)
    }

    /**
     * Outside tele health, true makes the group INVISIBLE, keeping its layout space; in tele
     * health the group stays visible whatever the argument.
     */
    private fun setLoadingVisibility(isHide: Boolean) {
        val isTeleHealth = AppointmentManager.getInstance().session.isTeleHealth
        when {
            isTeleHealth.not() -> {
                binding.group.visibility = if (isHide) View.INVISIBLE else View.VISIBLE
            }
            else -> {
                binding.group.visibility = View.VISIBLE
            }
        }
    }
}
