/*
 * Shows a remote drug reference page inside a WebView, with a footer of icon buttons that either
 * swap the fragment in content_frame or log the user out. onCreateView stores the hosting activity
 * as context, wires the footer and the reload icon, and configures the WebView cache and settings.
 * It then loads url, switching to cached content when isOnline reports no connection. A
 * WebViewClient ties the progress overlay to page load events, keeps link clicks inside the
 * WebView and hides some page elements by script once each page finishes. The reload handler and
 * the WebViewClient callbacks reach myWebView, progressBar and layoutProgress through fields.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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

public class DrugsFragment extends Fragment {
    Context context;
    private TextView mDisclaimerFooterButtonIcon, mHomeFooterButtonIcon, mContactFooterButtonIcon, mLogoutFooterButtonIcon;
    private ImageView imgRefresh;
    /**
     * Loaded on first display and again on each reload tap; link clicks change only what the
     * WebView shows, not this field.
     */
    private String url = "https://reference.medscape.com/drugs/cardiovascular";

    /**
     * Initializes the footer for the page
     *
     * @param view The view to initialize the footer for.
     */
    private void inializeFooter(View view) {
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_home_icon);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_logout_icon);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_social_icon);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.btn_footer_contact_icon);
        // context must already hold the activity; onCreateView assigns it before calling this
        // method, otherwise this lookup throws a NullPointerException.
        Typeface font = FontManager.getTypeface(context.getApplicationContext(), FontManager.FONTAWESOME);
        mHomeFooterButtonIcon.setTypeface(font);
        mLogoutFooterButtonIcon.setTypeface(font);
        mDisclaimerFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The transaction is not added to the back stack, so Back does not return to this
                // page; the disclaimer and contact buttons below work the same way.
                MainFragment mainFragment = new MainFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, mainFragment);
                transaction.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored login through SplashActivity, starts sign-in with NEW_TASK and
                // CLEAR_TOP, then finishes the hosting activity so Back does not lead into it.
                SplashActivity splashActivity = new SplashActivity();
                splashActivity.setLogOut(context);
                Intent logoutIntent = new Intent(context, SignInActivity.class);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(logoutIntent);
                getActivity().finish();
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisclaimerFragment discFragment = new DisclaimerFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, discFragment);
                transaction.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactFragment contFragment = new ContactFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, contFragment);
                transaction.commit();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports connected; with no active
     * network getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Assigned in onCreateView; the reload listener and WebViewClient callbacks read these fields
     * rather than locals.
     */
    WebView myWebView;
    ProgressBar progressBar;
    LinearLayout layoutProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drugs, container, false);
        context = getActivity();
        inializeFooter(rootView);

        imgRefresh = (ImageView) rootView.findViewById(R.id.img_reload);
        context = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, the first pass puts an inline HTML message, with an image from the
                // app's files directory, into the WebView; when online it loads url directly.
                if (!isOnline()) {
                    String summary = "<html><body><center>Internet connectivity problem <br/><img src="+getActivity().getFilesDir()+ "/sorry_no_network.png /></center></body></html>";
                    myWebView.loadData(summary, "text/html", "UTF-8");
                } else {
                    myWebView.loadUrl(url);
                }

                // The second pass loads url again, and when offline it sets
                // LOAD_CACHE_ELSE_NETWORK so a previously cached copy can be used.
                if (!isOnline()) {
                    myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    myWebView.loadUrl(url);
                } else if (isOnline()) {
                    myWebView.loadUrl(url);
                } else {
                    String summary = "<html><body><center>Internet connectivity problem <br/><img src=" + getActivity().getFilesDir() + "/sorry_no_network.png /></center></body></html>";
                    myWebView.loadData(summary, "text/html", "UTF-8");

                }

            }

        });



        myWebView = (WebView) rootView.findViewById(R.id.webview_drugs);
        FrameLayout frameNoInternet = (FrameLayout) rootView.findViewById(R.id.frame_no_internet_drugs);
        // The no-internet frame is only made visible here; nothing in this fragment hides it again
        // when the connection returns.
        if (!isOnline()) {
            frameNoInternet.setVisibility(View.VISIBLE);
        }
        // The app cache holds up to 10 MB under the app's cache directory, which the offline loads
        // rely on through LOAD_CACHE_ELSE_NETWORK.
        myWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024); // 10MB
        myWebView.getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_DEFAULT is the online mode; it is replaced only when the initial or reload check
        // finds no connection.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        layoutProgress = (LinearLayout) rootView.findViewById(R.id.layout_progress);
        // Kept hidden until onPageFinished, so a partly loaded page is not shown beneath the
        // progress overlay.
        myWebView.setVisibility(View.GONE);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        myWebView.setWebViewClient(new WebViewClient() {
           @Override
            public void onPageFinished(WebView view, String url) {
                myWebView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                // After each page finishes, runs a script that sets display none on every element
                // matching #masthead or .gutterless.row-fluid.
                view.loadUrl("javascript:(function() { document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });})()");

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the overlay with an indeterminate spinner for each new page, including
                // pages opened by link clicks.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this same WebView and returns true so the system
                // does not hand it to another app.
                view.loadUrl(url);
                return true;
            }

        });

        // On first display, offline loads use LOAD_CACHE_ELSE_NETWORK so a cached copy of url is
        // shown if one exists; online loads keep the default cache mode set above.
        if (!isOnline()) {
            myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            myWebView.loadUrl(url);
        } else if (isOnline()) {
            myWebView.loadUrl(url);
        } else {
            FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.frame_no_internet_drugs);
            frame.setVisibility(View.VISIBLE);
        }
        return rootView;
    }
}
