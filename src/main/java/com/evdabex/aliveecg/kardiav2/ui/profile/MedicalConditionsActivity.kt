/*
 * Lets the user edit medical conditions as a list and returns the outcome to the calling screen.
 * The intent supplies the condition value, an optional other-cardiac description and a
 * HealthDetailsProgressEntity, which is marked as viewed for "medical_conditions" as it is read.
 * The primary button marks the section updated, has MedicalConditionViewModel write the rows into
 * a Bundle and returns RESULT_OK with that bundle and the entity. The secondary button and back
 * both return RESULT_CANCELED carrying only the entity.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.evdabex.telekardia.utils.AppUtils
import app.adapters.MedicalConditionsAdapter
import app.ui.binding2.ListScreenBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicalConditionViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity

class MedicalConditionsActivity : HiltMedicalConditionsActivity() {

    private lateinit var binding: ListScreenBinding
    private lateinit var adapter: MedicalConditionsAdapter

    lateinit var viewModel: MedicalConditionViewModel

    /**
     * Stays 0 when the intent has no "medical_conditions" extra.
     */
    private var medicalConditions: Int = 0
    private var otherCardiacDesc: String? = null

    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel
    lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity

    private var conditionItems: List<MedicalConditionUiModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        viewModel = ViewModelProvider(this)[MedicalConditionViewModel::class.java]
        // Both view models must exist before readIntentExtras, which calls markViewed on
        // progressHealthDetailViewModel.
        progressHealthDetailViewModel = ViewModelProvider(this)[ProgressHealthDetailViewModel::class.java]

        readIntentExtras()
        setupRecycler()

        binding.headerPanel.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                saveAndFinish()
            }
        })

        binding.headerPanel.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finishWithoutChanges()
            }
        })

        medicalConditions = UserProfile.load().medicalConditions
    }

    private fun readIntentExtras() {
        if (intent.hasExtra("medical_conditions")) {
            medicalConditions = intent.getIntExtra("medical_conditions", 0)
        }
        if(intent.hasExtra("other_cardiac_desc")) {
            otherCardiacDesc = intent.getStringExtra("other_cardiac_desc")
        }
        if(intent.hasExtra("health_data")) {
            healthDetailsProgressEntity =
                intent.getSerializableExtra("health_data") as HealthDetailsProgressEntity
            // The field is replaced with the entity returned by markViewed, so every later result
            // sends the viewed version.
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed("medical_conditions", healthDetailsProgressEntity)
        }
    }

    private fun setupRecycler() {
        // Rows are built from the intent values read just before, so readIntentExtras must run
        // first.
        conditionItems = viewModel.buildConditionList(
            medicalConditions,
            otherCardiacDesc
        )

        val recycler = binding.recyclerView
        // Turning off change animations rebinds rows updated in place without the cross-fade, for
        // example while a row's text is being edited.
        val animator = recycler.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        adapter = MedicalConditionsAdapter(this, conditionItems)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Tells RecyclerView that adapter changes never resize the list view itself, which skips a
        // full relayout on each update.
        recycler.setHasFixedSize(true)
    }


    fun finishWithoutChanges() {
        AppUtils.hideKeyboard(binding.root)

        // Even a cancelled result carries the entity, so the caller keeps the viewed marker.
        val data = Intent()
        data.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_CANCELED, data)
        finish()
    }

    fun saveAndFinish() {
        // The entity is marked updated before the result intent is built, so the caller receives
        // the updated marker.
        healthDetailsProgressEntity = progressHealthDetailViewModel.markUpdated(
            "medical_conditions",
            healthDetailsProgressEntity)
        AppUtils.hideKeyboard(binding.root)

        val items = adapter.getItems()
        val bundle = Bundle()

        // The view model fills this empty Bundle from the current rows, and it is returned under
        // "medical_condition_bundle".
        viewModel.saveConditions(bundle, items)

        val data = Intent()
        data.putExtra("medical_condition_bundle", bundle)
        data.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Back goes through the same cancel path as the secondary button, so the caller gets the
     * entity either way.
     */
    override fun onBackPressed() {
        finishWithoutChanges()
    }
}
