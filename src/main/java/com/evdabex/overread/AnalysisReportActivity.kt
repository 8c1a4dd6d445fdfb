/*
 * Shows an overread order's analysis report as a PDF, downloading it first when no copy exists in
 * the reports directory. onCreate reads the order id from the launching intent, starts collecting
 * the view model's download states, and then either asks the view model to download the report or
 * shows the local file at once. Each download state drives the progress dialog, a network error
 * dialog that closes the screen, or the PDF viewer fragment. The share button hands the same file
 * to a chooser through a FileProvider content URI, and the close button finishes the activity.
 */
package com.evdabex.overread

import app.dialog.AlertDialogFragment
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.FragmentNavigator2
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import binding.AnalysisReportBinding
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.AttrIds
import com.evdabex.aliveecg.ReportViewer
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.AnalysisReportViewModel
import com.evdabex.data.models.OverreadOrder
import dagger.hilt.android.AndroidEntryPoint
import app.database.wrapper.AliveDaoFacade
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import kotlinx.coroutines.launch
import logging.Logger2
import pdf.PdfViewerFragment
import storage.FileStorage
import app.util2.ClickListener
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint
class AnalysisReportActivity : GeneratedComponentActivity() {
    companion object {
        @JvmStatic
        fun start(source: Context, order: OverreadOrder) {
            // Puts the order and ECG public ids in the intent; no "is_steth_order" extra is added
            // here, so a screen started this way takes the EKG file name branch.
            val intent = Intent(source, AnalysisReportActivity::class.java)
            intent.putExtra("order_public_id", order.publicId)
            intent.putExtra("ecg_public_id", order.ecgPublicId)
            source.startActivity(intent)
        }
    }

    @Inject
    lateinit var dependency: AliveDaoFacade

    private lateinit var binding: AnalysisReportBinding

    private val viewModel by viewModels<AnalysisReportViewModel>()

    /**
     * Null only when the launching intent carried no extras bundle; otherwise set from the
     * "order_public_id" extra in onCreate.
     */
    private var orderPublicId: String? = null
    /**
     * Set in onCreate before any download starts, so a later Success state shows this same file.
     */
    private var pdfFile: File? = null


    /**
     * Recomputed on each read from orderPublicId and the steth flag, so it must not be read before
     * onCreate assigns orderPublicId.
     */
    private val reportFileName: String
        get() {
            return if (isStethOrder()) {
                AppUtils.getStethoscopeReportFileName(orderPublicId)
            } else {
                AppUtils.getEKGReportFileName(orderPublicId)
            }
        }

    private fun isStethOrder(): Boolean {
        // A missing extras bundle or a missing flag both count as a non-stethoscope order.
        return intent?.extras?.getBoolean("is_steth_order",false) ?: false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the back animation replaces the default finish transition.
        overridePendingTransition(AttrIds.backEnterAnim, AttrIds.backExitAnim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AnalysisReportBinding.inflate(layoutInflater)
        val bundle = intent.extras
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        orderPublicId = bundle?.getString("order_public_id", "")

        lifecycleScope.launch {
            // Collection runs while the activity is at least CREATED and restarts if it returns to
            // that state, so every state the view model emits reaches handleDownloadState.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.getState().collect { downloadState ->
                    handleDownloadState(downloadState)
                }
            }
        }

        // Built after orderPublicId is read, because reportFileName depends on it.
        val file = File(FileStorage.getReportsDir(), reportFileName)
        pdfFile = file
        if (orderPublicId != null) {
            // Download the report only when no local copy exists yet
            if (!file.exists()) {
                lifecycleScope.launch {
                    viewModel.downloadPDF(orderPublicId!!, isStethOrder())
                }
            } else {
                showPdfFragment(pdfFile)
            }
        }
        // The null check limits the analytics event and preference update to the first creation,
        // not to recreation after a configuration change.
        if (savedInstanceState == null && intent.getBooleanExtra("launched from push", false)) {
            val timedEventTrackerMutator: AnalyticsTracker.TrackedEvent = AnalyticsTracker.startTimedEvent("Journal Screen")
            timedEventTrackerMutator.incrementProperty("ECG Review Opened", 1)
            AppPreferencesActivity.setAdvancedDeterminationNotificationShown(true)
        }
        binding.shareButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                shareReport()
            }
        })
        binding.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }

    private fun handleDownloadState(state: AnalysisReportViewModel.DownloadState) {
        // Dismisses any open progress dialog on every state, so only a Loading state with
        // isLoading true leaves one showing.
        showProgress(false)

        when (state) {
            is AnalysisReportViewModel.DownloadState.Error -> {
                Logger2.tree.log("DownloadPDFStatus: Error ${state.error}")
                showNetworkError()
            }

            AnalysisReportViewModel.DownloadState.Idle -> {
                Logger2.tree.log("DownloadPDFStatus: Idle")
            }

            is AnalysisReportViewModel.DownloadState.Loading -> {
                Logger2.tree.log("DownloadPDFStatus: Loading ${state.isLoading}")
                if (state.isLoading) {
                    showProgress(true)
                }
            }

            // Shows the file path fixed in onCreate; the view model is trusted to have written the
            // report there.
            AnalysisReportViewModel.DownloadState.Success -> {
                showPdfFragment(pdfFile)
            }
        }
    }

    private fun shareReport() {
        // Uses the same directory and name as onCreate, so it shares the file that is shown or
        // downloaded.
        val reportFileObj = File(FileStorage.getReportsDir(), reportFileName)

        val shareUri: Uri = FileProvider.getUriForFile(this, "com.evdabex.aliveecg.fileprovider", reportFileObj)


        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra("report_file_path", reportFileObj.path)
        shareIntent.putExtra("order_public_id", orderPublicId)
        shareIntent.type = "application/pdf"
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
        // Assigning flags replaces any earlier ones, so the read grant must be added after this
        // line or it would be lost.
        shareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Lets the receiving app open the content URI without access to the app's own storage.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        ReportViewer.openReportChooser(this, shareIntent)
    }

    private fun showPdfFragment(pdfFile: File?) {
        val pdfFragment: Fragment = PdfViewerFragment()
        val bundle = Bundle()
        // Only the file name goes to the viewer, not the full path.
        bundle.putString("EXTRA_PDF_FILE", pdfFile?.name)
        bundle.putBoolean("is_analysis_report", true)
        pdfFragment.arguments = bundle

        // Replaces whatever is in the fragment container, so a second call swaps in a fresh viewer
        // instead of stacking one.
        FragmentNavigator2().replaceFragment(supportFragmentManager, pdfFragment, ResourceIds.fragmentContainer, false, true)
    }

    private fun showNetworkError() {
        AppDialogs.showAlert(this, AlertDialogFragment.ErrorDialogIcon.NETWORK_ERROR,
            getString(StringResources.networkErrorTitle),
            getString(StringResources.networkErrorMessage),
            getString(StringResources.okButton), "", "",
            object : AlertDialogFragment.AlertDialogListener() {
                // The positive button closes the screen, so a failed download never leaves an
                // empty viewer open.
                override fun onPositive(view: View) {
                    finish()
                }
            })
    }

    private fun showProgress(show: Boolean) {
        // Skips fragment transactions once the activity is finishing; show and dismiss are paired
        // through the shared "tag_progress" tag.
        if (isFinishing)
            return
        if (show) {
            ProgressDialog2.show(supportFragmentManager, getString(StringResources.downloadingPdf), "tag_progress", false)
        } else {
            ProgressDialog2.dismiss(supportFragmentManager, "tag_progress")
        }
    }
}
