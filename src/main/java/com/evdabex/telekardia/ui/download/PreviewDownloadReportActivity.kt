/*
 * Dialog-styled host activity that reads the appointment id from its intent and adds the report
 * preview fragment into its container.
 */
package com.evdabex.telekardia.ui.download

import android.os.Bundle
import com.evdabex.telekardia.R
import app.attrs.BaseDialogActivity

class PreviewDownloadReportActivity : BaseDialogActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_download_report)
        showPreviewFragment()
    }

    private fun showPreviewFragment() {
        // The extra is required, and a missing id throws here.
        val appointmentId = intent.getStringExtra("arg_appointment_id")!!
        // fromHome is true, so the fragment's back action finishes this activity.
        supportFragmentManager.beginTransaction().add(R.id.container,
                                                      PreviewDownloadReportFragment.newInstance(appointmentId, true),
                                                      "Preview").commit()
    }
}
