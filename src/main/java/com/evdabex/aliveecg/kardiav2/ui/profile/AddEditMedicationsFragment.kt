/*
 * Runs a form for adding a new medication or editing or deleting an existing one, with a
 * drug-search dropdown on the name field, a filtered dose field and a units spinner. Each
 * keystroke goes through a text watcher into the activity-scoped MedicationDataViewModel and
 * updates that field's error visuals. Name edits also start an Rx drug search, and its results
 * rebuild the dropdown and existingNames. The edit-mode LiveData decides which buttons and click
 * handlers updateScreenMode wires up. Save and delete mark "medications" updated on the progress
 * entity, set the activity result, write through the view model off the main thread, then pop the
 * back stack and reload the list.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import app.adapters.LocalizedStringAdapter
import app.adapters.ModeSpinnerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicationsEntity
import com.evdabex.data.models.Drug
import app.ui.binding2.SettingsFormBinding
import app.dialog.AlertDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util2.ClickListener as ViewClickListener
import logging.Logger2
import app.repository.DrugRepository
import com.evdabex.aliveecg.ColorResources
import com.evdabex.telekardia.utils.AppUtils
import analytics.DecimalInputFilter

class AddEditMedicationsFragment : Fragment() {
    lateinit var binding: SettingsFormBinding

    /**
     * Assigned in onViewCreated before setupUnitsSpinner reads it; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var unitsDropdownArray: Array<out String>
    private var unitsAdapter: ModeSpinnerAdapter? = null
    private var searchDisposable: Disposable? = null
    /**
     * Both lengths are cached by the text watchers, and the save handlers test them instead of
     * re-reading the fields, so they reflect the last text change.
     */
    private var medicationNameLength = 0
    private var doseLength = 0
    private lateinit var adapter: LocalizedStringAdapter
    /**
     * Only set when the fragment has arguments (readArguments) and then replaced by each
     * markUpdated call; a fragment created without arguments throws on save or delete.
     */
    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity
    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel
    /**
     * Never reassigned here, so setupUnitsSpinner always ends up selecting position 0.
     */
    private var spinnerPosition = 0
    private var isInEditMode = false
    /**
     * Holds what the dropdown shows, which can include the user's own typed text; existingNames
     * holds only names that came back from the search.
     */
    private var suggestions = mutableListOf<String>()
    private var existingNames = mutableListOf<String>()
    private val medicationViewModel: MedicationViewModel by viewModels()
    /**
     * Scoped to the activity, so it shares the selected entity, the edit-mode flag and the name
     * and dose state with the other medication screens.
     */
    private val medicationDataViewModel: MedicationDataViewModel by activityViewModels()


    companion object {
        val TAG = MedicationListFragment::class.simpleName
    }

    /**
     * An instance member, so callers need an existing fragment to call it; it returns a new
     * fragment whose arguments store the entity under "health_data", the key readArguments looks
     * up.
     */
    fun newInstance(healthDetailsProgressEntity: HealthDetailsProgressEntity): AddEditMedicationsFragment {
        val fragment = AddEditMedicationsFragment()
        val args = Bundle()
        args.putSerializable("health_data", healthDetailsProgressEntity)
        fragment.arguments = args
        return fragment
    }


    /**
     * setText("") fires the name watcher, which sees length 0 and calls setNameErrorState(true):
     * the name error and logoImage appear and the search is skipped. The GONE below repeats what
     * the watcher already did.
     */
    fun clearMedicationName() {
        binding.medicationTitleText.setText("")
        medicationDataViewModel.setMedicationName("")
        binding.positiveButton.visibility = View.GONE
    }

    private val medicationNameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(name: CharSequence?, start: Int, before: Int, count: Int) {
            // The name is lowercased with the default locale before it reaches the view model. The
            // original casing stays in the field and is what gets saved.
            medicationDataViewModel.setMedicationName(
                name?.toString()?.lowercase(Locale.getDefault()) ?: "")
            medicationNameLength = name!!.length
            // applyFieldError hides positiveButton first, then setNameErrorState shows it again
            // when the name is non-empty, so this order decides the clear button's state.
            setNameErrorState(
                applyFieldError(
                    binding.medicationTitleText,
                    binding.medicationTitleError,
                    resources.getDimension(R.dimen.nameFieldHeight),
                    medicationNameLength == 0
                )
            )
        }

        override fun afterTextChanged(editable: Editable?) {
            // The view model normalises the raw text. A blank result skips the search, so the
            // suggestions from the previous query stay in place.
            var searchString: String? =
                medicationDataViewModel.searchStringFormat(editable.toString())
            if (!TextUtils.isEmpty(searchString)) {
                // Disposing the in-flight query means only the newest search can call
                // updateSuggestions, so slow results from older text cannot overwrite newer ones.
                if (searchDisposable != null) {
                    searchDisposable?.dispose()
                }
                searchString?.let {
                    searchDrugs(
                        it.lowercase(Locale.getDefault())
                    )
                }

            }
            // afterTextChanged runs after onTextChanged, so this length check makes the final call
            // on the clear button's visibility.
            medicationNameLength = editable!!.length
            if (medicationNameLength != 0) {
                binding.positiveButton.visibility = View.VISIBLE
            } else {
                binding.positiveButton.visibility = View.GONE
            }
        }
    }

    private val doseWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(dosage: CharSequence, start: Int, before: Int, count: Int) {
            doseLength = dosage.length
            // The field is flagged when it is empty or parses to exactly 0.0f. A null result from
            // checkForDose is not flagged here.
            val dose: Float? = medicationDataViewModel.checkForDose(dosage.toString())
            val doseError = applyFieldError(
                binding.doseInputText,
                binding.doseError,
                resources.getDimension(R.dimen.inputFieldHeight),
                doseLength == 0 || dose == 0.0f
            )
            medicationDataViewModel.setDoseNumber(dosage.toString())
            // Dose edits never touch positiveButton again after applyFieldError hides it, so the
            // clear button stays hidden until the name field changes.
            setDoseErrorIcon(doseError)
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    private fun setupDoseField() {
        binding.doseInputText.addTextChangedListener(doseWatcher)
        // Assigning filters replaces any filters the field already had, so DecimalInputFilter is
        // the only one left.
        binding.doseInputText.filters = arrayOf<InputFilter>(DecimalInputFilter(2))
        // Unlike the name field, losing focus here does not hide the keyboard.
        binding.doseInputText.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                AppUtils.showKeyboard(binding.doseInputText)
            }
        }
    }

    private fun setupNameField() {
        binding.medicationTitleText.addTextChangedListener(medicationNameWatcher)
        binding.medicationTitleText.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->

            if (!hasFocus) {
                AppUtils.hideKeyboard(binding.medicationTitleText)
            } else {
                AppUtils.showKeyboard(binding.medicationTitleText)
            }
        }
    }

    private fun readArguments() {
        if (arguments != null) {
            // If the bundle exists but lacks "health_data", the cast of null to the non-null type
            // throws.
            healthDetailsProgressEntity =
                arguments?.getSerializable("health_data") as HealthDetailsProgressEntity
        }
    }

    /**
     * The result intent is set before the selected entity is checked. With no entity selected,
     * nothing is deleted and the screen stays open.
     */
    private fun proceedDelete() {
        healthDetailsProgressEntity =
            progressHealthDetailViewModel.markUpdated("medications", healthDetailsProgressEntity)
        val intent = Intent()
        intent.putExtra("health_data", healthDetailsProgressEntity)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        medicationDataViewModel.getMedicationEntity().value?.let { medicationsEntity ->
            lifecycleScope.launch {
                // The delete runs on the IO dispatcher. Popping the screen and reloading the list
                // wait until it returns, so the list shows the data without the deleted row.
                withContext(Dispatchers.IO) {
                    medicationDataViewModel.deleteMedicationDataByClientID(medicationsEntity)
                }
                withContext(Dispatchers.Main) {
                    activity?.supportFragmentManager?.popBackStack()
                    medicationDataViewModel.popScreen()
                    medicationDataViewModel.getLocalMedicationData()
                }
            }
        }
    }

    /**
     * Padding is set in pixels from dimension resources, with a bottom of 0. It is reapplied after
     * every background swap because setBackgroundResource can replace padding with the drawable's
     * own.
     */
    private fun applyPadding() {
        this.binding.medicationTitleText.setPadding(resources.getDimension(R.dimen.inputPaddingStart).toInt(), resources.getDimension(R.dimen.inputPaddingTop).toInt(), resources.getDimension(R.dimen.inputPaddingEnd).toInt(), 0)
        this.binding.doseInputText.setPadding(resources.getDimension(R.dimen.inputPaddingStart).toInt(), resources.getDimension(R.dimen.inputPaddingTop).toInt(), 0, 0)
    }

    private fun setupUnitsSpinner() {
        unitsAdapter = ModeSpinnerAdapter(requireContext(), unitsDropdownArray).apply {
            setMode(103)
        }
        unitsAdapter?.setAppearance(101)
        binding.optionsSpinner.adapter = unitsAdapter
        unitsAdapter?.let {
            val position = it.defaultPosition()
            binding.optionsSpinner.setSelection(position)
        }
        // This runs after the adapter's default selection, so spinnerPosition decides the initial
        // unit.
        binding.optionsSpinner.setSelection(spinnerPosition)
    }

    /**
     * Pushes every selected position into the view model, including selections set in code when an
     * edited entity's unit is restored.
     */
    private val dosSpinnerListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                medicationDataViewModel.setDosSpinnerPosition(position)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SettingsFormBinding.inflate(inflater, container, false)
        val view = binding.root
        // Obtained from the activity, so markUpdated works on the same
        // ProgressHealthDetailViewModel the host screen uses.
        progressHealthDetailViewModel =
            ViewModelProvider(requireActivity()).get(ProgressHealthDetailViewModel::class.java)
        // Read here so healthDetailsProgressEntity is set before any save or delete handler can
        // run.
        readArguments()
        return view
    }

    override fun onStop() {
        // Stops search results from reaching a stopped view. The field is not cleared, and
        // disposing it again on the next keystroke does nothing.
        if (searchDisposable != null) {
            if (!searchDisposable!!.isDisposed) {
                searchDisposable!!.dispose()
            }
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unitsDropdownArray = resources.getStringArray(R.array.dosageUnits)
        // The action button is enabled exactly as the view model says; a null emission throws on
        // the !!.
        medicationDataViewModel.isSaveEnabled().observe(viewLifecycleOwner, { isEnabled ->
            binding.actionButton.isEnabled = isEnabled!!
        })
        setupNameField()
        setupDoseField()
        // The spinner adapter must exist before the edit-mode observer below, because edit mode
        // uses unitsAdapter.findPosition to restore the saved unit.
        setupUnitsSpinner()
        // Every emission rewires the buttons for add or edit mode, and isInEditMode keeps the last
        // value.
        medicationDataViewModel.isInEditMode().observe(viewLifecycleOwner, { isEditScreen ->
            updateScreenMode(isEditScreen!!)
            isInEditMode = isEditScreen
        })
    }

    private fun searchDrugs(searchingChars: String) {
        // The query runs on the IO scheduler and delivers results on the main thread so
        // updateSuggestions can touch views. Errors are only logged and leave the suggestions
        // unchanged.
        searchDisposable = DrugRepository
            .getInstance(requireActivity())
            .searchDrugs(searchingChars)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { drugs ->
                    run {
                        updateSuggestions(drugs, searchingChars)
                    }
                },
                { t -> Logger2.e(t, "querySubscription failure") },
                { Logger2.i("Search query complete") })
    }

    private fun updateSuggestions(drugs: List<Drug>, searchingChars: String) {
        // A new list each time, so the previous adapter keeps its own list. mutableListOf returns
        // an ArrayList, which makes the cast below succeed.
        suggestions = mutableListOf()
        existingNames.clear()
        var found = false
        // Example: typing "asp" with results Aspirin, Aspirin, Aspartame gives suggestions asp,
        // Aspirin, Aspartame and existingNames Aspirin, Aspartame. Typing "aspirin" finds Aspirin
        // ignoring case, so nothing is put first.
        for (drug in drugs) {
            val name = drug.name
            if (!found) {
                // Once a match is found, the remaining drugs are no longer compared.
                found = name.equals(searchingChars, true)
            }
            // Duplicate names from the search are dropped, so each name appears once in both
            // lists.
            if (!suggestions.contains(name)) {
                (suggestions as ArrayList<String>).add(name)
                existingNames.add(name!!)
            }
        }

        // When no result equals the typed text, ignoring case, that text is put first so the
        // user can keep their own entry; it is not added to existingNames, so it still counts as a
        // new name.
        if (!found) {
            suggestions.add(0, searchingChars)
        }


        // A new adapter is built for every search result and replaces the one set on the name
        // field before it.
        adapter =
            LocalizedStringAdapter(requireActivity(), R.layout.medicationSuggestionItem, suggestions)
        binding.medicationTitleText.setAdapter(adapter)
        adapter.setNotifyOnChange(true)
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows iconImage when the argument is true. Every caller passes the dose error flag.
     */
    private fun setDoseErrorIcon(isValid: Boolean) {
        binding.iconImage.visibility = if (isValid) View.VISIBLE else View.GONE
    }

    /**
     * An error hides the clear button and shows logoImage; no error does the reverse.
     */
    private fun setNameErrorState(error: Boolean) {
        binding.positiveButton.visibility = if (error) View.GONE else View.VISIBLE
        binding.logoImage.visibility = if (error) View.VISIBLE else View.GONE
    }

    /**
     * Sets one field's error text, background and pixel height from the flag, then returns the
     * flag unchanged. As a side effect it hides positiveButton whichever field is checked.
     */
    private fun applyFieldError(
        rootEditText: EditText,
        errorVTextView: TextView,
        diaryEditTextHeight: Float,
        isInErrorState: Boolean
    ): Boolean {

        binding.positiveButton.visibility = View.GONE
        if (isInErrorState) {
            errorVTextView.visibility = View.VISIBLE
            rootEditText.setBackgroundResource(R.drawable.inputBackgroundError)
            // Both branches size the field the same way; the caller passes the height already in
            // pixels.
            rootEditText.height =
                diaryEditTextHeight.toInt()
        } else {
            errorVTextView.visibility = View.GONE
            rootEditText.setBackgroundResource(R.drawable.inputBackground)
            rootEditText.height =
                diaryEditTextHeight.toInt()
        }
        applyPadding()
        return isInErrorState
    }

    /**
     * In add mode the header back button and actionButton carry the flow. In edit mode the footer
     * Save and Cancel buttons plus the delete button do. Click listeners are replaced, not
     * stacked, each time this runs.
     */
    private fun updateScreenMode(isEditScreen: Boolean) {
        if (!isEditScreen) {
            binding.headerBinding.backButton.visibility = View.VISIBLE
            binding.actionButton.visibility = View.VISIBLE
            binding.footerBinding.root.visibility = View.GONE
            binding.negativeButton.visibility = View.GONE
            binding.helperText.text = activity?.getString(R.string.medicationAddHelper)
            binding.errorText.text = activity?.getString(R.string.medicationAddSubtitle)
            binding.headerBinding.backButton.setOnClickListener(object : ViewClickListener() {
                override fun doClick(view: View) {
                    activity?.supportFragmentManager?.popBackStack()
                    medicationDataViewModel.popScreen()
                }
            })

            binding.actionButton.setOnClickListener(object : ViewClickListener() {
                override fun doClick(view: View) {
                    val medication = binding.medicationTitleText.text.toString()
                    val dos = binding.doseInputText.text.toString()
                    val doseUnit = binding.optionsSpinner.selectedItem.toString()
                    if (medicationDataViewModel.isDataValidToSave(
                            medication,
                            if (dos.isNotEmpty()) dos.toFloat() else -1f,
                            binding.optionsSpinner.selectedItemPosition
                        )
                    ) {

                        lifecycleScope.launch {
                            // The whole block, including markUpdated and setResult, runs on the IO
                            // dispatcher. Only the navigation switches back to Main.
                            withContext(Dispatchers.IO) {
                                healthDetailsProgressEntity =
                                    progressHealthDetailViewModel.markUpdated("medications", healthDetailsProgressEntity)
                                val intent = Intent()
                                intent.putExtra("health_data", healthDetailsProgressEntity)
                                requireActivity().setResult(Activity.RESULT_OK, intent)
                                val addDataToMedication = MedicationsEntity(
                                    dosage = dos,
                                    dosageUnit = doseUnit,
                                    drugName = medication
                                )
                                // The check is exact and case-sensitive against the last search's
                                // names. So "aspirin" typed when the search returned "Aspirin"
                                // gives cloneRequired true, as does any name the search never
                                // returned.
                                var cloneRequired = !existingNames.contains(medication)
                                medicationDataViewModel.insertLocalMedicationData(addDataToMedication, cloneRequired)
                                withContext(Dispatchers.Main) {
                                    activity?.supportFragmentManager?.popBackStack()
                                    medicationDataViewModel.popScreen()
                                    medicationDataViewModel.getLocalMedicationData()
                                }
                            }
                        }
                    } else {
                        val dose = medicationDataViewModel.checkForDose(
                            binding.doseInputText.text.toString()
                        )
                        val doseError = applyFieldError(
                            binding.doseInputText,
                            binding.doseError,
                            resources.getDimension(R.dimen.inputFieldHeight),
                            doseLength == 0 || dose == 0.0f
                        )
                        // The name check runs after the dose check, so setNameErrorState can bring
                        // the clear button back after both applyFieldError calls hid it.
                        val nameError = applyFieldError(
                            binding.medicationTitleText,
                            binding.medicationTitleError,
                            resources.getDimension(R.dimen.nameFieldHeight),
                            medicationNameLength == 0
                        )
                        setDoseErrorIcon(doseError)
                        setNameErrorState(nameError)
                    }
                }
            })
        } else {
            binding.headerBinding.backButton.visibility = View.GONE
            binding.actionButton.visibility = View.GONE
            binding.negativeButton.visibility = View.VISIBLE
            binding.footerBinding.root.visibility = View.VISIBLE
            binding.helperText.text = activity?.getString(R.string.medicationEditHelper)
            binding.errorText.text = activity?.getString(R.string.medicationEditSubtitle)
            binding.footerBinding.saveButton.setOnClickListener(object : ViewClickListener() {
                override fun doClick(view: View) {
                    // Edit mode validates locally from the cached lengths and checkForDose, not
                    // through isDataValidToSave.
                    val dose = medicationDataViewModel.checkForDose(binding.doseInputText.text.toString())
                    val doseError = applyFieldError(
                        binding.doseInputText,
                        binding.doseError,
                        resources.getDimension(R.dimen.inputFieldHeight),
                        doseLength == 0 || dose == 0.0f
                    )

                    val nameError = applyFieldError(
                        binding.medicationTitleText,
                        binding.medicationTitleError,
                        resources.getDimension(R.dimen.nameFieldHeight),
                        medicationNameLength == 0
                    )
                    setDoseErrorIcon(doseError)
                    setNameErrorState(nameError)
                    if (!doseError && !nameError) {
                        healthDetailsProgressEntity =
                            progressHealthDetailViewModel.markUpdated("medications", healthDetailsProgressEntity)

                        val intent = Intent()
                        intent.putExtra("health_data", healthDetailsProgressEntity)
                        requireActivity().setResult(Activity.RESULT_OK, intent)

                        val medication = binding.medicationTitleText.text.toString()
                        val dos = binding.doseInputText.text.toString()
                        val doseUnit = binding.optionsSpinner.selectedItem.toString()
                        // If no entity is selected, nothing more happens after the result is set.
                        medicationDataViewModel.getMedicationEntity().value?.let {
                            val isUpdate =
                                it.drugName != medication || it.dosage != dos || (it.dosageUnit != doseUnit)
                            if (isUpdate) {
                                lifecycleScope.launch {
                                    withContext(Dispatchers.IO) {
                                        // The entity held by the LiveData is changed in place on
                                        // the IO dispatcher before it is passed to
                                        // updateLocalMedicationData.
                                        it.drugName = medication
                                        it.dosage = dos
                                        it.dosageUnit = doseUnit
                                        medicationDataViewModel.updateLocalMedicationData(
                                            it,
                                            !existingNames.contains(medication)
                                        )
                                    }
                                    withContext(Dispatchers.Main) {
                                        activity?.supportFragmentManager?.popBackStack()
                                        medicationDataViewModel.popScreen()
                                        medicationDataViewModel.getLocalMedicationData()
                                    }
                                }
                            } else {
                                activity?.supportFragmentManager?.popBackStack()
                                medicationDataViewModel.popScreen()
                            }

                        }

                    }
                }
            })
            // Leaves without saving and without setting an activity result.
            binding.footerBinding.cancelButton.setOnClickListener(object : ViewClickListener() {
                override fun doClick(view: View) {
                    activity?.supportFragmentManager?.popBackStack()
                    medicationDataViewModel.popScreen()
                }
            })
            binding.negativeButton.setOnClickListener(object : ViewClickListener() {
                override fun doClick(view: View) {
                    showDeleteDialog()
                }
            })
            // The try only guards registering the observer. The lambda runs later, outside it, so
            // exceptions thrown while filling the fields are not caught here.
            try { //populate view fields with selected medication
                medicationDataViewModel.getMedicationEntity().observe(
                    viewLifecycleOwner,
                    { medicationsEntity ->
                        binding.medicationTitleText.setText(medicationsEntity.drugName)
                        binding.doseInputText.setText(medicationsEntity.dosage.toString())
                        println("dosage=${medicationsEntity.dosageUnit}")
                        val position =
                            unitsAdapter?.findPosition(medicationsEntity.dosageUnit ?: "") ?: 0
                        binding.optionsSpinner.setSelection(if (position >= 0) position else 0)
                    })
            } catch (e: Exception) {
                Logger2.d("EditMedication Fragment $e")
            }
        }
        // Wired in both modes; clears the name field and the view model's name.
        binding.positiveButton.setOnClickListener(object : ViewClickListener() {
            override fun doClick(view: View) {
                clearMedicationName()
            }
        })
        binding.optionsSpinner.onItemSelectedListener = dosSpinnerListener
    }

    /**
     * Only the positive button deletes. Negative, neutral and back do nothing beyond what the
     * dialog does by itself, and the neutral label is passed as "".
     */
    private fun showDeleteDialog() {
        val alertDialogFragment = AlertDialogFragment(
            requireActivity(),
            AlertDialogFragment.ErrorDialogStyle.STANDARD,
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
            getString(R.string.deleteMedicationTitle),
            getString(R.string.deleteMedicationMessage),
            Gravity.CENTER,
            ColorResources.iconColor,
            R.color.deleteDialogColor,
            getString(R.string.deleteMedicationPositive),
            getString(R.string.deleteMedicationNegative),
            "",
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(dialogView: View) {
                    proceedDelete()
                }

                override fun onNegative(dialogView: View) {}
                override fun onNeutral(dialogView: View) {}
                override fun onBackPressed() {}
            }
        )
        alertDialogFragment.show(parentFragmentManager, "DeleteDialog")
    }
}
