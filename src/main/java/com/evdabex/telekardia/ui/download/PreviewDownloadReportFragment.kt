/*
 * Shows a downloaded report PDF as a vertical list of rendered page images and lets the user share
 * it. onViewCreated registers the view model observers and starts the download. A published path
 * then flows through handleFilePath into loadPdf, which opens a PdfRenderer and adds one image
 * view per page. The descriptor, renderer and current page are fragment state that onStop closes
 * and onStart restores by having the view model repost the path. Sharing asks the view model for
 * the File, which comes back through pdfFileLiveData to sharePdf.
 */
package com.evdabex.telekardia.ui.download

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.evdabex.telekardia.R
import app.attrs.BaseDialogActivity
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.telekardia.utils.ErrorDialogHandler
import app.ui.binding.CardItemBinding
import java.io.File
import java.io.IOException
import views.PdfPageImageView

class PreviewDownloadReportFragment : Fragment() {

    private lateinit var binding: CardItemBinding

    /**
     * These three fields hold the open read-only descriptor, the renderer built on it, and the
     * single page left open after the last render. All three are null when closed.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null
    private var currentPage: PdfRenderer.Page? = null

    private val viewModel: DownloadReportViewModel by viewModels()

    /**
     * Falls back to 0 when no PDF is open, so the render loop adds nothing.
     */
    private val pageCount: Int get() = pdfRenderer?.pageCount ?: 0
    // Height of a rendered page relative to the screen width
    private val pageHeightRatio = 1.2916666f
    private val pageMarginDp = 4.0f

    private val isFromHome: Boolean by lazy {
        // Read once on first use. A missing argument counts as false, which makes the back action
        // pop the navigation stack.
        requireArguments().getBoolean("ARG_FROM_HOME", false)
    }

    companion object {
        fun newInstance(appointmentId: String, fromHome: Boolean): PreviewDownloadReportFragment {
            val args = Bundle()
            args.putString("arg_appointment_id", appointmentId)
            args.putBoolean("ARG_FROM_HOME", fromHome)
            val fragment = PreviewDownloadReportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = CardItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Asks the view model to repost any known path, so the PDF closed in onStop is reopened
        // and re-rendered. Before the first successful download this does nothing.
        viewModel.publishFilePath()
    }

    override fun onStop() {
        try {
            closeRenderer()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.txvCount.text = this.getString(R.string.preview_report)
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            this.handleLoading(it)
        }
        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            this.handleResult(it)
        }

        viewModel.filePathLiveData.observe(viewLifecycleOwner) {
            this.handleFilePath(it)
        }

        viewModel.pdfFileLiveData.observe(viewLifecycleOwner) {
            this.handlePdfFile(it)
        }

        binding.txvTitle.setOnClickListener { onBackClicked(it) }
        binding.txvSub.setOnClickListener { onShareClicked(it) }

        this.requestDownload()
    }

    private fun handleResult(handler: ErrorDialogHandler) {
        handler.show(requireContext())
    }

    private fun handleFilePath(path: String) {
        val pdfFile = File(path)
        this.loadPdf(pdfFile)
    }

    private fun handlePdfFile(file: File) {
        this.sharePdf(file)
    }

    private fun onBackClicked(view: View) {
        if (isFromHome) {
            requireActivity().finish()
        } else {
            // Without fromHome, the fragment leaves by popping the navigation back stack instead
            // of closing the activity.
            findNavController().popBackStack()
        }
    }

    private fun onShareClicked(view: View) {
        viewModel.loadPdfFile()
    }

