package pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import storage.FileStorage
import java.io.File
import java.io.IOException

/**
 * Shows a PDF report page under page, each page as wide as the screen. "EXTRA_PDF_FILE" names
 * the file: in the reports folder when "is_analysis_report" is set, otherwise among the files
 * exported to the cache. A missing file shows an empty page.
 */
class PdfViewerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pages = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val dir = if (arguments?.getBoolean("is_analysis_report") == true) {
            FileStorage.getReportsDir()
        } else {
            File(requireContext().cacheDir, "exported")
        }
        val file = arguments?.getString("EXTRA_PDF_FILE")?.let { File(dir, it) }
        if (file != null && file.exists()) {
            val width = resources.displayMetrics.widthPixels
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            val pdf = try {
                PdfRenderer(descriptor)
            } catch (e: IOException) {
                descriptor.close()
                null
            }
            pdf?.use { renderer ->
                for (index in 0 until renderer.pageCount) {
                    renderer.openPage(index).use { page ->
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        pages.addView(ImageView(requireContext()).apply {
                            adjustViewBounds = true
                            setImageBitmap(bitmap)
                        })
                    }
                }
            }
        }
        return ScrollView(requireContext()).apply { addView(pages) }
    }
}
