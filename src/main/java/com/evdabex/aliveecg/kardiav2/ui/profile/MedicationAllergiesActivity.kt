package com.evdabex.aliveecg.kardiav2.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationAllergiesViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import dagger.hilt.android.AndroidEntryPoint
import app.ui.binding2.EditFormBinding
import app.util2.ClickListener
import logging.Logger2
import analytics.ViewUtils

/**
 * Medication allergies editor. Hosts a single EditFormBinding with two
 * buttons plus an input field that holds the patient's allergies.
 *
 * Marks the HealthDetailsProgressEntity updated via
 * progressHealthDetailViewModel.markUpdated when saving.
 */
@AndroidEntryPoint
class MedicationAllergiesActivity : HiltMedicationAllergiesActivity() {
    /** Single root binding: cancel / confirm / input field. */
    lateinit var binding: EditFormBinding

    /** Drives the allergies edit-save-observe lifecycle. */
    lateinit var viewModel: MedicationAllergiesViewModel

    /** Owns [HealthDetailsProgressEntity] mutation (viewed/updated). */
    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel

    /** Progress entity read in [loadHealthDetailsFromIntent].
     *  Marked "updated" and returned to the host on save. */
    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity

    /**
     * Pulls [HealthDetailsProgressEntity] out of intent extras and marks
     * the medication_allergies section as viewed.
     */
    private fun loadHealthDetailsFromIntent() {
        // Without this extra, healthDetailsProgressEntity is never assigned, and the result
        // intents and markUpdated all read it.
        if (intent.hasExtra("health_data")) {
            healthDetailsProgressEntity = intent.getSerializableExtra("health_data") as HealthDetailsProgressEntity
            // Keep the entity that markViewed returns, so every result sent back carries the
            // viewed mark.
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed(
                "medication_allergies", healthDetailsProgressEntity
            )
        }
    }

    /**
     * Wires the Enter-key handling plus the two buttons: cancelButton marks
     * the section updated, returns RESULT_OK and saves the allergies;
     * confirmButton returns RESULT_CANCELED and finishes.
     */
    private fun setupListeners() {
        binding.inputField.setOnKeyListener { v, keyCode, event ->
            isEnterKey(v, keyCode, event)
        }
        binding.cancelButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                ViewUtils.hideKeyboard(binding.root)
                // Mark the section updated before it is put in the result, so the caller gets
                // RESULT_OK with the updated entity.
                healthDetailsProgressEntity = progressHealthDetailViewModel.markUpdated(
                    "medication_allergies", healthDetailsProgressEntity
                )
                val intent = Intent()
                intent.putExtra("health_data", healthDetailsProgressEntity)
                setResult(RESULT_OK, intent)
                // This does not finish the activity. Finishing only happens when the save-state
                // observer sees true, so empty input leaves the screen open.
                saveAllergies()
            }
        })

        binding.confirmButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                ViewUtils.hideKeyboard(binding.root)
                val intent = Intent()
                intent.putExtra("health_data", healthDetailsProgressEntity)
                setResult(RESULT_CANCELED, intent)
                finish()
            }
        })
    }

    /** Consumes only the ENTER key (keyCode 66). Other keys pass through. */
    private fun isEnterKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true stops Enter key events from reaching the field, so they never add a line
        // break.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true
        }
        return false
    }

    private fun observeViewModel() {
        // Each emission replaces whatever text is in the field with the joined allergies.
        viewModel.allergies.observe(this) { allergies ->
            setAllergiesText(viewModel.joinAllergies(allergies))
        }
        // A null value is ignored. False shows an error and keeps the screen open so the user can
        // save again.
        viewModel.saveStateData.observe(this) { success ->
            success?.let { it ->
                if (it) {
                    finish()
                } else {
                    Logger2.d("Error in saving Medication Allergies ${it}")
                    showSnackBarError(getString(R.string.error), getString(R.string.unknown_error), null)
                }
            }
        }
    }

    private fun saveAllergies() {
        // Null text is treated as an empty string.
        val input = binding.inputField.text?.toString() ?: ""
        val finalInput = input
            .replace("\n", "")
        // Emptiness is checked before trimming, so input of only spaces passes and is saved as an
        // empty string.
        if (finalInput.isNotEmpty()) {
            val allergiesString = finalInput.trim()
            // Reuse the last stored entity when there is one, so saving edits that record instead
            // of adding another.
            val existingEntity = viewModel.lastAllergiesEntity
            val allergiesEntity = if (existingEntity != null) {
                viewModel.updateAllergiesEntity(allergiesString, existingEntity)
            } else {
                viewModel.createAllergiesEntity(allergiesString)
            }

            viewModel.saveAllergies(listOf(allergiesEntity))
        }
    }

    private fun setAllergiesText(allergies: String) {
        binding.inputField.setText(allergies)
    }

    /**
     * Back never saves. It returns RESULT_CANCELED with the entity as marked viewed in onCreate.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Both view models must exist before loadHealthDetailsFromIntent, which calls markViewed.
        viewModel = ViewModelProvider(this).get(MedicationAllergiesViewModel::class.java)
        progressHealthDetailViewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)
        loadHealthDetailsFromIntent()
        observeViewModel()
        setupListeners()
    }
}