    private fun loadPdf(pdfFile: File?) {
        try {
            // A null file keeps the current renderer, so only a re-render happens.
            if (pdfFile != null) {
                openPdf(pdfFile)
            }
            // Old page views are cleared first, so reloading after onStart does not add a second
            // copy. If openPdf throws, the catch skips this step and the previous pages stay.
            binding.infoLayout.removeAllViewsInLayout()
            for (j in 0..<pageCount) {
                renderPage(j)?.let { addPageView(it) }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    private fun sharePdf(pdfFile: File) {
        // The file event can arrive after the fragment detaches, when requireContext would throw.
        if (this.context == null || !isAdded) {
            return
        }
        // The authority must match a FileProvider declared for this package with the .fileprovider
        // suffix, or getUriForFile throws IllegalArgumentException.
        val pdfUri = FileProvider.getUriForFile(
                requireContext(), "${requireContext().packageName}.fileprovider",
                pdfFile
        )
        val shareIntent = ShareCompat.IntentBuilder.from(requireActivity())
            .setType("application/pdf")
            .addStream(pdfUri)
            .createChooserIntent()
        // Making it temporary read-only access
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        requireActivity().startActivityForResult(shareIntent, 1005)
    }

    @Throws(IOException::class)
    private fun openPdf(inputFile: File) {
        // Any earlier document is closed first, so reopening does not leave the previous
        // descriptor or renderer open.
        closeRenderer()
        fileDescriptor = ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY)
        fileDescriptor?.let {
            pdfRenderer = PdfRenderer(it)
        }
    }

    private fun renderPage(index: Int): Bitmap? {
        // The only caller passes indices below pageCount, which is nonzero only while a renderer
        // is open.
        val pageCount = pdfRenderer?.pageCount!!
        if (pageCount <= index) {
            return null
        }
        // Close the current page before opening another one.
        if (currentPage != null) {
            // PdfRenderer allows one open page at a time, so the previous page must be closed
            // before openPage.
            currentPage?.close()
            currentPage = null
        }
        // Use `openPage` to open a specific page in PDF.
        currentPage = pdfRenderer?.openPage(index)
        // Important: the destination bitmap must be ARGB (not RGB).
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // Every page gets the same size regardless of the PDF page's own proportions. For example,
        // a 1000 px wide screen gives 1000 * 1.2916666 = 1291.67, truncated to a 1291 px tall
        // bitmap.
        val pageHeight = screenWidth.times(pageHeightRatio).toInt()
        val bitmap = Bitmap.createBitmap(screenWidth, pageHeight, Bitmap.Config.ARGB_8888)
        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        currentPage?.render(bitmap, null, null,
                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
        )
        // The page stays open after rendering. addPageView reads its index, and the next render or
        // closeRenderer closes it.
        return bitmap
    }

    @Throws(IOException::class)
    private fun closeRenderer() {
        // The page is closed before the renderer, and the renderer before the descriptor it reads
        // from.
        if (currentPage != null) {
            currentPage?.close()
            currentPage = null
        }
        pdfRenderer?.close()
        pdfRenderer = null
        fileDescriptor?.close()
        fileDescriptor = null
    }

    private fun requestDownload() {
        // Required argument. newInstance always sets it, but a fragment created without it throws
        // here.
        val appointmentId = requireArguments().getString("arg_appointment_id")!!
        viewModel.downloadAndPreviewAppointmentOverReadReport(appointmentId)
    }

    private fun handleLoading(show: Boolean) {
        this.showProgress(show)
    }

    private fun showProgress(show: Boolean) {
        // The cast throws if the host activity is not a BaseDialogActivity.
        val baseActivity = activity as BaseDialogActivity
        if (show) baseActivity.showProgressMessage(this.getString(R.string.please_wait))
        else baseActivity.dismissProgressDialog()
    }

    private fun addPageView(bitmap: Bitmap) {
        val context = binding.infoLayout.context
        val pageView = PdfPageImageView(context)
        // The tag is the index of the page just rendered, because renderPage leaves that page open
        // until the next render.
        pageView.tag = currentPage?.index
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = AppUtils.dpToPx(pageMarginDp, requireContext()).toInt()
        layoutParams.bottomMargin = margin
        pageView.layoutParams = layoutParams
        pageView.scaleType = ImageView.ScaleType.MATRIX
        pageView.setImageBitmap(bitmap)
        binding.infoLayout.addView(pageView)
    }
}
