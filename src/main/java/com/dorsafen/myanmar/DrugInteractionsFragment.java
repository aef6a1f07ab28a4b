/*
 * Shows a remote interaction-checker page in a WebView, with a footer of icon buttons for moving
 * to other screens. onCreateView sets context first, because both inializeFooter and isOnline
 * depend on it. It then wires the footer, configures the WebView, installs a client and starts the
 * load. The client switches between the shared progress layout and the page. After each load it
 * injects a script that hides parts of the page layout. The footer handlers replace the
 * content_frame container with another fragment, or log out and start the sign-in screen.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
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

public class DrugInteractionsFragment extends Fragment {
    WebView webView;
    private ImageView imgRefresh;
    private TextView mHomeFooterButtonIcon;
    /**
     * Set from getActivity before isOnline and inializeFooter run; both dereference it, so it must
     * not be null.
     */
    Context context;
    private TextView mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    ProgressBar progressBar;
    LinearLayout layoutProgress;

    /**
     * Returns false when there is no active network (null info) or when the network is not
     * connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * The page loaded into the WebView; links followed from it stay in the same view.
     */
    private String url = "https://reference.medscape.com/drug-interactionchecker";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);

        context = getActivity();

        // Must come after context is assigned, because the footer loads its typeface through the
        // application context.
        inializeFooter(view);

        imgRefresh = (ImageView) view.findViewById(R.id.Img_refresh);
        context = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        webView = (WebView) view.findViewById(R.id.webViewNew);

        if (!isOnline()) {

            FrameLayout linearNoInternet = (FrameLayout) view.findViewById(R.id.linearNoInternet);
            linearNoInternet.setVisibility(View.VISIBLE);

        }


        // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MB ceiling for the app cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);

        // Hidden until onPageFinished, so the progress layout is shown in place of an unfinished
        // page.
        webView.setVisibility(View.GONE);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);


        settings.setDisplayZoomControls(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String   url) {
                view.loadUrl(url);
                return true;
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

                view.loadUrl("javascript:(function() { document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });})()");

                super.onPageFinished(view, url);

            }
        });

        // Offline case: LOAD_CACHE_ELSE_NETWORK shows any cached copy, stale or not, and uses the
        // network only when nothing is stored.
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

    /**
     * Finds the four footer TextViews and applies one icon typeface from FontManager so their text
     * draws as icons. It then gives each one a click handler. All four views must exist in the
     * inflated layout, or the setTypeface calls throw.
     */
    private void inializeFooter(View view) {
        mHomeFooterButtonIcon = (TextView) view.findViewById(R.id.fab_home);
        mLogoutFooterButtonIcon = (TextView) view.findViewById(R.id.fab_logout);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.fav_disclaimer);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.fav_contact);

        Typeface fontAwesome = FontManager.getTypeface(context.getApplicationContext(),
                "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(fontAwesome);

        mLogoutFooterButtonIcon.setTypeface(fontAwesome);
        mDisclaimerFooterButtonIcon.setTypeface(fontAwesome);
        mContactFooterButtonIcon.setTypeface(fontAwesome);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the current screen with a new MainFragment; the transaction is not
                // added to the back stack, so Back does not return to this page.
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                MainFragment mainFragment = new MainFragment();

                mFragmentTransaction.replace(R.id.content_frame, mainFragment);

                mFragmentTransaction.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through setLogOut on a fresh SplashActivity instance. It then starts
                // SignInActivity with NEW_TASK and CLEAR_TOP and finishes the current activity, so
                // that activity is removed from the stack.
                new SplashActivity().setLogOut(context);
                Intent intent = new Intent(context, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the disclaimer screen without a back-stack entry.
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                DisclaimerFragment disclaimerFragment = new DisclaimerFragment();

                mFragmentTransaction.replace(R.id.content_frame, disclaimerFragment);

                mFragmentTransaction.commit();

            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the contact screen without a back-stack entry.
                android.app.FragmentManager mFragmentManager = getFragmentManager();
                android.app.FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                ContactFragment contactFragment = new ContactFragment();

                mFragmentTransaction.replace(R.id.content_frame, contactFragment);

                mFragmentTransaction.commit();

            }
        });
    }

}
