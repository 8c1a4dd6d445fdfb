/*
 * Lets the user enter, edit or delete one blood sugar reading, made of a total value and an HbA1c
 * value, chosen with number pickers and stored through BloodSugarRepository. The entity keeps the
 * total in mg/dL and the HbA1c in the unit that percentToMmol converts from; when the metric
 * preference is set, both are shown and picked in mmol units and converted back before saving.
 * onCreate wires the views and calls populateEditMode, which seeds editingEntity and the inputs
 * from the intent. Picker results arrive in onValueSelected, which fills totalInput and
 * hba1cInput, and proceedSaving converts them and routes to updateEntity or saveNewEntity. Saves,
 * updates and deletes all end in saveEntities, which closes the screen whether the repository call
 * succeeds or fails.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary

import app.dialog.AlertDialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.DialogStyles
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.local.model.BloodSugarEntity
import analytics.ViewUtils
import conversion.mmolToPercent
import conversion.percentToMmol
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.dialog2.NumberPickerDialog
import app.repository.BloodSugarRepository
import app.math.roundToInt
import styles.AlertIconStyle
import app.util2.ClickListener
import app.util2.DateTimeUtil
import app.ui.binding2.ImageButtonBarrierBinding

class BloodSugarActivity : BaseActivity(), NumberPickerDialog.NumberPickerListener {

    /**
     * Assigned in onCreate; every other method reads it, so none of them may run before onCreate.
     */
    lateinit var binding: ImageButtonBarrierBinding
    /**
     * Holds the last picked or seeded total as text, in the displayed unit (mmol when mmolUnit is
     * set, mg/dL otherwise); proceedSaving refuses to save while it is null or empty.
     */
    private var totalInput: String? = null
    /**
     * Holds the HbA1c as text in the displayed unit; it is optional, and proceedSaving treats null
     * as 0.
     */
    private var hba1cInput: String? = null
    /**
     * Set to true only after an entity has been read from the intent; together with editingEntity
     * it makes proceedSaving update instead of insert.
     */
    private var editMode = false
    /**
     * Mutated in place by updateEntity and deleteBloodSugar before it is submitted, so the same
     * instance carries the edited fields to the repository.
     */
    private var editingEntity: BloodSugarEntity? = null
    /**
     * The preference is read once, on first access; a change made while this screen is open is not
     * picked up until it is recreated.
     */
    private val mmolUnit by lazy {
        AppPreferencesActivity.isMetricUnits()
    }

    /**
     * Set the visibility of the given view.
     *
     * @param view the view to show or hide
     * @param isVisible if true, view will be visible, gone if false
     */
    private fun setViewVisible(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE
        else View.GONE
    }

    private fun showDeleteConfirmDialog() {
        // Only the positive button leads to deleteBloodSugar; negative, neutral (given an empty
        // label) and back dismissal do nothing.
        val dialog = AlertDialogFragment(this@BloodSugarActivity,
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                getString(StringResources.deleteConfirmTitle),
                getString(StringResources.deleteConfirmMessage),
                Gravity.CENTER,
                AlertIconStyle.DEFAULT, DialogStyles.alertAccent,
                getString(StringResources.deleteButtonText),
                getString(StringResources.cancelButtonText),
                "",
                object : AlertDialogFragment.AlertDialogListener() {
                    override fun onNegative(view: View) {
                        // Don't do anything on a negative result
                    }

                    override fun onNeutral(view: View) {
                        // Don't do anything on a neutral result
                    }

                    override fun onPositive(view: View) {
                        deleteBloodSugar()
                    }

                    override fun onBackPressed() {
                        // Don't do anything on a dismiss
                    }
                }
        )
        dialog.show(supportFragmentManager, "MODAL")
    }

    /**
     * Submits the list and finishes the activity in both the success and the error callback, so
     * the screen closes even when the save fails; failures are only recorded and logged.
     */
    private fun saveEntities(bloodSugarList: List<BloodSugarEntity>) {
        BloodSugarRepository
                .getInstance(this)
                .submitList(bloodSugarList)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    finish()
                }, {
                    ErrorReporter.recordException(it)
                    Logger2.error(it, "saveBloodSugar: Save Blood sugar failed")
                    finish()
                })
    }

    /**
     * Rewrites the edited fields on the given entity and marks it dirty before saving it, so the
     * repository receives the changed instance.
     */
    private fun updateEntity(newTotal: Float, newHBA1C: Float, bloodSugar: BloodSugarEntity) {
        bloodSugar.apply {
            updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
            // The zone offset in milliseconds divided by 1000 gives seconds, e.g. UTC+2 gives
            // 7200000 / 1000 = 7200.
            timeOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis) / 1000
            total = newTotal
            hbA1c = newHBA1C
            dirty = true
            // recordedAt reuses the same string as updatedAt, so both timestamps are identical
            // after an edit.
            recordedAt = updatedAt
        }
        Logger2.log("BloodSugar is $bloodSugar")
        // This catch sees only exceptions thrown while the stream is built; errors during the
        // repository call go to the error callback in saveEntities.
        try {
            saveEntities(listOf(bloodSugar))
        } catch (exception: Exception) {
            Logger2.error(exception, "updateBloodSugar(): Exception in updating BloodSugar:- ")
            showSnackBarError(getString(StringResources.saveErrorMessage), getString(StringResources.okButtonText), null)
        }
    }

    /**
     * Runs once from onCreate; the edit layout is applied whenever the flag extra exists, even if
     * no entity extra is present.
     */
    private fun populateEditMode() {
        if (intent.hasExtra("enable_edit_mode")) {
            configureEditModeViews()
            intent.getSerializableExtra("blood_sugar")?.let {
                // Assumes the extra is a BloodSugarEntity; any other Serializable would throw
                // ClassCastException here.
                val entity = it as BloodSugarEntity
                // Seeds the inputs with the stored values, in the picker's unit, so the empty check
                // in proceedSaving passes even if no picker is opened.
                totalInput = (if (mmolUnit) entity.total / 18 else entity.total).toString()
                hba1cInput = (if (mmolUnit) entity.hbA1c.percentToMmol() else entity.hbA1c).toString()
                editMode = true

                var displayTotal = entity.total
                var displayHba1c = entity.hbA1c

                if (mmolUnit) {
                    // 0.05556 is close to 1/18, the same factor used at save time, e.g. a stored
                    // 99 mg/dL shows as 99 * 0.05556 = 5.50044, formatted to one decimal.
                    displayTotal = entity.total * 0.05556f
                    displayHba1c = entity.hbA1c.percentToMmol()
                }

                binding.headerBinding.secondText.setText(if (mmolUnit) {
                    ViewUtils.formatOneDecimal(displayTotal)
                } else displayTotal.toInt().toString())

                // In mmol mode the HbA1c is shown truncated to an integer plus the unit; in
                // percent mode it is shown to one decimal through the format string.
                binding.headerBinding.sixthText.setText(if (mmolUnit) {
                    "${displayHba1c.toInt()} ${getString(StringResources.mmolUnit)}"
                } else getString(StringResources.percentValueFormat, ViewUtils.formatOneDecimal(displayHba1c)))
                editingEntity = entity
            }
        }
    }

    /**
     * Percent mode asks the picker for 2 fraction digits and mmol mode for 1; the values seeded
     * below are set on the dialog after show is called.
     */
    private fun showHba1cPicker() {
        var title = getString(StringResources.hba1cPickerTitle)
        var unit = getString(StringResources.hba1cPercentUnit)
        var fractionDigitCount = 2

        if (mmolUnit) {
            title = getString(StringResources.hba1cMmolTitle)
            unit = getString(StringResources.mmolUnit)
            fractionDigitCount = 1
        }

        NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_SUGAR_HBA1C, fractionDigitCount).apply {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("unit", unit)
            setSpinnerDataListener(this@BloodSugarActivity)
            arguments = bundle
            show(supportFragmentManager, this@BloodSugarActivity.getString(StringResources.hba1cPickerTitle))

            if (editMode && editingEntity != null) {
                var percentHba1c = editingEntity?.hbA1c ?: 0f

                var displayHba1c = percentHba1c

                if (mmolUnit) {
                    displayHba1c = percentHba1c.percentToMmol()
                }

                // The left spinner gets the integer part, e.g. 6.5 becomes 6.
                setLeftValue(displayHba1c.toInt())

                if (!mmolUnit) {
                    // if we are in percent mode to pick decimal we need to get the entity's value first,
                    // and split over the decimal point to get the right value
                    val pieces = ViewUtils.formatOneDecimal(editingEntity?.hbA1c ?: 0f).split(".")
                    // Takes the digits after the point of the one-decimal text, e.g. 6.5 gives
                    // ["6", "5"] and a right value of 5.
                    setRightValueRaw(if (pieces.isNotEmpty()) pieces[pieces.size - 1].toInt() else 0)
                }
            }
        }
    }

    private fun showTotalPicker() {
        var title = getString(StringResources.totalTitle)
        var unit = getString(StringResources.totalUnit)
        var hasDecimals = false

        if (mmolUnit) {
            title = getString(StringResources.totalTitleMmol)
            unit = getString(StringResources.totalUnitMmol)
            hasDecimals = true
        }

        // Passes 2 when picking in mmol and 1 in mg/dL.
        NumberPickerDialog(NumberPickerDialog.ItemType.BLOOD_SUGAR_TOTAL, if (hasDecimals) 2 else 1).apply {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("unit", unit)
            setSpinnerDataListener(this@BloodSugarActivity)
            arguments = bundle
            show(supportFragmentManager, this@BloodSugarActivity.getString(StringResources.totalTitle))

            // Without an entity the left spinner starts at 5 in mg/dL and 0 in mmol.
            var leftValue = if (mmolUnit) 0 else 5

            editingEntity?.let {
                val total = if (mmolUnit) it.total * 0.05556f else it.total
                leftValue = total.toInt()
            }

            setLeftValue(leftValue)

            if (mmolUnit && editingEntity != null && editingEntity?.total.toString() != null) {
                // Mirrors populateEditMode's conversion, e.g. 99 mg/dL gives "5.5", so the left
                // spinner gets 5 and the right spinner gets 5.
                val pieces = ViewUtils.formatOneDecimal((editingEntity?.total ?: 0f) * 0.05556f).split(".")
                setRightValueRaw(if (pieces.isNotEmpty()) pieces[pieces.size - 1].toInt() else 0)
            }
        }
    }

    /**
     * Hides the create-mode close icon and save button and shows the delete button and the footer,
     * whose own buttons save and cancel.
     */
    private fun configureEditModeViews() {
        setViewVisible(binding.iconView, false)
        setViewVisible(binding.primaryButton, false)
        setViewVisible(binding.secondaryButton, true)
        setViewVisible(binding.footerBinding.root, true)
    }

    /**
     * Marks the entity deleted by setting deletedAt and flagging it dirty, then submits it like an
     * ordinary save, so the record is updated rather than removed here.
     */
    private fun deleteBloodSugar() {
        if (editingEntity != null) {
            editingEntity?.apply {
                // updatedAt and deletedAt each call DateTime.now(), so they may differ by a few
                // milliseconds.
                updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
                deletedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
                dirty = true
            }
            try {
                saveEntities(listOf(editingEntity!!))
            } catch (exception: Exception) {
                Logger2.error(exception, "proceedDeleteBloodSugar(): Exception in deleting BloodSugar:- ")
                showSnackBarError(getString(StringResources.deleteErrorMessage),
                        getString(StringResources.okButtonText),
                        null)
            }
        }
    }

    private fun proceedSaving() {
        // Both error labels are hidden first so only the current check can show one again.
        setViewVisible(binding.headerBinding.thirdText, false)
        setViewVisible(binding.headerBinding.seventhText, false)

        if (totalInput.isNullOrEmpty()) {
            setViewVisible(binding.headerBinding.thirdText, true)
        } else {
            // Save total blood sugar data
            try {
                // toFloat throws NumberFormatException on unparsable text, which the catch below
                // turns into a snackbar.
                val bloodSugarInput = totalInput?.toFloat() ?: 0f
                val hba1c = hba1cInput?.toFloat() ?: 0f
                var total = bloodSugarInput
                var hba1cValue = hba1c

                if (mmolUnit) {
                    val mmolToMgDl = 18 // mmol/L to mg/dL
                    // Converts the mmol total back to mg/dL, e.g. 5.5 * 18 = 99.
                    total *= mmolToMgDl

                    // In mmol mode the HbA1c is rounded with roundToInt before mmolToPercent
                    // converts it.
                    val decimalHbA1c = hba1c.roundToInt().toFloat()
                    hba1cValue = decimalHbA1c.mmolToPercent()
                }

                // Requires both flags; a flagged edit without a readable entity falls through to a
                // new insert.
                if (editMode && editingEntity != null) {
                    updateEntity(total, hba1cValue, editingEntity!!)
                    return
                }

                saveNewEntity(total, hba1cValue)
            } catch (exception: Exception) {
                Logger2.error(exception, "proceedSavingBloodSugar(): Exception in casting Blood Sugar data:- ")
                showSnackBarError(getString(StringResources.saveErrorMessage),
                        getString(StringResources.okButtonText),
                        null)
            }
        }
    }

    /**
     * Builds a new dirty entity stamped with the current UTC time and zone offset; fields not
     * passed here keep the defaults of BloodSugarEntity.
     */
    private fun saveNewEntity(totalBloodSugar: Float, hBA1C: Float) {
        val bloodSugarEntity = BloodSugarEntity(updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now())),
                timeOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis) / 1000,
                total = totalBloodSugar,
                hbA1c = hBA1C,
                dirty = true)
        Logger2.log("Total is $totalBloodSugar and hba1c is $hBA1C and BloodSugar is $bloodSugarEntity")
        try {
            saveEntities(listOf(bloodSugarEntity))
        } catch (exception: Exception) {
            Logger2.error(exception, "saveBloodSugar(): Exception in saving BloodSugar:- ")
            showSnackBarError(getString(StringResources.saveErrorMessage), getString(StringResources.okButtonText), null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageButtonBarrierBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        setViewVisible(binding.headerBinding.fifthText, true)
        binding.headerBinding.fourthText.text = getString(StringResources.hba1cLabelText)

        val totalLabelText = getString(if (mmolUnit) StringResources.totalTitleMmol else StringResources.totalTitle)
        binding.headerBinding.firstText.text = totalLabelText
        binding.headerBinding.secondText.hint = totalLabelText

        // Runs after the header labels are set so the edit values written into secondText and
        // sixthText are not overwritten.
        populateEditMode()

        binding.headerBinding.secondText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                showTotalPicker()
            }
        })

        binding.headerBinding.sixthText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                showHba1cPicker()
            }
        })

        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })

        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                proceedSaving()
            }
        })

        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                showDeleteConfirmDialog()
            }
        })


        binding.footerBinding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                proceedSaving()
            }
        })

        binding.footerBinding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Stores the picked text as the new input, clears that field's error label and shows the value
     * in the current unit.
     */
    override fun onValueSelected(data: String, itemType: NumberPickerDialog.ItemType?) {
        when (itemType) {
            NumberPickerDialog.ItemType.BLOOD_SUGAR_TOTAL -> {
                setViewVisible(binding.headerBinding.thirdText, false)
                this.totalInput = data
                binding.headerBinding.secondText.setText(if (!mmolUnit) {
                    // In mg/dL the text is parsed with toInt and shown as a whole number; in mmol
                    // it is shown as received.
                    data.toInt().toString()
                } else data)
            }
            NumberPickerDialog.ItemType.BLOOD_SUGAR_HBA1C -> {
                setViewVisible(binding.headerBinding.seventhText, false)
                this.hba1cInput = data
                binding.headerBinding.sixthText.setText(if (mmolUnit) {
                    "${data.toInt()} ${getString(StringResources.mmolUnit)}"
                } else getString(StringResources.percentValueFormat, data))
            }
            else -> {
                Logger2.log("This item type was not expected $itemType")
            }
        }
    }

    companion object
}
