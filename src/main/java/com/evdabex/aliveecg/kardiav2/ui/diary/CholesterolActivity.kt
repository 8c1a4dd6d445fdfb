/*
 * Lets the user enter, edit or delete one cholesterol reading (HDL, LDL, total, triglycerides),
 * with each value chosen through a number-picker dialog. onCreate inflates the layout, sets the
 * unit labels and wires the buttons. When the intent carries "enable_edit_mode" and a serialized
 * CholesterolEntity, it also loads that record and switches to the edit buttons. Each picker
 * reports back through onValueSelected, which stores the chosen text in one of four string fields
 * that validateAndSave later parses. Values are shown in mmol when the metric preference is on,
 * but saved in the default unit: loading multiplies by 0.02586 (0.01129 for triglycerides) and
 * saving multiplies by 38.6 (88.57). Insert, update and delete all go through persistCholesterol,
 * which closes the screen when the repository call succeeds or fails.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary

import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.DialogStyles
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.local.model.CholesterolEntity
import app.ui.binding2.ButtonBarBinding
import analytics.ViewUtils
import logging.Logger2
import app.dialog2.NumberPickerDialog
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.repository.CholesterolRepository
import styles.AlertIconStyle
import app.util2.ClickListener
import app.util2.DateTimeUtil

class CholesterolActivity : BaseActivity(), NumberPickerDialog.NumberPickerListener {

    /**
     * Record being edited. Only populateFromIntent sets it, and updateCholesterol and
     * deleteCholesterol then change it in place. It stays null for a new entry, so validateAndSave
     * inserts and deleteCholesterol does nothing.
     */
    private var cholesterolEntity: CholesterolEntity? = null
    /**
     * HDL text in the display unit, from the picker or from a loaded record; null until one of
     * them sets it. The next three fields follow the same rule. validateAndSave parses all four
     * with toFloat, so they must hold plain decimal numbers.
     */
    private var hdlInput: String? = null
    private var ldlInput: String? = null
    private var totalInput: String? = null
    private var triglyceridesInput: String? = null

    /**
     * Read once per activity instance, on first use. Labels, loaded values, picker setup and the
     * save conversion therefore all use the same unit, even if the preference changes while the
     * screen is open.
     */
    private val mmolUnits: Boolean by lazy {
        AppPreferencesActivity.isMetricUnits()
    }
    /**
     * Set only after an existing record is loaded. It makes the pickers open at the current value
     * and makes validateAndSave update instead of insert.
     */
    private var editMode: Boolean = false

    lateinit var binding: ButtonBarBinding

    companion object

    fun isMmolUnits(): Boolean = mmolUnits

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before updateFieldLabels and populateFromIntent run,
        // because both write into it. Reading the lateinit property earlier would throw.
        binding = ButtonBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        updateFieldLabels()
        populateFromIntent()
        // Set click listeners
        binding.icon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
        // Both primaryButton and footer.primaryButton run validateAndSave. showEditButtons hides
        // the first and shows the footer, so the same save logic serves the new-entry and edit
        // layouts.
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                validateAndSave()
            }
        })
        binding.header.hdlInput.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                showHdlDialog()
            }
        })
        binding.header.ldlInput.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                showLdlDialog()
            }
        })
        binding.header.totalInput.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                showTotalDialog()
            }
        })
        binding.header.triglyceridesInput.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                showTriglyceridesPicker()
            }
        })
        // Set button listeners
        binding.footer.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
        binding.footer.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                validateAndSave()
            }
        })
        // Starts the delete flow. showEditButtons makes this button visible, and deleteCholesterol
        // only acts when a record was loaded.
        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                showDeleteConfirmation()
            }
        })
    }

    /**
     * Callback for every picker this activity opens, since each one registers this through
     * setSpinnerDataListener. The item type sends the text to its field: that field's error label
     * is hidden, and the raw string is stored for validateAndSave and shown unchanged. A null or
     * unknown type only gets a debug log.
     */
    override fun onValueSelected(data: String, itemType: NumberPickerDialog.ItemType?) {
        when (itemType) {
            NumberPickerDialog.ItemType.CHOLESTEROL_HDL -> {
                setViewVisible(binding.header.hdlError, false)
                hdlInput = data
                binding.header.hdlInput.text = data
            }

            NumberPickerDialog.ItemType.CHOLESTEROL_LDL -> {
                setViewVisible(binding.header.ldlError, false)
                ldlInput = data
                binding.header.ldlInput.text = data

            }

            NumberPickerDialog.ItemType.CHOLESTEROL_TOTAL -> {
                setViewVisible(binding.header.totalCholesterolError, false)
                totalInput = data
                binding.header.totalInput.text = data
            }

            NumberPickerDialog.ItemType.CHOLESTEROL_TRIGLYCERIDES -> {
                setViewVisible(binding.header.triglyceridesError, false)
                triglyceridesInput = data
                binding.header.triglyceridesInput.text = data
            }

            else -> {
                Logger2.logger.debug("$itemType This datatype was not expected")
            }
        }
    }

    private fun populateFromIntent() {
        if (intent.hasExtra("enable_edit_mode")) {
            showEditButtons()
            // Edit mode is entered whenever the extra is present, but the fields are filled only
            // if a cholesterol record is attached.
            val cholesterol = intent.getSerializableExtra("cholesterol")
            if (cholesterol != null) {
                val cholesterolValue = cholesterol as CholesterolEntity
                var hdl: Float = cholesterolValue.highDL
                var ldl: Float = cholesterolValue.lowDL
                var total = cholesterolValue.total
                var triglycerides = cholesterolValue.triglycerides
                // Scales stored values for mmol display. For example, HDL 200 × 0.02586 = 5.172,
                // and triglycerides 150 × 0.01129 = 1.6935.
                if (isMmolUnits()) {
                    hdl *= 0.02586f
                    ldl *= 0.02586f
                    total *= 0.02586f
                    triglycerides *= 0.01129f
                }
                // The input fields keep the full float strings, not the rounded labels. A save
                // without re-picking therefore parses 5.172, not the displayed one-decimal text.
                hdlInput = hdl.toString()
                ldlInput = ldl.toString()
                totalInput = total.toString()
                triglyceridesInput = triglycerides.toString()
                editMode = true

                binding.header.hdlInput.text = if (isMmolUnits()) {
                    ViewUtils.formatOneDecimal(hdl)
                } else {
                    // In the default unit the label drops the fraction with toInt, which
                    // truncates. A stored 49.9 shows as "49", while hdlInput still holds "49.9".
                    hdl.toInt().toString()
                }

                binding.header.ldlInput.text = if (isMmolUnits()) {
                    ViewUtils.formatOneDecimal(ldl)
                } else {
                    ldl.toInt().toString()
                }

                binding.header.totalInput.text = if (isMmolUnits()) {
                    ViewUtils.formatOneDecimal(total)
                } else {
                    total.toInt().toString()
                }

                binding.header.triglyceridesInput.text = if (isMmolUnits()) {
                    ViewUtils.formatOneDecimal(triglycerides)
                } else {
                    triglycerides.toInt().toString()
                }

                cholesterolEntity = cholesterolValue
            }
        }
    }

    /**
     * Hides the note row and adds the unit suffix to the label and hint of HDL, LDL and total.
     * Triglycerides get no unit label here; their picker title comes from a separate string.
     */
    private fun updateFieldLabels() {
        binding.header.noteText.visibility = View.GONE
        binding.header.noteLabel.visibility = View.GONE

        binding.header.titleText.text = getString(StringResources.cholesterolScreenTitle)

        var unitsString = getString(StringResources.cholesterolUnitDefault)
        if (isMmolUnits()) {
            unitsString = getString(StringResources.cholesterolUnitMmol)
        }

        val hdlTitle = getString((StringResources.hdlLabel)) + " (" + unitsString + ")"
        val ldlTitle = getString((StringResources.ldlLabel)) + " (" + unitsString + ")"
        val totalTitle = getString((StringResources.totalCholesterolLabel)) + " (" + unitsString + ")"

        binding.header.hdlLabel.text = hdlTitle
        binding.header.hdlInput.hint = hdlTitle

        binding.header.ldlLabel.text = ldlTitle
        binding.header.ldlInput.hint = ldlTitle

        binding.header.totalLabel.text = totalTitle
        binding.header.totalInput.hint = totalTitle
    }

    /**
     * Builds and shows the HDL picker. The LDL and total methods below repeat this with their own
     * label, item type and tag. The second constructor argument is 2 in mmol mode and 1 otherwise.
     */
    private fun showHdlDialog() {
        var unitsString = getString(StringResources.cholesterolUnitDefault)
        var isFractionRequired = false
        if (isMmolUnits()) {
            unitsString = getString(StringResources.cholesterolUnitMmol)
            isFractionRequired = true
        }
        val title = getString((StringResources.hdlLabel)) + " (" + unitsString + ")"
        val numberPicker =
            NumberPickerDialog(
                NumberPickerDialog.ItemType.CHOLESTEROL_HDL,
                if (isFractionRequired) 2 else 1
            )
        val args = Bundle().apply {
            putString("title", title)
            putString("unit", unitsString)
        }
        numberPicker.setSpinnerDataListener(this)
        numberPicker.arguments = args
        numberPicker.show(
            supportFragmentManager,
            getString(StringResources.hdlPickerTag)
        )

        // Only in edit mode is the picker seeded with the current value, after show has been
        // called. A new entry opens with the picker's own defaults.
        if (editMode) {
            if (hdlInput != null) {
                // The null check above makes the !! hold. toFloat would throw on non-numeric text,
                // and nothing here catches it.
                val value = hdlInput?.toFloat()!!
                numberPicker.setLeftValue(value.toInt())
                if (isMmolUnits()) {
                    // In mmol mode the value is formatted and split at the dot, so "5.2" sets left
                    // 5 and right 2. If the formatted text has no dot, only the integer part set
                    // above remains.
                    val rightValue = ViewUtils.formatOneDecimal(value)
                    val values =
                        rightValue.split(".")
                    if (values.size >= 2) {
                        numberPicker.setLeftValue(values[0].toInt())
                        numberPicker.setRightValueRaw(values[1].toInt())
                    }
                }
            }
        }
    }

    /**
     * Same flow as showHdlDialog, for LDL, seeded from ldlInput.
     */
    private fun showLdlDialog() {
        var unitsString = getString(StringResources.cholesterolUnitDefault)
        var isFractionRequired = false
        if (isMmolUnits()) {
            unitsString = getString(StringResources.cholesterolUnitMmol)
            isFractionRequired = true
        }
        val title = getString((StringResources.ldlLabel)) + " (" + unitsString + ")"
        val numberPicker =
            NumberPickerDialog(
                NumberPickerDialog.ItemType.CHOLESTEROL_LDL,
                if (isFractionRequired) 2 else 1
            )
        val args = Bundle().apply {
            putString("title", title)
            putString("unit", unitsString)
        }
        numberPicker.setSpinnerDataListener(this)
        numberPicker.arguments = args
        numberPicker.show(
            supportFragmentManager,
            getString(StringResources.ldlPickerTag)
        )

        if (editMode) {
            if (ldlInput != null) {
                val value = ldlInput?.toFloat()!!
                numberPicker.setLeftValue(value.toInt())
                if (isMmolUnits()) {
                    val rightValue = ViewUtils.formatOneDecimal(value)
                    val values =
                        rightValue.split(".")
                    if (values.size >= 2) {
                        numberPicker.setLeftValue(values[0].toInt())
                        numberPicker.setRightValueRaw(values[1].toInt())
                    }
                }
            }
        }
    }

    /**
     * Same flow as showHdlDialog, for total cholesterol, seeded from totalInput.
     */
    private fun showTotalDialog() {
        var unitsString = getString(StringResources.cholesterolUnitDefault)
        var isFractionRequired = false
        if (isMmolUnits()) {
            unitsString = getString(StringResources.cholesterolUnitMmol)
            isFractionRequired = true
        }
        val title = getString((StringResources.totalCholesterolLabel)) + " (" + unitsString + ")"
        val numberPicker =
            NumberPickerDialog(
                NumberPickerDialog.ItemType.CHOLESTEROL_TOTAL,
                if (isFractionRequired) 2 else 1
            )
        val args = Bundle().apply {
            putString("title", title)
            putString("unit", unitsString)
        }
        numberPicker.setSpinnerDataListener(this)
        numberPicker.arguments = args
        numberPicker.show(
            supportFragmentManager,
            getString(StringResources.totalPickerTag)
        )

        if (editMode) {
            if (totalInput != null) {
                val value = totalInput?.toFloat()!!
                numberPicker.setLeftValue(value.toInt())
                if (isMmolUnits()) {
                    val rightValue = ViewUtils.formatOneDecimal(value)
                    val values =
                        rightValue.split(".")
                    if (values.size >= 2) {
                        numberPicker.setLeftValue(values[0].toInt())
                        numberPicker.setRightValueRaw(values[1].toInt())
                    }
                }
            }
        }
    }

    /**
     * Same flow for triglycerides. The title has no unit suffix, and the title string doubles as
     * the fragment tag.
     */
    private fun showTriglyceridesPicker() {
        var unitsString = getString(StringResources.cholesterolUnitDefault)
        var isFractionRequired = false
        if (isMmolUnits()) {
            unitsString = getString(StringResources.cholesterolUnitMmol)
            isFractionRequired = true
        }
        val numberPicker =
            NumberPickerDialog(
                NumberPickerDialog.ItemType.CHOLESTEROL_TRIGLYCERIDES,
                if (isFractionRequired) 2 else 1
            )
        val args = Bundle().apply {
            putString("title", getString(StringResources.triglyceridesTitle))
            putString("unit", unitsString)
        }
        numberPicker.setSpinnerDataListener(this)
        numberPicker.arguments = args
        numberPicker.show(
            supportFragmentManager,
            getString(StringResources.triglyceridesTitle)
        )

        if (editMode) {
            if (triglyceridesInput != null) {
                val value = triglyceridesInput?.toFloat()!!
                numberPicker.setLeftValue(value.toInt())
                if (isMmolUnits()) {
                    val rightValue = ViewUtils.formatOneDecimal(value)
                    val values =
                        rightValue.split(".")
                    if (values.size >= 2) {
                        numberPicker.setLeftValue(values[0].toInt())
                        numberPicker.setRightValueRaw(values[1].toInt())
                    }
                }
            }
        }
    }

    /**
     * Clears all four error labels first, so only the result of this attempt is visible.
     */
    private fun validateAndSave() {
        setViewVisible(binding.header.hdlError, false)
        setViewVisible(binding.header.ldlError, false)
        setViewVisible(binding.header.totalCholesterolError, false)
        setViewVisible(binding.header.triglyceridesError, false)
        // Checks HDL, LDL and total in that order and flags only the first empty one. If HDL and
        // total are both empty, only the HDL error shows. Triglycerides are optional.
        when {
            hdlInput.isNullOrEmpty() -> {
                setViewVisible(binding.header.hdlError, true)
            }

            ldlInput.isNullOrEmpty() -> {
                setViewVisible(binding.header.ldlError, true)
            }

            totalInput.isNullOrEmpty() -> {
                setViewVisible(binding.header.totalCholesterolError, true)
            }

            else -> {
                // A non-numeric string makes toFloat throw NumberFormatException. That, or any
                // other exception while starting the save, is logged and shown as a snackbar, and
                // the screen stays open.
                try {
                    // Converts mmol back to the stored unit by multiplying by 38.6, so 5.2 becomes
                    // 200.72. Default-unit text is parsed unchanged.
                    val hdlInFloat =
                        (if (isMmolUnits()) (hdlInput?.toFloat() ?: 0f) * 38.6f else hdlInput?.toFloat()) ?: 0f
                    val ldlInFloat =
                        (if (isMmolUnits()) (ldlInput?.toFloat() ?: 0f) * 38.6f else ldlInput?.toFloat()) ?: 0f
                    val totalInFloat =
                        (if (isMmolUnits()) (totalInput?.toFloat() ?: 0f) * 38.6f else totalInput?.toFloat()) ?: 0f

                    // Triglycerides use 88.57, so 1.7 mmol becomes 150.569. A null triglycerides
                    // value is saved as 0.
                    val triglyceridesInFloat = if (isMmolUnits()) {
                        (triglyceridesInput?.toFloat() ?: 0f) * 88.57f
                    } else {
                        triglyceridesInput?.toFloat() ?: 0f
                    }

                    // Updating needs both the flag and the loaded entity; otherwise a new record
                    // is inserted.
                    if (editMode && cholesterolEntity != null) {
                        updateCholesterol(hdlInFloat, ldlInFloat, totalInFloat, triglyceridesInFloat, cholesterolEntity!!)
                    } else {
                        insertCholesterol(hdlInFloat, ldlInFloat, totalInFloat, triglyceridesInFloat)
                    }
                } catch (exception: Exception) {
                    Logger2.logger.error(exception, "proceedSaving(): Exception in casting Cholesterol data:- ")
                    showSnackBarError(getString(StringResources.saveErrorTitle), getString(StringResources.errorMessage), null)
                }
            }
        }
    }

    private fun insertCholesterol(hdlCholesterol: Float, ldlCholesterol: Float, totalCholesterol: Float, triglycerides: Float) {

        // Both recordedAt and updatedAt get this one UTC timestamp, and dirty is set on the new
        // record.
        val utcDate = DateTimeUtil.toUtc(DateTime.now())
        val now = DateTimeUtil.formatIsoUtcMillis(utcDate)
        // Offset in seconds for the device zone at this moment. UTC+02:00 gives 7,200,000 ms /
        // 1000 = 7200.
        val timeZoneOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis) / 1000
        val cholesterolEntity = CholesterolEntity(
            recordedAt = now,
            updatedAt = now,
            timeOffset = timeZoneOffset,
            lowDL = ldlCholesterol,
            highDL = hdlCholesterol,
            total = totalCholesterol,
            triglycerides = triglycerides,
            dirty = true
        )
        // This catch covers only exceptions thrown while starting the repository call. Errors
        // reported later go through the handlers in persistCholesterol.
        try {
            persistCholesterol(listOf(cholesterolEntity))
        } catch (exception: Exception) {
            Logger2.logger.error(exception, "saveCholesterol(): Exception in saving Cholesterol:- ")
            showSnackBarError(getString(StringResources.saveErrorTitle), getString(StringResources.errorMessage), null)
        }
    }

    /**
     * Overwrites the values and timestamps on the loaded entity itself rather than on a copy,
     * marks it dirty and saves it.
     */
    private fun updateCholesterol(hdlCholesterol: Float, ldlCholesterol: Float, totalCholesterol: Float, triglycerides: Float, cholesterolEntity: CholesterolEntity) {
        cholesterolEntity.updatedAt =  DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        cholesterolEntity.timeOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis) / 1000
        cholesterolEntity.highDL = hdlCholesterol
        cholesterolEntity.lowDL = ldlCholesterol
        cholesterolEntity.total = totalCholesterol
        cholesterolEntity.triglycerides = triglycerides
        cholesterolEntity.dirty = true
        // recordedAt takes the same new timestamp, so an edited reading carries the time of the
        // edit.
        cholesterolEntity.recordedAt = cholesterolEntity.updatedAt
        try {
            persistCholesterol(listOf(cholesterolEntity))
        } catch (exception: Exception) {
            Logger2.logger.error(exception, "updateCholesterol(): Exception in updating Cholesterol:- ")
            showSnackBarError(getString(StringResources.saveErrorTitle), getString(StringResources.errorMessage), null)
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden errors and buttons take no layout space.
     */
    private fun setViewVisible(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Edit layout: hides the top icon and primary button, and shows the footer buttons and the
     * delete button.
     */
    private fun showEditButtons() {
        setViewVisible(binding.icon, false)
        setViewVisible(binding.primaryButton, false)
        setViewVisible(binding.footer.root, true)
        setViewVisible(binding.secondaryButton, true)
    }

    /**
     * Only the positive button deletes. Back, negative and neutral do nothing, which leaves the
     * record as it was.
     */
    private fun showDeleteConfirmation() {
        val iconDialog = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG
        val title = getString((StringResources.deleteConfirmTitle))
        val message = getString((StringResources.deleteConfirmMessage))
        val dialogIcon = AlertIconStyle.deleteIcon
        val style = DialogStyles.deleteDialogStyle
        val primaryTitle = getString((StringResources.deleteConfirmPrimary))
        val secondaryTitle = getString((StringResources.deleteConfirmSecondary))
        val dialog = AlertDialogFragment(
            this,
            AlertDialogFragment.ErrorDialogStyle.STANDARD,
            iconDialog,
            title,
            message,
            Gravity.CENTER,
            dialogIcon,
            style,
            primaryTitle,
            secondaryTitle,
            "",
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onBackPressed() {}
                override fun onPositive(v: View) {
                    deleteCholesterol()

                }

                override fun onNegative(v: View) {}
                override fun onNeutral(v: View) {}
            }
        )
        dialog.show(supportFragmentManager, "MODAL")
    }

    /**
     * Sets updatedAt and deletedAt to now, marks the record dirty and saves it through
     * persistCholesterol like any other change. No row is removed here. On a new entry
     * cholesterolEntity is null, so nothing happens and the screen stays open.
     */
    private fun deleteCholesterol() {
        cholesterolEntity?.let {
            it.updatedAt =  DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
            it.deletedAt =  DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
            it.dirty = true
            try {
                persistCholesterol(listOf(it))
            } catch (e: Exception) {
                Logger2.logger.error(e, "proceedDeleteCholesterol(): Exception in deleting Cholesterol:- ")
                showSnackBarError(getString(StringResources.deleteErrorTitle), getString(StringResources.errorMessage), null)
            }
        }
    }

    /**
     * Creates a repository for this call, passes it the list and subscribes to the result. Success
     * closes the screen. On error the throwable is sent to ErrorReporter, finish runs, and the
     * error consumer also logs it at debug level and calls finish. The result is handled through
     * these callbacks, not returned to the caller.
     */
    private fun persistCholesterol(cholesterolEntity: List<CholesterolEntity>) {
        CholesterolRepository(this).saveEntities(cholesterolEntity)
            .doOnError { throwable -> ErrorReporter.recordException(throwable) }
            .doOnError { finish() } // Close the screen on error
            .subscribe({ finish() }) { throwable ->
                Logger2.logger.debug("Error in saveCholesterol $throwable")
                finish()
            }
    }
}
