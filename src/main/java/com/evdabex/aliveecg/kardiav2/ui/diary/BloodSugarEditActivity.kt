/*
 * Shows a stored blood sugar reading read from the intent, with total and HbA1c converted to mmol
 * when the metric preference is set. The action button passes the same entity and the edit flag on
 * to BloodSugarActivity and closes this screen. The extras "enable_edit_mode" and "blood_sugar"
 * that it reads are the ones it forwards to that activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.local.model.BloodSugarEntity
import analytics.ViewUtils
import conversion.percentToMmol
import app.util2.ClickListener
import app.ui.binding2.ToolbarPanelBinding

/**
 * Shows a blood sugar entry and opens [BloodSugarActivity] to edit it.
 */
class BloodSugarEditActivity : BaseActivity() {

    lateinit var binding: ToolbarPanelBinding
    /**
     * Assigned only when the intent carries both extras and the value is a BloodSugarEntity; the
     * action button checks isInitialized before using it.
     */
    lateinit var bloodSugarEntity: BloodSugarEntity

    private fun initUi() {
        binding.headerInclude.textView1.text = getString(StringResources.editHeaderText)
        binding.headerInclude.textView2.text = getString(StringResources.editHeaderText)
        binding.headerInclude.imageView1.setImageResource(DrawableIds.headerIcon)

        // Both extras must be present; otherwise the fields keep their layout defaults.
        if (intent.hasExtra("enable_edit_mode") &&
                intent.hasExtra("blood_sugar")) {
            intent.getSerializableExtra("blood_sugar")?.let {
                if (it is BloodSugarEntity) {
                    val weAreUsingMetrics = AppPreferencesActivity.isMetricUnits()
                    bloodSugarEntity = it
                    var total = bloodSugarEntity.total
                    var hbA1c = bloodSugarEntity.hbA1c
                    if (weAreUsingMetrics) {
                        // Uses the same factor as BloodSugarActivity, e.g. 99 mg/dL becomes
                        // 5.50044, shown to one decimal.
                        total = bloodSugarEntity.total * 0.05556f
                        hbA1c = bloodSugarEntity.hbA1c.percentToMmol()
                    }

                    binding.footerText.text = if (weAreUsingMetrics) ViewUtils.formatOneDecimal(total) else total.toInt().toString()
                    // The mmol HbA1c is truncated to an integer; the percent value is shown to one
                    // decimal.
                    binding.subtitleText.text = if (weAreUsingMetrics) "${hbA1c.toInt()} ${getString(StringResources.mmolUnit)}"
                    else getString(StringResources.percentValueFormat, ViewUtils.formatOneDecimal(hbA1c))
                    binding.detailText.text = getString(if (weAreUsingMetrics) StringResources.totalTitleMmol else StringResources.totalTitle)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        initUi()

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Without a loaded entity it shows a snackbar instead of opening the editor.
                if (::bloodSugarEntity.isInitialized) {
                    val intent = Intent(this@BloodSugarEditActivity, BloodSugarActivity::class.java)
                    intent.putExtra("enable_edit_mode", true)
                    intent.putExtra("blood_sugar", bloodSugarEntity)
                    startActivity(intent)
                    // Finishing after startActivity removes this screen from the back stack, so
                    // leaving the editor does not return here.
                    finish()
                } else showSnackBarError(getString(StringResources.noEntityMessage), getString(StringResources.dismissButtonText), null)
            }
        })

        binding.headerInclude.imageView2.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
               finish()
            }
        })
    }
}
