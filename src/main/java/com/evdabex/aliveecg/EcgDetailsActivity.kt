/*
 * Edits the patient details (first name, last name, date of birth, sex, optional email) for either
 * a stored ECG record or a guest passed in as JSON, chosen by the "is_ecg_record" intent extra. In
 * record mode the record and its event are loaded off the main thread, bound into the form, and on
 * Save the changed fields are written back and handed to EcgDetailsViewModel for saving and
 * emailing. The activity finishes when the view model's saveCompleted reports true. In guest mode
 * the form is filled from the "guest" JSON extra and returned as JSON without the view model.
 * Field watchers, the date picker and the sex spinner all feed isFormComplete, which gates the
 * Save button.
 */
package com.evdabex.aliveecg

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.adapters.ModeSpinnerAdapter
import app.ui.binding2.EcgDetailsBinding
import app.util2.ClickListener
import com.evdabex.telekardia.utils.AppUtils
import analytics.ViewUtils
import com.evdabex.aliveecg.stethio.model.api.response.GuestUser
import com.evdabex.data.models.Event
import com.evdabex.ecg.record.EcgDetailsViewModel
import com.google.gson.Gson
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Also acts as the date picker callback, so picked dates arrive in onDateSet and update both
 * patientDob and guestUser.dob.
 */
class EcgDetailsActivity : EcgDetailsBaseActivity(), DatePickerDialog.OnDateSetListener {


    /**
     * Filled only in record mode by loadEcgGuestInfo; stays null in guest mode, so
     * applyFormToRecord then reports no change.
     */
    private var ecgRecord: EcgRecord? = null
    private var analysisValidation = false
    private var sendToEmrValidation = false

    lateinit var binding: EcgDetailsBinding
    private var progressDialog: ProgressDialog? = null
    private var guestBalloon: Balloon? = null
    private val viewModel: EcgDetailsViewModel by viewModels()
    /**
     * Long.MIN_VALUE means no date of birth chosen; formatDob, applyFormToRecord and
     * showDatePicker all test for it.
     */
    private var patientDob = Long.MIN_VALUE
    /**
     * Stored sex code (0, 1 or 2) used for the record, not a spinner position; -99 means none
     * chosen and keeps Save disabled.
     */
    private var genderIndex = -99

    private var guestUser: GuestUser = GuestUser()

    /**
     * -1 means the extra was absent; for eventRowId the loaded record's own event id is then used
     * instead.
     */
    private var rowId: Long = -1
    private var eventRowId: Long = -1

    private var event: Event? = null

    private var isEcgRecord: Boolean = true

    /**
     * Lazy because resources are only usable once the activity is attached; both the spinner and
     * the position-to-code mapping depend on this array's order.
     */
    private val guestArrayForSpinner by lazy {
        resources.getStringArray(R.array.guest_sex_options)
    }

    companion object {}

    /******************************************************************************************************************
     * Activity's Override methods
     */

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide transition is applied only when the screen was opened with
        // ecg_analysis_validation.
        if (analysisValidation) {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EcgDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        ViewUtils.applyLinkStyle(binding.tvGuestPolicy)

        binding.btnBack.setOnClickListener(ClickListener {
            finish()
        })
        binding.tvDob.setOnClickListener(ClickListener {
            validateDob()
        })
        binding.tvGuestPolicy.setOnClickListener(ClickListener {
            openOtherUserWarning()
        })

        binding.btnSexHint.setOnClickListener(ClickListener {
            showGuestBalloon()
        })
        binding.btnSave.setOnClickListener(ClickListener {
            // Save either stores the record through the view model or returns the guest JSON,
            // depending on the mode read in onCreate.
            if (isEcgRecord)
                saveRecord()
            else submitGuestInfo()
        })

        setupTextWatchers()
        setupSexSpinner()

        // Only a true value finishes the screen; finishWithResult ignores false, so a failed save
        // leaves the form open.
        viewModel.saveCompleted.observe(this) { saveCompleted: Boolean ->
            finishWithResult(saveCompleted)
        }

        viewModel.emailInProgress.observe(this) { emailInProgress: Boolean ->
            showProgress(emailInProgress)
        }

        // Extras are read after the observers and listeners are set, and the mode decides which
        // loader fills the form.
        rowId = intent.getLongExtra("rowid", -1L)
        eventRowId = intent.getLongExtra("event_row_id", -1L)
        analysisValidation = intent.getBooleanExtra("ecg_analysis_validation", false)
        sendToEmrValidation = intent.getBooleanExtra("send_to_emr_validation", false)
        isEcgRecord = intent.getBooleanExtra("is_ecg_record", true)
        if (isEcgRecord)
            loadEcgGuestInfo()
        else loadGuestFromIntent()
    }


