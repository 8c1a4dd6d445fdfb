/*
 * Hosts a full-screen WebView for a URI passed as the Intent data and reflects the page state in a
 * toolbar. launch builds that Intent with a title override. onCreate refuses to run without a URI,
 * wires up the views and loads the URL on first creation only. PageLoadClient sets the toolbar
 * title and subtitle when a page finishes and loads a blank or offline page when a load fails.
 * ProgressChromeClient fades a progress bar in and out. The back key steps through WebView history
 * before it leaves the activity.
 */
package com.evdabex.aliveecg.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.sync.ServerUrls;

import logging.Logger2;

public class WebViewActivity extends BaseActivity {

    ProgressBar progressBar;
    WebView webView;
    Toolbar toolbar;

    /**
     * Each callback checks connectivity at the moment it runs, so the same page or error can be
     * handled differently online and offline.
     */
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.d("onPageFinished: loaded URL %s", url);
            final ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // The URL appears as the subtitle only while a network is connected; offline, the
                // subtitle is cleared.
                toolbar.setSubtitle(url);
            } else {
                toolbar.setSubtitle("");
            }

            // launch always puts this extra, so pages opened through it show the caller's title
            // instead of the page's own.
            if (getIntent().hasExtra("override-title")) {
                toolbar.setTitle(getIntent().getStringExtra("override-title"));
            } else {
                String title = view.getTitle();
                // A page whose title is empty or just repeats its URL gets an empty title rather
                // than a copy of the subtitle.
                toolbar.setTitle(TextUtils.isEmpty(title) || url.equals(title) ? "" :title);
            }
        }
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            Context context = view.getContext();
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()){
                // When online, the failed page is replaced with empty HTML; only the offline case
                // shows the no-connection message.
                view.loadData("", "text/html", "UTF-8");
            } else {
                String error = context.getResources().getString(StringResources.noConnectionMessage);
                String html = "<HTML><body>"+ error +"</body></HTML>";
                view.loadData(html, "text/html", "UTF-8");
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            Logger2.d("onProgressChanged: %d", newProgress);
            // Clamps progress to 0..100 before it is used; for example, a report of 120 is treated
            // as 100 and hides the bar.
            if (newProgress < 0) {
                newProgress = 0;
            }
            if (newProgress > 100) {
                newProgress = 100;
            }
            // visible only while progress is strictly between 0 and 100
            if ((newProgress == 100) || (newProgress == 0)) {
                progressBar.animate().alpha(0f).start();
            } else {
                progressBar.animate().alpha(1f).start();
            }
            progressBar.setProgress(newProgress);
            // The maximum is fixed at 100 to match the clamped range.
            progressBar.setMax(100);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity handles it, and closes, only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void configureWebView(WebView wv) {
        wv.setWebViewClient(new PageLoadClient());
        wv.setWebChromeClient(new ProgressChromeClient());

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The user agent is built by ServerUrls from the app's user-agent name string.
        webSettings.setUserAgentString(ServerUrls.userAgent(getString(StringResources.userAgentName)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing URI fails fast here, before any layout is set.
        if (getIntent().getData() == null) {
            throw new IllegalArgumentException("WebViewActivity launched with no destination.  Use launchTo() or provide a URI as the Intent data");
        }

        setContentView(LayoutIds2.activityWebView);

        ViewGroup containerLayout = findViewById(ResourceIds.webViewContainer);
        handleEdgeToEdgeContent(containerLayout);

        webView = (WebView)findViewById(ResourceIds.webView);
        progressBar = (ProgressBar)findViewById(ResourceIds.webViewProgress);
        // A second progress view in the layout is hidden; only webViewProgress reports load
        // progress.
        findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
        toolbar = (Toolbar)findViewById(ResourceIds.webViewToolbar);

        configureWebView(webView);

        // The URL is loaded only on first creation; a recreated activity does not reload it here.
        if (savedInstanceState == null) {
            Logger2.d("loading URL %s", getIntent().getDataString());
            webView.loadUrl(getIntent().getDataString());
        }

        // Both the toolbar navigation icon and the close button finish the activity directly,
        // skipping WebView history.
        toolbar.setNavigationOnClickListener((v)->onNavigationClick(v));
        findViewById(ResourceIds.closeButton).setOnClickListener((v)->onNavigationClick(v));
    }

    private void onNavigationClick(View v) {
        finish();
    }

    public static void launch(Context context, Uri dest, String title) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.setData(dest);
        starter.putExtra("override-title", title);

        context.startActivity(starter);
    }
}
