/*
 * Shows a read-only summary of one cholesterol record passed in the launching intent and lets the
 * user open it for editing. onCreate inflates the layout, fills it through initUi, then wires two
 * buttons. The action button forwards the same record to CholesterolActivity in edit mode, and the
 * panel's second image closes the screen. The record field is set only by initUi, so the button
 * handler checks it before use.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ui.binding2.ResultSummaryBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.local.model.CholesterolEntity
import app.util2.ClickListener
import analytics.ViewUtils

class CholesterolEditActivity : BaseActivity() {
    lateinit var binding: ResultSummaryBinding
    /**
     * Set only when the intent carries both extras and the "cholesterol" extra is a
     * CholesterolEntity; otherwise it stays uninitialized and the action button shows an error
     * instead.
     */
    lateinit var cholesterolEntity: CholesterolEntity
    private fun initUi() {
        if (intent.hasExtra("enable_edit_mode") && intent.hasExtra("cholesterol")) {
            val cholesterol = intent.getSerializableExtra("cholesterol")
            if (cholesterol is CholesterolEntity) {
                cholesterolEntity = cholesterol
                // These are local copies declared var so the metric branch can scale them in
                // place; the entity later forwarded for editing keeps its stored values.
                var total = cholesterol.total
                var hdl = cholesterol.highDL
                var ldl = cholesterol.lowDL
                var triglycerides = cholesterol.triglycerides
                val isMetric = AppPreferencesActivity.isMetricUnits()
                if (isMetric) {
                    // Total, HDL and LDL share one factor and triglycerides use another; for
                    // example a stored total of 200 becomes 200 × 0.02586 = 5.172 before
                    // formatting.
                    total *= 0.02586F
                    hdl *= 0.02586F
                    ldl *= 0.02586F
                    triglycerides *= 0.01129F
                }
                binding.summaryPanel.textView1.text = getString(StringResources.cholesterolTitle)
                binding.summaryPanel.imageView1.setImageResource(DrawableResources.cholesterolIcon)
                // Metric values go through formatOneDecimal; otherwise toInt truncates, so 199.9
                // shows as 199.
                binding.secondaryText.text = if (isMetric) ViewUtils.formatOneDecimal(hdl) else hdl.toInt().toString()
                binding.quaternaryText.text = if (isMetric) ViewUtils.formatOneDecimal(ldl) else ldl.toInt().toString()
                binding.labelText.text = if (isMetric) ViewUtils.formatOneDecimal(total) else total.toInt().toString()
                binding.hintText.text = if (isMetric) ViewUtils.formatOneDecimal(triglycerides) else triglycerides.toInt().toString()
                var units = getString(StringResources.cholesterolUnit)
                if (isMetric) {
                    units = getString(StringResources.cholesterolUnitMetric)
                }

                // Each label view sits beside a value view: primaryText/secondaryText carry HDL,
                // tertiaryText/quaternaryText LDL, valueText/labelText total and
                // footerText/hintText triglycerides.
                val highR = getString(StringResources.totalCholesterolLabel) + " ($units)"
                val totalR = getString(StringResources.hdlLabel) + " ($units)"
                val ldlR = getString(StringResources.ldlLabel) + " ($units)"
                val hdlR = getString(StringResources.triglyceridesLabel) + " ($units)"
                binding.primaryText.text = totalR
                binding.tertiaryText.text = ldlR
                binding.valueText.text = highR
                binding.footerText.text = hdlR
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ResultSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        initUi()
        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Covers the case where initUi found no usable record, since reading an
                // uninitialized lateinit property would throw.
                if (this@CholesterolEditActivity::cholesterolEntity.isInitialized) {
                    val intent = Intent(this@CholesterolEditActivity, CholesterolActivity::class.java)
                    intent.putExtra("enable_edit_mode", true)
                    intent.putExtra("cholesterol", cholesterolEntity)
                    startActivity(intent)
                    // Finishing removes this summary from the back stack, so leaving the editor
                    // does not return here.
                    finish()
                } else {
                    showSnackBarError(getString(StringResources.errorTitle), getString(StringResources.cholesterolMissingMessage), null)
                }
            }
        })
        binding.summaryPanel.imageView2.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }

}
