/*
 * Shows a profile screen that lists health-detail sections, works out a completion percentage and
 * opens an editor screen for each section. The ViewModel supplies the health-details entity, a
 * dirty flag, metric progress and a viewed-time string through LiveData. Observers redraw the rows
 * and the progress bar, and post the entity back when it is marked dirty. Each row starts an
 * activity for result with its own request code. Code 1001 reloads the metric data; every other
 * code updates that row's last-updated text and posts the entity that came back. Medical-condition
 * values from the launching intent are kept, then replaced by any bundle returned from that
 * screen, which is handed back to the caller when leaving.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.ProfileHealthDetailBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.ui.familyhistory.FamilyHistoryActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import java.util.Locale
import kotlin.math.roundToInt

class ProfileHealthDetailActivity: HiltProfileHealthDetailActivity() {
    private lateinit var binding: ProfileHealthDetailBinding
    private lateinit var viewModel: ProgressHealthDetailViewModel
    /**
     * Holds the last entity delivered to updateViews, so it is null until the first emission.
     * ensureHealthDetails replaces null with an empty entity before a section screen is launched.
     */
    private var healthDetails: HealthDetailsProgressEntity? = null
    /**
     * Stays 0 when the extra is absent. It is only a fallback for when no medical-condition bundle
     * has come back yet.
     */
    private var medicalConditions: Int = 0

    private var otherCardiacDesc: String? = null
    /**
     * Set from the result of request 1002. A result without the extra resets it to null, because
     * getBundleExtra returns null. When present, it wins over the intent values and is returned to
     * the caller by finishWithResult.
     */
    private var medicalConditionBundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileHealthDetailBinding.inflate(layoutInflater)    

        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        viewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)

        // updateViews is the single place that stores the entity and redraws the rows and the
        // progress, so every entity emission goes through it.
        val healthDetailsObserver = Observer<HealthDetailsProgressEntity?> { entity ->
            updateViews(entity)
        }
        viewModel.entity.observe(this, healthDetailsObserver)

        // Only a true value with a loaded entity posts anything; false is ignored.
        val dirtyObserver = Observer<Boolean> { dirty ->
            saveHealthDetails(dirty)
        }
        viewModel.dirty.observe(this, dirtyObserver)

        readIntentExtras()
        setupClickListeners()

        // metricProgress is not observed in this file; updateViews reads its current value. The
        // metric share is counted only if it is already set when an entity arrives.
        viewModel.refreshProgress()
        viewModel.loadMetricProgress()
        // A null viewed-time string is ignored, so the previous last-updated text stays on screen.
        val updatedObserver = Observer<String?> { updateString ->
            if (updateString != null) {
                val halfTextView = binding.healthMetricsRow.findViewById<TextView>(ResourceIds.healthMetricsLastUpdated)
                halfTextView.text = updateString
            }
        }
        viewModel.viewedTime.observe(this, updatedObserver)
        viewModel.loadMetricsTime()
    }

    fun getHealthDetails(): HealthDetailsProgressEntity? {
        return healthDetails
    }

    private fun readIntentExtras() {
        // hasExtra guards keep the defaults of 0 and null when the caller passes nothing.
        if (intent.hasExtra("medical_conditions")) {
            medicalConditions = intent.getIntExtra("medical_conditions", 0)
        }
        if (intent.hasExtra("other_cardiac_desc")) {
            otherCardiacDesc = intent.getStringExtra("other_cardiac_desc")
        }
    }

    /**
     * The result is always RESULT_OK. The bundle extra is added only when the medical conditions
     * screen returned one.
     */
    private fun finishWithResult() {
        val data = Intent()
        medicalConditionBundle?.let { data.putExtra("medical_condition_bundle", it) }
        setResult(RESULT_OK, data)
        finish()
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finishWithResult()
            }
        })

        binding.healthMetricsRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, HealthMetricsActivity::class.java)
                // Request 1001 is handled apart in onActivityResult: it reloads metric progress
                // and time instead of reading an entity.
                startActivityForResult(intent, 1001)
            }
        })

        binding.medicalConditionsRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, MedicalConditionsActivity::class.java)
                // Values from the returned bundle win. Bundle.getInt gives 0 for a missing key, so
                // a bundle without "medical_conditions" sends 0 rather than falling back. A
                // missing "other_cardiac_desc" gives null and does fall back.
                intent.putExtra(
                    "medical_conditions",
                    medicalConditionBundle?.getInt("medical_conditions") ?: medicalConditions
                )
                intent.putExtra(
                    "other_cardiac_desc",
                    medicalConditionBundle?.getString("other_cardiac_desc") ?: otherCardiacDesc
                )
                // After this, healthDetails is never null, so the target screen gets an entity
                // even when nothing is loaded yet, and onActivityResult fills in the last-updated
                // text for this row.
                ensureHealthDetails()
                intent.putExtra("health_data", getHealthDetails())
                startActivityForResult(intent, 1002)
            }
        })

        binding.familyHistoryRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, FamilyHistoryActivity::class.java)
                ensureHealthDetails()
                intent.putExtra("health_data", getHealthDetails())
                startActivityForResult(intent, 1003)
            }
        })

        binding.surgicalHistoryRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, SurgicalHistoryActivity::class.java)
                ensureHealthDetails()
                intent.putExtra("health_data", getHealthDetails())
                startActivityForResult(intent, 1004)
            }
        })

        binding.medicationsRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, MedicationsActivity::class.java)
                ensureHealthDetails()
                intent.putExtra("health_data", getHealthDetails())
                startActivityForResult(intent, 1005)
            }
        })

        binding.medicationAllergiesRow.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent(this@ProfileHealthDetailActivity, MedicationAllergiesActivity::class.java)
                ensureHealthDetails()
                intent.putExtra("health_data", getHealthDetails())
                startActivityForResult(intent, 1006)
            }
        })
    }

    /**
     * Creates an empty entity only when none has been observed; it is not posted here.
     */
    private fun ensureHealthDetails() {
        if (healthDetails == null) {
            healthDetails = HealthDetailsProgressEntity()
        }
    }

    /**
     * resultCode is not checked, so every code other than 1001 goes through the entity path below,
     * and the entity is posted at its end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001) {
            viewModel.loadMetricProgress()
            viewModel.loadMetricsTime()
            viewModel.refreshProgress()
        } else {
            // With no data or no "health_data" extra, a fresh empty entity is used. The cast
            // expects the serialized extra to be a HealthDetailsProgressEntity.
            val entity = if (data?.getSerializableExtra("health_data") != null) {
                data.getSerializableExtra("health_data") as HealthDetailsProgressEntity
            } else {
                HealthDetailsProgressEntity()
            }

            if (requestCode == 1002) {
                medicalConditionBundle = data?.getBundleExtra("medical_condition_bundle")
                // healthDetails was set by ensureHealthDetails before the launch. It can be null
                // here only if the entity observer delivered null in the meantime, and then the
                // text is cleared.
                binding.medicalConditionsRow.findViewById<TextView>(ResourceIds.medicalConditionsLastUpdated).text = if (healthDetails != null) {
                    viewModel.getLastUpdatedText("medical_conditions", entity)
                } else {
                    null
                }
            }

            if (requestCode == 1003) {
                binding.familyHistoryRow.findViewById<TextView>(ResourceIds.familyHistoryLastUpdated).text = if (healthDetails != null) {
                    viewModel.getLastUpdatedText("family_history", entity)
                } else {
                    null
                }
            }

            if (requestCode == 1005) {
                binding.medicationsRow.findViewById<TextView>(ResourceIds.medicationsLastUpdated).text = if (healthDetails != null) {
                    viewModel.getLastUpdatedText("medications", entity)
                } else {
                    null
                }
            }

            if (requestCode == 1004) {
                binding.surgicalHistoryRow.findViewById<TextView>(ResourceIds.surgicalHistoryLastUpdated).text = if (healthDetails != null) {
                    viewModel.getLastUpdatedText("surgical_history", entity)
                } else {
                    null
                }
            }

            if (requestCode == 1006) {
                binding.medicationAllergiesRow.findViewById<TextView>(ResourceIds.medicationAllergiesLastUpdated).text = if (healthDetails != null) {
                    viewModel.getLastUpdatedText("medication_allergies", entity)
                } else {
                    null
                }
            }

            // Request codes 1002 to 1006 all reach this post, whether the entity came back from
            // the screen or was created empty above.
            viewModel.postHealthDetailsProgress(entity)
        }
    }

    /**
     * Worked example: three sections with a non-empty lastViewed give 3 × 16.67 = 50.0; with a
     * metricProgress of 17 the total is 67.0, which rounds to 67.
     */
    private fun updateViews(newEntity: HealthDetailsProgressEntity?) {
        healthDetails = newEntity

        var progress = baseProgress

        // Each viewed section adds a sixth of the total progress
        newEntity?.let { entity ->
            if (!entity.medicalConditions?.lastViewed.isNullOrEmpty()) {
                progress += 16.0 + (2.0 / 3.0)
            }
            if (!entity.medications?.lastViewed.isNullOrEmpty()) {
                progress += 16.0 + (2.0 / 3.0)
            }
            if (!entity.familyHistory?.lastViewed.isNullOrEmpty()) {
                progress += 16.0 + (2.0 / 3.0)
            }
            if (!entity.surgicalHistory?.lastViewed.isNullOrEmpty()) {
                progress += 16.0 + (2.0 / 3.0)
            }
            if (!entity.medicalAllergies?.lastViewed.isNullOrEmpty()) {
                progress += 16.0 + (2.0 / 3.0)
            }
        }

        val medicalConditionsTextView = binding.medicalConditionsRow.findViewById<TextView>(ResourceIds.medicalConditionsLastUpdated)
        // newEntity may be null here; getLastUpdatedText receives it unchanged for every row.
        medicalConditionsTextView.text = viewModel.getLastUpdatedText("medical_conditions", newEntity)

        val familyHistoryTextView = binding.familyHistoryRow.findViewById<TextView>(ResourceIds.familyHistoryLastUpdated)
        familyHistoryTextView.text = viewModel.getLastUpdatedText("family_history", newEntity)

        val medicationsTextView = binding.medicationsRow.findViewById<TextView>(ResourceIds.medicationsLastUpdated)
        medicationsTextView.text = viewModel.getLastUpdatedText("medications", newEntity)

        val surgicalHistoryTextView = binding.surgicalHistoryRow.findViewById<TextView>(ResourceIds.surgicalHistoryLastUpdated)
        surgicalHistoryTextView.text = viewModel.getLastUpdatedText("surgical_history", newEntity)

        val medicationAllergiesTextView = binding.medicationAllergiesRow.findViewById<TextView>(ResourceIds.medicationAllergiesLastUpdated)
        medicationAllergiesTextView.text = viewModel.getLastUpdatedText("medication_allergies", newEntity)

        // The value is read once, not observed. Null counts as 0, so the bar shows only the
        // section share until metric progress is loaded.
        progress += viewModel.metricProgress.value?.toDouble() ?: 0.0

        // Rounding happens once, after all parts are summed. Five sections plus a metric value of
        // 16 give 99.33, which rounds to 99.
        val progressPercent = progress.roundToInt()
        setProgressPercent(progressPercent)
    }

    private fun saveHealthDetails(dirty: Boolean) {
        if (dirty && healthDetails != null) {
            viewModel.postHealthDetailsProgress(healthDetails!!)
        }
    }

    private  fun setProgressPercent(percent: Int) {
        var progressPercent = percent
        // Totals of 99 or more show as 100, so a sum that rounds just short of complete, such as
        // 99, still reads as full.
        if (progressPercent >= 99) {
            progressPercent =  100
        }
        val progressBar = binding.progressLayout.findViewById<ProgressBar>(ResourceIds.progressBar)
        progressBar.progress = progressPercent

        val progressPercentTextView = binding.progressPercentText
        // The number is formatted with %s in the default locale, then a percent sign is appended.
        progressPercentTextView.text = "${String.format(Locale.getDefault(), "%s", progressPercent)}%"
    }

    /**
     * The system back press returns the same result as the back button.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every instance. Nothing here changes it from
         * 0.0, so progress starts at zero.
         */
        private var baseProgress = 0.0
    }
}
