package summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.deeplink.KardiaDeeplink

/**
 * Shows the HTML summary that a "summary" deep link names: its title, then the page at its url,
 * with the loading message until the page has loaded.
 */
class HtmlContentSummaryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        @Suppress("DEPRECATION")
        val screen = requireActivity().intent?.getParcelableExtra<KardiaDeeplink>("deeplink_type")
                as? KardiaDeeplink.OpenHtmlContentSummaryScreen
        val titleView = TextView(context).apply { text = screen?.title }
        val loadingView = TextView(context).apply { text = screen?.loadingMessage }
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                loadingView.visibility = View.GONE
            }
        }
        screen?.htmlContentUrl?.let { webView.loadUrl(it) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(loadingView)
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
