/*
 * Shows a single web page inside the app. The URL is read from the arguments in onCreate and
 * loaded as the view is built, behind a progress dialog that the page-finished client dismisses. A
 * back button navigates up, and each view creation logs an analytics event.
 */
package com.evdabex.telekardia.ui.webview;

import app.attrs.BaseDialogActivity;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdabex.telekardia.utils.TelekardiaEnums;

public class TKWebViewFragment extends Fragment {

    /**
     * Stays null when the fragment has no arguments or the arguments hold no URL entry.
     */
    private String url;

    private WebView webView;

    private void bindBackButton(View view) {
        ImageView backButton = view.findViewById(ViewIds.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.navigation.Navigation.findNavController(v).navigateUp();
            }
        });
    }

    private void setupWebView(View view) {
        webView = view.findViewById(ViewIds.wvWebSource);
        webView.setWebViewClient(new PageFinishedClient());
        // The client is installed before loading starts, so the first page's finish event reaches
        // it.
        loadPage();
    }

    /**
     * The progress dialog is shown before the load starts and is dismissed only by
     * PageFinishedClient.
     */
    private void loadPage() {
        ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.loading_message));

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString("arg_website_url_string");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_web_view, container, false);
        bindBackButton(view);
        setupWebView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_TERMS_OF_SERVICE_FROM_REVIEW_INFO_VIEWED.toString(), null);
    }

    /**
     * getActivity is checked for null because the finish callback can arrive after the fragment
     * has left its activity.
     */
    private class PageFinishedClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            BaseDialogActivity activity = (BaseDialogActivity) getActivity();
            if (activity != null) {
                activity.dismissProgressDialog();
            }
            super.onPageFinished(view, url);
        }
    }
}
