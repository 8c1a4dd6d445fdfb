/*
 * Loads a fixed store page in a WebView, with a progress indicator above it and a back icon that
 * pops the navigation stack. The chrome client moves the indicator while loading, and three events
 * hide it: progress reaching 100, the page-finished callback, or a load error. The binding is
 * created in onCreateView and shared by every callback. It must exist before onViewCreated calls
 * loadUrl.
 */
package com.evdabex.aliveecg.kardiav2.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.ui.binding2.WebProgressBinding

class WebViewFragment : Fragment() {
    private lateinit var binding: WebProgressBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without a parent; the view is returned as the fragment root below.
        binding = WebProgressBinding.inflate(inflater)
        binding.webView.webViewClient = PageLoadClient() // this is an inner class defined in this file & extends WebViewClient.
        // Enabled so the page's scripts and web storage work inside the view.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Any value below 100 just moves the bar: 45 sets it to 45, while 100 hides it and
                // removes it from layout.
                if (newProgress >= 100) {
                    binding.progressIndicator.hide()
                    binding.progressIndicator.visibility = View.GONE
                } else {
                    binding.progressIndicator.progress = newProgress
                }
            }
        }

        binding.imageView.setOnClickListener{ navigateBack(it) }
        return binding.root
    }

    /**
     * Goes up one level in the navigation graph that hosts this fragment; the clicked view is not
     * used.
     */
    private fun navigateBack(view: View) {
        findNavController().navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load starts only once the view hierarchy exists, so the clients set above see every
        // callback of this load.
        binding.webView.loadUrl("https://store.example/pages/mobile-store")
    }

    private inner class PageLoadClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Hides the indicator here too, in case the last progress update stays below 100.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            binding.progressIndicator.hide()
            binding.progressIndicator.visibility = View.GONE
        }

        /**
         * WebView can report errors for individual resources as well as the main page, so the
         * indicator may hide while the page is still loading.
         */
        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            binding.progressIndicator.hide()
            binding.progressIndicator.visibility = View.GONE
        }
    }


}
