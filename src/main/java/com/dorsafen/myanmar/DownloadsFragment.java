/*
 * Shows one remote page inside a WebView and hides the WebView behind a progress layout until a
 * page has finished loading. onCreateView inflates the layout and reads connectivity through
 * isOnline. It then configures the WebView settings, installs a client and starts the load. When
 * there is no connection it shows a no-internet overlay and switches the cache mode so that a
 * stored copy can be shown instead. The client callbacks share the progressBar, layoutProgress and
 * webView fields to switch between the progress display and the page.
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

public class DownloadsFragment extends Fragment {

    /**
     * The client callbacks read this field rather than their own view parameter, so it must be
     * assigned before any page event fires.
     */
    WebView webView;
    private ImageView imgRefresh;
    ProgressBar progressBar;
    LinearLayout layoutProgress;
    private Context mContext;

    /**
     * The only page this screen loads; links followed from it are kept in the same WebView by
     * shouldOverrideUrlLoading.
     */
    private String url = "https://app.example/downloads.htm";


    /**
     * Returns false both when there is no active network (null info) and when one exists but is
     * not connected; mContext must already be set, which onCreateView does before the first call.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        mContext = getActivity();

            imgRefresh = (ImageView) view.findViewById(R.id.Img_refresh);
            mContext = getActivity();
            imgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            webView = (WebView) view.findViewById(R.id.webViewNew);

            // The overlay is only shown here; loading still continues below, and nothing in this
            // class hides the overlay again.
            if (!isOnline()) {

                FrameLayout linearNoInternet = (FrameLayout) view.findViewById(R.id.linearNoInternet);
                linearNoInternet.setVisibility(View.VISIBLE);

            }

            // The cache directory of the application context is used as the storage location
            // before the app cache is switched on.
            webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);

            // Kept hidden until onPageFinished, so the user sees the progress layout instead of a
            // partly drawn page.
            webView.setVisibility(View.GONE);

            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);

            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


            webView.setWebChromeClient(new WebChromeClient());


            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String   url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    handler.cancel();// Android default behaviour
                    view.clearSslPreferences();
                    view.clearCache(true);
                    view.clearFormData();
                    view.clearHistory();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    layoutProgress.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    webView.setVisibility(View.VISIBLE);
                    layoutProgress.setVisibility(View.GONE);

                    progressBar.setIndeterminate(false);

                    view.loadUrl("javascript:loadVideoSource(" + "'" + "https://viewer.example/viewer" + "'" + ")");

                    super.onPageFinished(view, url);

                }
            });

            // Offline case: LOAD_CACHE_ELSE_NETWORK serves any cached copy, even if it is stale,
            // and only falls back to the network when nothing is stored.
            if (!isOnline()) {

                // Offline: fall back to the cached copy of the page
                webView.getSettings()
                        .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.loadUrl(url);

            } else if (isOnline()) {
                webView.loadUrl(url);

            } else {

                FrameLayout linearNoInternet = (FrameLayout) view.findViewById(R.id.linearNoInternet);
                linearNoInternet.setVisibility(View.VISIBLE);
            }


        return view;
    }



}
