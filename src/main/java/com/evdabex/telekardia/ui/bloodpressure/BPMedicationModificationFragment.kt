/*
 * Lets the user add one medication entry, or edit an existing one, in the shared list returned by
 * HealthDetailsMedicationIntake.getMedicationInfoList(). onCreateView inflates the binding, and
 * onActivityCreated then wires up the view model, the text watchers and the dropdowns, and fills
 * the fields in edit mode. Typing a name calls fetchDrugNames, and the drugNames LiveData feeds
 * the results back as autocomplete suggestions. On save, validateInput builds
 * currentMedicationInfo from the fields, and onClick then appends it to the list or replaces the
 * entry at editIndex before navigating back.
 */
package com.evdabex.telekardia.ui.bloodpressure

import app.attrs.LayoutIds
import app.attrs.StringResIds
import app.attrs.ViewIds
import app.booking.AppointmentFlowFragment
import androidx.navigation.Navigation
import app.ui.binding.InputFormBinding
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evdabex.telekardia.models.HealthDetailsMedicationIntake
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationInfo
import com.evdabex.telekardia.ui.intakeform.medications.HealthDetailsMedicatonsAddEditViewModel
import com.evdabex.telekardia.utils.AppUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class BPMedicationModificationFragment : AppointmentFlowFragment(), View.OnClickListener  {

    /**
     * Assigned in onCreateView, so it must exist before onActivityCreated and every listener touch
     * it.
     */
    private lateinit var mBinding: InputFormBinding
    private lateinit var mViewModel: HealthDetailsMedicatonsAddEditViewModel
    /**
     * Read from the arguments in onActivityCreated; on save it decides between appending a new
     * entry and replacing the one at editIndex.
     */
    private var isAddMode = false
    /**
     * Only validateInput assigns this, on its success path; onClick reads it only after
     * validateInput has returned true.
     */
    private lateinit var currentMedicationInfo: WelnoNiaMedicationInfo

    /**
     * Every touch opens the unit list and returns true, so the touch is consumed and the field
     * gets none of its default touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val dropdownTouchListener = View.OnTouchListener { _, _ ->
        mBinding.dropdownTwo.showDropDown()
        return@OnTouchListener true
    }
    /**
     * Stays -1 in add mode; edit mode replaces it with the index argument used to read and
     * overwrite the list entry.
     */
    private var editIndex = -1

    /**
     * Enabling sets nextImage directly, while disabling goes through disableNext from the base
     * class.
     */
    private fun setSaveEnabled(enable: Boolean) {
        if (enable) {
            nextImage.isEnabled = true
        } else {
            disableNext()
        }
    }

    private fun formatDose(value: Double): String {
        val df = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        df.maximumFractionDigits = 340
        return df.format(value)
    }

    /**
     * Returns false and sets the dose error on inputLayout when the dose is blank or formats to
     * "0". Otherwise it stores the trimmed name and dose, plus unit and frequency ids that the
     * view model looks up from the displayed text.
     */
    private fun validateInput(): Boolean {
        val medicine = mBinding.suggestionEdit.text.toString().trim()
        val dose = mBinding.etMedicationDoseValue.text.toString().trim()
        val unit = mBinding.dropdownTwo.text.toString().trim()
        val frequency = mBinding.dropdownOne.text.toString().trim()

        if (dose.trim().isNotEmpty()) {
            formatDose(dose.toDouble()).run {
                // "0.000" parses to 0.0, formats to "0" and is rejected, while "0.5" stays "0.5"
                // and passes.
                if (this == "0") {
                    mBinding.inputLayout.error = getString(StringResIds.invalid_dose)
                    return false
                }
                currentMedicationInfo = WelnoNiaMedicationInfo()
                currentMedicationInfo.name = medicine
                currentMedicationInfo.dose = this.toDouble()
                currentMedicationInfo.unit = mViewModel.getUnitId(unit)
                currentMedicationInfo.frequency = mViewModel.getFrequencyId(frequency)
            }
        } else {
            mBinding.inputLayout.error = getString(StringResIds.invalid_dose)
            return false
        }
        return true
    }

    /**
     * A null list leaves whatever adapter the field already had.
     */
    private fun populateNameSuggestions(suggestions: List<String?>?) {
        suggestions?.let {
            val adapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
                requireActivity(),
                LayoutIds.dropdown_item,
                suggestions
            )
            mBinding.suggestionEdit.setAdapter<ArrayAdapter<String?>>(adapter)
        }
    }

    @Suppress("DEPRECATION")
    override fun getCurrentStep(): Int = 5
    override fun getSubtitleRes(): Int = StringResIds.medication_subtitle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel =
            ViewModelProvider(this).get(HealthDetailsMedicatonsAddEditViewModel::class.java)

        // Arguments must be present because of the !! operator. A missing flag reads as false,
        // which means edit mode. In add mode, save starts disabled until a name is typed.
        arguments!!.getBoolean("arg_add_edit_medication_title").run {
            isAddMode = this
            if (this) {
                setSaveEnabled(false)
            }
        }

        mBinding.suggestionEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                //Nothing here
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Nothing here
            }

            // Each non-empty change requests names matching the current text, clears the name
            // error and enables save; an empty field disables save.
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    mViewModel.fetchDrugNames(editable.toString())
                    mBinding.suggestionEdit.error = null
                    setSaveEnabled(true)
                } else {
                    setSaveEnabled(false)
                }
            }
        })

        // Bound to the view lifecycle, so suggestions stop arriving once the view is destroyed.
        mViewModel.drugNames.observe(viewLifecycleOwner)
        { names: List<String?>? -> populateNameSuggestions(names) }

        // Dose Edit Text: Max legth  6
        mBinding.etMedicationDoseValue.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // Nothing here
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Nothing here
            }

            override fun afterTextChanged(editable: Editable) {
                if(editable.isNotEmpty()) {
                    mBinding.inputLayout.error = null
                    mBinding.inputLayout.isErrorEnabled = false
                }
                val doseVal = editable.toString()
                // Setting max lenght to 6 at first so user
                // can enter decimal value to input say 0.456
                setMaxLength(mBinding.etMedicationDoseValue, maxDoseLength)
                // if a decimal point is entered then
                // permit user to enter one more char
                if (doseVal.length == maxDoseLength && doseVal.contains(".")){
                    setMaxLength(mBinding.etMedicationDoseValue, maxDoseLengthDecimal)
                }
            }

        })

        val frequencyValues = mViewModel.frequencyValues
        arguments.let {
            // The watchers are attached before this block, so the setText on the name field below
            // runs afterTextChanged, which fetches names and enables save again.
            if (!isAddMode) {
                nextImage.isEnabled = false
                editIndex = arguments!!.getInt("arg_edit_medication_index")
                // This local value hides the field of the same name, which stays unassigned until
                // validateInput. The cast expects every entry to be a WelnoNiaMedicationInfo.
                val currentMedicationInfo = HealthDetailsMedicationIntake.getMedicationInfoList()[editIndex] as WelnoNiaMedicationInfo
                mBinding.suggestionEdit.setText(currentMedicationInfo.name)
                // Formatting the dose the same way as on save shows a stored 2.50 as "2.5".
                val doseString: String = formatDose(currentMedicationInfo.dose.toDouble())
                mBinding.etMedicationDoseValue.setText(doseString)
                val unitValue = mViewModel.getUnitValue(currentMedicationInfo.unit)
                val freqvalue = mViewModel.getFrequencyValue(currentMedicationInfo.frequency)
                mBinding.dropdownTwo.setText(unitValue)
                mBinding.dropdownOne.setText(freqvalue)
            }
        }
        // setUp dropdowns
        mBinding.dropdownTwo.setAdapter(ArrayAdapter(
            requireActivity(),
            LayoutIds.dropdown_item,
            mViewModel.unitValues
        ))
        mBinding.dropdownOne.setAdapter(ArrayAdapter(
            requireActivity(),
            LayoutIds.dropdown_item, frequencyValues
        ))
        // Only the unit field gets this listener; the frequency field keeps its default touch
        // behaviour.
        mBinding.dropdownTwo.setOnTouchListener(dropdownTouchListener)

    }

    /**
     * The base class handles the click first. Cancel and save pop the back stack to the
     * destination given by that id without removing it.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            ViewIds.antonym -> {
                AppUtils.showCloseBookingDialog(childFragmentManager)
            }
            ViewIds.cancel -> {
                findNavController().popBackStack(ViewIds.action_BP_medicationModificationFragment_to_BPManage, false)
            }
            ViewIds.save -> {
                if(validateInput()){
                    if(isAddMode) {
                        // A new entry goes to the end of the list.
                        HealthDetailsMedicationIntake.getMedicationInfoList().add(currentMedicationInfo)
                        Navigation.findNavController(view).navigateUp()
                    } else {
                        // An edit overwrites in place, so the list size and the order of the other
                        // entries stay the same.
                        HealthDetailsMedicationIntake.getMedicationInfoList()[editIndex] = currentMedicationInfo
                        Navigation.findNavController(view).navigateUp()
                    }
                }
                findNavController().popBackStack(ViewIds.action_BP_medicationModificationFragment_to_BPManage, false)
            }
            // The dropdown icon opens the same unit list that touching the field does.
            ViewIds.im_dropicon_two -> {
                mBinding.dropdownTwo.showDropDown()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is not attached to the container here; the fragment framework adds the
        // returned root itself.
        mBinding = InputFormBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /*
      Dose length limits, and a helper that caps
      the input length of an edit text.
     */
    private val maxDoseLength = 6
    /**
     * A cap of 7 allows exactly one more character, and it only applies once a point is present at
     * length 6.
     */
    private val maxDoseLengthDecimal = 7
    fun setMaxLength(edt_text: EditText, length: Int){
        // Replaces all existing filters on the field with this single length filter.
        edt_text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }
}