    /******************************************************************************************************************
     * Util Methods
     */
    private fun EcgDetailsActivity.bindEcgRecord(record: EcgRecord) {
        // Null names leave the fields empty, which keeps Save disabled through isFormComplete.
        record.firstName?.let { binding.etFirstName.setText(it) }
        record.lastName?.let {
            binding.etLastName.setText(it)
        }
        patientDob = record.dob
        binding.tvDob.setText(formatDob(patientDob))
        // Sex is restored only when the view model's hasPatientIdentity check passes for this
        // record; otherwise the spinner stays at its first position.
        if (viewModel.hasPatientIdentity(record)) {
            val mapGenderIndex = genderToSpinnerIndex(record.gender)
            if (mapGenderIndex != -99) {
                binding.spSex.setSelection(mapGenderIndex)
            }
        }
        binding.btnSave.isEnabled = isFormComplete()
    }

    /**
     * Returns the formatted date with the age in parentheses appended when AppUtils supplies one.
     * It returns an empty string for the unset sentinel or when the date cannot be formatted, and
     * that empty text is what isFormComplete treats as missing.
     */
    private fun formatDob(patientDOB: Long): String {
        if (patientDOB != Long.MIN_VALUE) {
            var dobDate = AppUtils.formatDate(patientDOB)
            val age = AppUtils.formatAge(System.currentTimeMillis(), patientDOB)
            if (dobDate != null) {
                if (age != null) {
                    dobDate += " ($age)"
                }
                return dobDate
            }
        }
        return ""
    }

    /**
     * Maps a stored sex code to the spinner position of its label and, as a side effect, sets
     * genderIndex to the same code. Unknown codes return -99 without touching genderIndex, so
     * callers must skip setSelection in that case.
     */
    private fun EcgDetailsActivity.genderToSpinnerIndex(gender: Int): Int =
        when (gender) {
            0 -> {
                genderIndex = 0
                guestArrayForSpinner.toList().indexOf(getString(R.string.sex_unknown))
            }
            1 -> {
                genderIndex = 1
                guestArrayForSpinner.toList().indexOf(getString(R.string.sex_male))
            }
            2 -> {
                genderIndex = 2
                guestArrayForSpinner.toList().indexOf(getString(R.string.sex_female))
            }
            else -> -99
        }

    /**
     * Writes the form into the record first, so hasChanged is known before the email and save
     * decisions are made.
     */
    private fun EcgDetailsActivity.saveRecord() {
        val email = binding.etEmail.text?.toString()
        val hasChanged = applyFormToRecord()

        // An empty email skips sending. A non-empty invalid one shows the error and aborts before
        // anything is saved, even if fields changed.
        if (!email.isNullOrEmpty()) {
            if (AppUtils.isValidEmail(email)) {
                // The second argument is true when nothing changed, so the view model can tell an
                // email-only action from one followed by a save.
                viewModel.sendEmail(email, !hasChanged)
            } else {
                binding.tvErrorEmail.visibility = View.VISIBLE
                return
            }
        }

        if (hasChanged)
            viewModel.saveData(ecgRecord, event, rowId, eventRowId, analysisValidation)

        // With no changes and no email that passes isValidEmail there is nothing to wait for, so
        // the screen closes immediately. In the other cases closing waits for saveCompleted.
        if (!hasChanged && !AppUtils.isValidEmail(email))
            finishWithResult(true)
    }

