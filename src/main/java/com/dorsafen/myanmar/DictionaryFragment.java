/*
 * Shows an external medical dictionary web page in a WebView, with footer icons that swap the
 * content frame to the home or contact fragment. onCreateView stores the host activity as the
 * context first, because the footer setup and the connectivity check both depend on it. It then
 * configures caching and JavaScript and hides the WebView until a page finishes loading. The
 * WebViewClient shows a progress overlay while a page loads, and after each load injects script
 * that hides parts of the page. When offline, a holder layout is shown and loading prefers the
 * cached copy.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DictionaryFragment extends Fragment {
    private TextView mContactFooterButtonIcon;
    private TextView mHomeFooterButtonIcon;
    private String url = "";
    private Context mContext;
    private ImageView imgRefresh;
    WebView webView;
    ProgressBar progressBar;
    LinearLayout layoutProgress;

    /**
     * Needs mContext to be set beforehand, since it fetches the icon font through it.
     */
    private void inializeFooter(View view){
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.homefooterButtonIcon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.contactfooterButtonIcon);

        // The footer text views render glyphs from this icon font, so both must use it to show
        // icons rather than plain characters.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps out this fragment without adding to the back stack, so Back does
                // not return to the dictionary.
                MainFragment contentFragment = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contentFragment);
                transaction.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactFragment contentFragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contentFragment);
                transaction.commit();

            }
        });

    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then yields null,
     * and also when a network exists but is not connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary, container, false);
        // Must run before inializeFooter, which reads mContext.
        mContext = getActivity();
        inializeFooter(view);

        url = "http://www.online-medical-dictionary.org/";
        imgRefresh = (ImageView) view.findViewById(R.id.btnRefresh);
        mContext = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button does nothing
            }
        });

        webView = (WebView) view.findViewById(R.id.webView);
        // Offline, the holder layout is made visible, and nothing later in this method hides it
        // again.
        if (!isOnline()){
            FrameLayout holder = (FrameLayout) view.findViewById(R.id.webviewLayout);
            holder.setVisibility(View.VISIBLE);
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes of application cache, stored under the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024); // 10MB
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath() );
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_DEFAULT follows the HTTP cache headers; the offline branch below replaces it with a
        // cache-first mode.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        progressBar = (ProgressBar) view.findViewById(R.id.pBar);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);

        // Stays hidden until onPageFinished, so the progress overlay shows instead of a
        // half-loaded page.
        webView.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                // Runs after each load so the targeted elements exist; it hides every element
                // matching the masthead id or the two-class selector.
                view.loadUrl("javascript:(function() { " +
                        "document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });" +
                        "})()");

                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }
        });

        // Offline, LOAD_CACHE_ELSE_NETWORK serves the cached copy of the page when one exists;
        // online, the default cache mode set above is kept.
        if (! isOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(url);
        }else if(isOnline()){
            webView.loadUrl(url);
        } else {
            FrameLayout holder = (FrameLayout) view.findViewById(R.id.webviewLayout);
            holder.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
