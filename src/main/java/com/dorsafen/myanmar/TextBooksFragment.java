/*
 * Displays one web page in a WebView, taking its address from the "url" argument that the textbook
 * list puts in. It shows a "not found" frame when offline and keeps the WebView hidden behind a
 * progress layout until a page finishes. Offline, it lets the WebView serve cached copies. After
 * each finished page it calls a JavaScript function in that page.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class TextBooksFragment extends Fragment {
    private Context mContext;
    private String url = "";
    private ImageView mLogoImageView;
    private ImageView imgRefresh;
    WebView webView;

    /**
     * Returns false when no network is active, because getActiveNetworkInfo then returns null.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    ProgressBar progressBar;
    LinearLayout layoutProgress;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_textbooks_content, container, false);
        mContext = getActivity();

        // The fragment must be created with an arguments Bundle; if it has no "url" entry, url
        // stays empty.
        if (getArguments().getString("url") != null)
            url = getArguments().getString("url");

        imgRefresh = rootView.findViewById(R.id.refresh);

        mContext = getActivity();

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        webView = (WebView) rootView.findViewById(R.id.webView);

        if (!isOnline()) {
            FrameLayout frameLayout = rootView.findViewById(R.id.frameNotFound);
            frameLayout.setVisibility(View.VISIBLE);
        }

        // The app cache settings keep loaded pages in the app's cache directory, so a page seen
        // while online can be shown again from the cache later.
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        progressBar = rootView.findViewById(R.id.progressBarWebView);
        layoutProgress = rootView.findViewById(R.id.layoutProgress);

        // The WebView stays hidden until onPageFinished, so the user sees the progress layout
        // instead of a half-drawn page.
        webView.setVisibility(View.GONE);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {


            // Runs for every finished page, including pages reached by links. Each time, it
            // reveals the WebView, stops the progress animation and injects a call to
            // loadVideoSource, which has an effect only if the loaded page defines that function.
            public void onPageFinished(WebView view, String url) {

                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                view.loadUrl("javascript:loadVideoSource('https://stream.example/viewer')");
                super.onPageFinished(view, url);

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load; the calls after it drop remembered SSL
                // choices, the cache, form data and history.
                handler.cancel();

                view.clearSslPreferences();
                view.clearCache(true);
                view.clearFormData();
                view.clearHistory();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }


        });

        // When offline, LOAD_CACHE_ELSE_NETWORK uses a cached copy of any age; when online, the
        // LOAD_DEFAULT mode set above applies.
        if (!isOnline()) {

            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(url);

        } else if (isOnline()) {
            webView.loadUrl(url);

        } else {
            FrameLayout frameLayout = rootView.findViewById(R.id.frameNotFound);
            frameLayout.setVisibility(View.VISIBLE);

        }

        return rootView;

    }

}