    /**
     * Returns the (possibly modified) record under "ecg" and dismisses any progress dialog first
     * so it does not outlive the activity.
     */
    private fun EcgDetailsActivity.finishWithResult(finish: Boolean) {
        if (finish) {
            showProgress(false)
            val intent = Intent()
            intent.putExtra("ecg", ecgRecord)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The mode and appearance codes are passed straight to ModeSpinnerAdapter.
     */
    private fun EcgDetailsActivity.setupSexSpinner() {
        val sexArrayAdapter = ModeSpinnerAdapter(this, guestArrayForSpinner)
        sexArrayAdapter.setMode(102)
        sexArrayAdapter.setAppearance(101)

        val sexSpinner = binding.spSex
        sexSpinner.adapter = sexArrayAdapter
        sexSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    // Translates spinner positions to stored codes: position 1 gives 1, position 2
                    // gives 0, position 3 gives 2. Position 0 leaves genderIndex unchanged, which
                    // is the inverse of genderToSpinnerIndex.
                    if (pos >= 0) {
                        if (pos == 1)
                            genderIndex = 1
                        if (pos == 2)
                            genderIndex = 0
                        if (pos == 3)
                            genderIndex = 2
                        // Any selected label has text, so this hides the sex error; it becomes
                        // visible only via onNothingSelected or the touch handler.
                        setErrorVisibility(binding.tvErrorSex, sexSpinner.getItemAtPosition(pos).toString())
                        binding.btnSave.isEnabled = isFormComplete()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    setErrorVisibility(binding.tvErrorSex, "")
                }
            }
        // Touch is used to flag an unselected sex as soon as the user taps the spinner.
        sexSpinner.setOnTouchListener { view, event ->
            onSpinnerTouch(this, sexSpinner, view, event)
        }
    }

    private fun onSpinnerTouch(
        context: EcgDetailsActivity,
        sexSpinner: Spinner,
        view: View,
        event: MotionEvent,
    ): Boolean {

        // On finger lift, position 0 is treated as no choice and shows the sex error; any other
        // position hides it.
        if (event.action == MotionEvent.ACTION_UP) {
            context.setErrorVisibility(context.binding.tvErrorSex,
                if (sexSpinner.selectedItemPosition == 0) "" else sexSpinner.selectedItem?.toString())
        }

        // Returning false lets the spinner still process the touch and open its dropdown.
        return false
    }

    /**
     * Date of birth is checked through the displayed text, so a date formatDob could not format
     * counts as missing.
     */
    private fun EcgDetailsActivity.isFormComplete(): Boolean {
        return (binding.etFirstName.text.isNotEmpty() && binding.etLastName.text.isNotEmpty() && binding.tvDob.text.isNotEmpty() && genderIndex != -99)
    }

    /**
     * Copies form values into ecgRecord field by field and reports whether any differed. Names are
     * compared ignoring case, so changing only capitalisation (for example "smith" to "Smith") is
     * not saved.
     */
    private fun EcgDetailsActivity.applyFormToRecord(): Boolean {
        var hasChanged = false
        ecgRecord?.let {
            if (!binding.etFirstName.text?.toString().equals(it.firstName, ignoreCase = true)) {
                hasChanged = true
                it.firstName = binding.etFirstName.text?.toString()
            }
            if (!binding.etLastName.text?.toString().equals(it.lastName, ignoreCase = true)) {
                hasChanged = true
                it.lastName = binding.etLastName.text?.toString()
            }
            // An unset date never overwrites the stored one.
            if (patientDob != it.dob && patientDob != Long.MIN_VALUE) {
                hasChanged = true
                it.dob = patientDob
            }

            if (genderIndex != it.gender) {
                hasChanged = true
                it.gender = genderIndex
            }
        }
        return hasChanged
    }

    /**
     * Shows the DOB error when no date is displayed yet, then opens the picker; onDateSet clears
     * it once a date is chosen.
     */
    private fun EcgDetailsActivity.validateDob() {
        setErrorVisibility(binding.tvErrorDOB, binding.tvDob.text?.toString())
        showDatePicker()
    }

    /**
     * Builds the guest result from the current fields; dob was already copied into guestUser by
     * onDateSet or loadGuestFromIntent.
     */
    private fun EcgDetailsActivity.submitGuestInfo() {
        val intent = Intent()
        this.guestUser.firstName = binding.etFirstName.text.toString()
        this.guestUser.lastName = binding.etLastName.text.toString()
        this.guestUser.email = binding.etEmail.text.toString()
        // Position 0 is not treated as a choice, so any earlier gender on guestUser is kept. The
        // label text itself, not a numeric code, is stored.
        if (binding.spSex.selectedItemPosition != 0) {
            val gender = guestArrayForSpinner.get(binding.spSex.selectedItemPosition)
            this.guestUser.gender = gender
        }

        // The guest travels back as a JSON string under "guest", the same key loadGuestFromIntent
        // reads.
        val json = Gson().toJson(this.guestUser)

        intent.putExtra("guest", json)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Name fields update their error text, error icon and the Save button on every keystroke and
     * on focus changes.
     */
    private fun EcgDetailsActivity.setupTextWatchers() {
        binding.etFirstName.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    setErrorVisibility(binding.tvErrorFirstName, binding.etFirstName.text?.toString())
                    setErrorVisibility(binding.ivErrorIconFirstName, binding.etFirstName.text?.toString())
                }

                binding.btnSave.isEnabled = isFormComplete()
            }
        binding.etFirstName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                setErrorVisibility(binding.tvErrorFirstName, text?.toString())
                setErrorVisibility(binding.ivErrorIconFirstName, text?.toString())
                binding.btnSave.isEnabled = isFormComplete()
            }
        })

        binding.etLastName.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    setErrorVisibility(binding.tvErrorLastName, binding.etLastName.text?.toString())
                    setErrorVisibility(binding.ivErrorIconLastName, binding.etLastName.text?.toString())
                }

                binding.btnSave.isEnabled = isFormComplete()
            }
        binding.etLastName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                setErrorVisibility(binding.tvErrorLastName, text?.toString())
                setErrorVisibility(binding.ivErrorIconLastName, text?.toString())
                binding.btnSave.isEnabled = isFormComplete()
            }
        })


        // The email error is never shown here, only hidden; saveRecord is the sole place that
        // shows it.
        binding.etEmail.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus && binding.etEmail.text.isNullOrEmpty())
                    binding.tvErrorEmail.visibility = View.GONE
            }
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(email: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-short-circuit or, so isValidEmail runs even for empty input.
                if (email.isNullOrEmpty() or AppUtils.isValidEmail(email.toString()))
                    binding.tvErrorEmail.visibility = View.GONE
            }
        })

    }

    /**
     * Empty or null text shows the error view; any text hides it. Callers pass a non-empty dummy
     * string to mean valid.
     */
    private fun EcgDetailsActivity.setErrorVisibility(view: View, text: String?) {
        view.visibility = if (!text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Picks the picker's starting date. A stored DOB opens on that date; without one it opens on 1
     * January, 45 years before the current year.
     */
    private fun EcgDetailsActivity.showDatePicker() {
        var year = 0
        var month = 0
        var day = 1
        if (patientDob != Long.MIN_VALUE) {
            val calendar: Calendar? = AppUtils.getCalendar()
            if (calendar != null) {
                calendar.setTimeInMillis(patientDob)
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                // If no calendar is available the triple becomes 0, 0, 0, the same values
                // onDateSet treats as clearing the date.
                day = 0
            }
        } else {
            val iMinimumAge = 45 //edit by minimum age
            year = Calendar.getInstance().get(Calendar.YEAR) - iMinimumAge
        }

        val datePickerFragment = DatePickerFragment.newInstance(year, month, day)
        datePickerFragment.show(supportFragmentManager, "datePicker")
    }

    /**
     * An all-zero year, month and day clears the date and shows its error. Any other date is
     * converted through AppUtils' calendar into millis.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        if (year == 0 && month == 0 && day == 0) {
            binding.tvDob.text = ""
            setErrorVisibility(binding.tvErrorDOB, "")
            patientDob = Long.MIN_VALUE
        } else {
            val calendar: Calendar? = AppUtils.getCalendar()
            if (calendar != null) {
                calendar.set(year, month, day)
                patientDob = calendar.timeInMillis
                binding.tvDob.text = formatDob(patientDob)
                // Also kept on guestUser so submitGuestInfo returns it without reparsing the text.
                guestUser.dob = patientDob
                // The millis string is only a non-empty marker telling setErrorVisibility to hide
                // the error.
                setErrorVisibility(binding.tvErrorDOB, patientDob.toString())
            }
        }
        binding.btnSave.isEnabled = isFormComplete()
    }

    /**
     * Dismissing first keeps at most one dialog referenced. Nothing is shown once the activity is
     * finishing, to avoid attaching a dialog to a closing window.
     */
    private fun EcgDetailsActivity.showProgress(show: Boolean) {
        if (!this.isFinishing) {
            progressDialog?.dismiss()

            if (show)
                progressDialog = AppUtils.showProgressDialog(this, R.string.please_wait, false)
        }
    }

    private fun EcgDetailsActivity.openOtherUserWarning() {
        val intent = Intent(this, OtherUserWarningActivity::class.java)
        startActivity(intent)
    }

    /**
     * The balloon is built once and reused. All automatic dismissals are off, so only its close
     * button hides it.
     */
    private fun EcgDetailsActivity.showGuestBalloon() {
        if (guestBalloon == null) {
            guestBalloon = Balloon.Builder(this)
                .setLayout(R.layout.balloon_sex_hint)
                .setArrowSizeResource(R.dimen.balloon_width)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.2f)
                .setCornerRadiusResource(R.dimen.balloon_spacing)
                .setMarginLeft((resources.getDimension(R.dimen.balloon_spacing)).toInt())
                .setMarginRight((resources.getDimension(R.dimen.balloon_spacing)).toInt())
                .setMarginTop((resources.getDimension(R.dimen.balloon_spacing)).toInt())
                .setMarginBottom((resources.getDimension(R.dimen.balloon_spacing)).toInt())
                .setWidthRatio(1.0f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.balloon_background))
                .setIsVisibleOverlay(true)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(R.color.balloon_accent)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(this)
                .setDismissWhenClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        // Content is reapplied on every call, including the close button's listener, before the
        // balloon is shown below the sex row.
        guestBalloon?.getContentView()?.let {
            val okButton: ImageView = it.findViewById<ImageView>(R.id.iv_close)
            okButton.setImageResource(R.drawable.ic_close)
            okButton.setBackgroundTintList(null)
            okButton.setBackgroundResource(R.drawable.bg_close_button)
            okButton.setOnClickListener(View.OnClickListener { v: View? -> guestBalloon?.dismiss() })
            it.findViewById<TextView>(R.id.tv_title).setText(getString(R.string.sex_hint_title))
            it.findViewById<TextView>(R.id.tv_message).setText(getString(R.string.sex_hint_message))
        }

        // Skips showing when already visible, since setDismissWhenShowAgain is false.
        if (guestBalloon != null && !guestBalloon!!.isShowing) {
            guestBalloon!!.showAlignBottom(binding.viewSexLayout)
        }
    }

    /**
     * Database reads run on Dispatchers.IO and binding switches back to Main. A missing record
     * leaves the form empty and ecgRecord null.
     */
    private fun EcgDetailsActivity.loadEcgGuestInfo() {
        lifecycleScope.launch(Dispatchers.IO) {
            ecgRecord = AppUtils.getEcgRecord(rowId)
            ecgRecord?.let { record ->
                if (eventRowId == -1L)
                    eventRowId = record.eventRowId

                event = AppUtils.getEvent(eventRowId)
                withContext(Dispatchers.Main) {
                    bindEcgRecord(record)
                }
            }
        }
    }

    /**
     * The local guestUser shadows the field: names and email go only into the views, while dob is
     * copied into the field because submitGuestInfo reads it from there.
     */
    private fun EcgDetailsActivity.loadGuestFromIntent() {
        val json: String? = intent.getStringExtra("guest")
        val guestUser = Gson().fromJson(json, GuestUser::class.java)
        if (guestUser.hasGuestDetails()) {
            binding.etFirstName.setText(guestUser.firstName)
            binding.etLastName.setText(guestUser.lastName)
            binding.etEmail.setText(guestUser.email)
            binding.tvDob.setText(formatDob(guestUser.dob))
            this.guestUser.dob = guestUser.dob
            // Evaluated before sex is restored below; the spinner's listener re-evaluates Save
            // once the new position is selected.
            binding.btnSave.isEnabled = isFormComplete()
            // Finds the spinner position of the stored label, converts it to a code, then
            // genderToSpinnerIndex maps it back to a position and sets genderIndex. For example
            // position 3 gives code 2, which is the position of the female label.
            val indexByGender = guestArrayForSpinner.toList().indexOf(guestUser.gender)

            val mapGenderIndex = genderToSpinnerIndex(when (indexByGender) { 1 -> 1; 2 -> 0; 3 -> 2; else -> -99 })
            if (mapGenderIndex != -99)
                binding.spSex.setSelection(mapGenderIndex)
        }
    }
}
