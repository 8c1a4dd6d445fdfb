/*
 * Shows a form for adding or editing one surgical-history entry, with its state kept in a
 * SurgicalHistoryViewModel scoped to the host activity. onCreateView builds the binding, fetches
 * the view model and registers observers. The isInEditMode value picks the add or edit button set
 * in setupButtons, and edit mode also fills the form from the activity intent. The name field and
 * the month/year picker push their values into view-model setters, and the buttons call view-model
 * handlers. One-shot result events then close the progress dialog and finish the activity with a
 * result code.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import styles.AlertIconStyle
import com.evdabex.telekardia.utils.AppUtils
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.R
import app.attrs.StringIds
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.kardiav2.model.profile.SurgicalHistoryViewModel
import com.evdabex.data.local.model.SurgicalEntity
import app.ui.binding2.DetailFormBinding
import app.dialog.AlertDialogFragment
import app.dialog.AlertDialogFragment.AlertDialogListener
import app.dialog.AlertDialogFragment.ErrorDialogIcon
import app.dialog.AlertDialogFragment.ErrorDialogStyle
import logging.Logger2
import app.util2.ClickListener
import java.util.Calendar
import java.util.TimeZone

class SurgicalHistoryFragment : Fragment() {

    private lateinit var binding: DetailFormBinding
    private lateinit var surgicalHistoryViewModel: SurgicalHistoryViewModel
    lateinit var progressDialog: Dialog

    /**
     * progressDialog is lateinit and is only assigned in showProgress, so a result event that
     * arrives before any save would throw here without the isInitialized check.
     */
    private fun dismissProgressDialog() {
        if (this::progressDialog.isInitialized && !requireActivity().isFinishing &&
            progressDialog.isShowing
        ) {
            progressDialog.dismiss()
        }
    }

    /**
     * Called on every isInEditMode emission, so the listeners are reattached each time. In edit
     * mode the form is also prefilled again from the intent each time.
     */
    private fun setupButtons(isEditScreen: Boolean) {

        // Add mode shows the cancel and save buttons. Edit mode shows the update/cancel group and
        // delete instead.
        if (!isEditScreen) {
            binding.titleText.text = getString(R.string.add_surgical_history)
            binding.addActions.cancelButton.visibility = View.VISIBLE
            binding.saveButton.visibility = View.VISIBLE
            binding.editActions.root.visibility = View.GONE
            binding.deleteButton.visibility = View.GONE
            binding.addActions.cancelButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    surgicalHistoryViewModel.onCancelBtnPressed()
                }
            })
            binding.saveButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    surgicalHistoryViewModel.onSaveBtnPressed()
                }
            })
        } else {
            prefillFromIntent()
            binding.titleText.text = getString(R.string.edit_surgical_history)
            binding.addActions.cancelButton.visibility = View.GONE
            binding.saveButton.visibility = View.GONE
            binding.deleteButton.visibility = View.VISIBLE
            binding.editActions.root.visibility = View.VISIBLE
            binding.editActions.updateButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    // Update passes true with the current entity. The delete confirmation passes
                    // false to the same handler. Nothing happens if the view model holds no
                    // entity.
                    surgicalHistoryViewModel.surgicalEntity?.value?.let { surgeryHistoryEntity ->
                        surgicalHistoryViewModel.onUpdateBtnPressed(surgeryHistoryEntity, true)
                    }
                }
            })
            binding.editActions.cancelButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    surgicalHistoryViewModel.onCancelBtnPressed()
                }
            })
            binding.deleteButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    showConfirmDialog()
                }
            })
        }
        binding.dateText.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                showDatePicker()
            }
        })
    }

    private fun prefillFromIntent() {
        // Both extras must be present. Only the presence of "is_edit_mode" is checked, not its
        // value.
        if (requireActivity().intent.hasExtra("is_edit_mode")
            && requireActivity().intent.hasExtra("surgery_history")
        ) {
            val serializableSurgeries: Any? =
                requireActivity().intent.getSerializableExtra("surgery_history")
            // Any other type, or a missing value, is skipped without notice, and the form stays
            // empty.
            if (serializableSurgeries is SurgicalEntity) {
                surgicalHistoryViewModel.surgicalEntity?.value = serializableSurgeries
                with(binding) {
                    surgeryNameInput.setText(serializableSurgeries.surgicalName)
                    dateText.text = serializableSurgeries.surgicalDate
                    // The same date value that is shown in dateText is stored in the view model,
                    // so the two agree before the user changes anything.
                    val surgicalDate = serializableSurgeries.surgicalDate.toString()
                    surgicalHistoryViewModel.setSurgeryDate(surgicalDate)
                }
            }
        }
    }

    private fun showDatePicker() {
        // The picker always opens at today's date in UTC, not at a date picked earlier.
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            val selectedYear = get(Calendar.YEAR)
            val selectedMonth = get(Calendar.MONTH)
            val selectedDay = get(Calendar.DAY_OF_MONTH)

            val dialog = PickerDialog(
                selectedYear,
                selectedMonth,
                selectedDay,
                requireContext(),
                ThemeStyleIds.datePickerTheme
            )
            val picker: DatePicker = dialog.datePicker

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            // picker.month is zero-based, so it is shifted by one before createDate. For example,
            // January gives month 0, which becomes 1. The day argument is fixed at 0 because the
            // day spinner is hidden.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(android.R.string.ok))
            { d: DialogInterface?, which: Int ->
                val date = AppUtils.createDate(picker.year, (picker.month + 1), 0)
                // The formatted string is both displayed and stored, so the view and the model
                // hold the same text.
                val dateString = AppUtils.formatDate(date)
                binding.dateText.text = dateString
                surgicalHistoryViewModel.setSurgeryDate(dateString)
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(android.R.string.cancel))
            { d: DialogInterface?, which: Int -> Logger2.log("Picker Cancel") }
            // Blocks picking a future month. It is set before show so that the first render
            // already respects it.
            picker.maxDate = System.currentTimeMillis()
            dialog.show()
            // Hide the day spinner so that only month and year can be picked
            val spinnerId = Resources.getSystem().getIdentifier("day", "id", "android")
            // The lookup runs after show because the spinner views exist only once the dialog is
            // displayed. If no view matches the id, the safe call leaves the dialog unchanged.
            dialog.findViewById<View>(spinnerId)?.visibility = View.GONE
        }
    }

    private fun observeViewModel() {
        // takeOnce consumes the event. A value that was already consumed comes back as null, is
        // treated as false, and closes the progress dialog.
        surgicalHistoryViewModel.isSaving.observe(requireActivity()) {
            val progress = it.takeOnce() ?: false
            if (progress) {
                showProgress()
            } else {
                dismissProgressDialog()
            }
        }
        // Each result observer first closes the progress dialog. It finishes the activity only if
        // the event has not yet been consumed, so a redelivered event has no effect.
        surgicalHistoryViewModel.saveBtnPressed.observe(requireActivity()) {
            dismissProgressDialog()
            if (it.takeOnce() != null) {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
        surgicalHistoryViewModel.updateBtnPressed.observe(requireActivity()) {
            dismissProgressDialog()
            if (it.takeOnce() != null) {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
        surgicalHistoryViewModel.cancelBtnPressed.observe(requireActivity()) {
            dismissProgressDialog()
            if (it.takeOnce() != null) {
                // Cancel reports RESULT_CANCELED, while save and update report RESULT_OK, so the
                // caller can tell whether data changed.
                requireActivity().setResult(Activity.RESULT_CANCELED)
                requireActivity().finish()
            }
        }
    }

    private fun showConfirmDialog() {
        // Asks for confirmation before deleting. Only the positive choice acts; negative, neutral
        // and back do nothing and simply close the dialog.
        val dialog = AlertDialogFragment(
            requireActivity(),
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG,
            requireActivity().getString(R.string.confirm_delete_title),
            requireActivity().getString(R.string.confirm_delete_message),
            Gravity.CENTER,
            AlertIconStyle.warning,
            StringIds.confirmDeleteId,
            requireActivity().getString(R.string.confirm_delete_positive),
            requireActivity().getString(R.string.confirm_delete_negative),
            "", object : AlertDialogListener() {
                override fun onNegative(v: View) {}

                override fun onBackPressed() {}

                override fun onNeutral(v: View) {}

                override fun onPositive(v: View) {
                    // Sends the current entity with false, which is the delete path shared with
                    // onUpdateBtnPressed.
                    surgicalHistoryViewModel.surgicalEntity?.value?.let { surgeryHistoryEntity ->
                        surgicalHistoryViewModel.onUpdateBtnPressed(surgeryHistoryEntity, false)
                    }
                }
            }
        )
        dialog.show(requireActivity().supportFragmentManager, "MODAL")
    }

    private fun showProgress() {
        // Skips creating a dialog while the activity is finishing, so no window is attached to a
        // closing activity.
        if (!requireActivity().isFinishing) {
            progressDialog = AppUtils.showProgress(requireContext(), R.string.saving_progress)
        }
    }

    private fun setupEditTextFocus() {
        // The watcher pushes every text change into the view model, which then drives
        // isSaveEnabled.
        binding.surgeryNameInput.addTextChangedListener(surgeryNameWatcher)
        binding.surgeryNameInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                AppUtils.showKeyboard(binding.surgeryNameInput)
            }
        }
    }

    /**
     * Only onTextChanged does any work. It sends the full current text after each edit, not just
     * the changed part.
     */
    private val surgeryNameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            surgicalHistoryViewModel.setSurgeryName(s.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        inflater.inflate(R.layout.fragment_surgical_history, container, false)

        binding = DetailFormBinding.inflate(inflater, container, false)
        // Scoped to requireActivity, so the fragment and its host activity share one view-model
        // instance and its LiveData.
        surgicalHistoryViewModel =
            ViewModelProvider(requireActivity()).get(SurgicalHistoryViewModel::class.java)
        observeViewModel()
        // The save button is enabled or disabled by the view model rather than by local checks on
        // the input.
        surgicalHistoryViewModel.isSaveEnabled.observe(requireActivity()) {
            binding.saveButton.isEnabled = it
        }

        surgicalHistoryViewModel.isInEditMode.observe(requireActivity()) {
            setupButtons(it)
        }

        // Runs after the view model is assigned, because the watcher reads
        // surgicalHistoryViewModel as soon as text changes.
        setupEditTextFocus()
        return binding.root
    }

}
