/*
 * Shows a fixed web page inside a WebView, with a footer of icon buttons that switch to other
 * screens or sign the user out. onCreateView inflates the layout, wires the footer through
 * inializeFooter, sets caching and JavaScript on the WebView, attaches PageLoadClient and starts
 * the load. The WebView stays hidden until PageLoadClient's onPageFinished makes it visible and
 * hides the progress area. The inner listener classes each keep a reference to the fragment and
 * use its context and fragment manager, so context must be set before the footer is wired. When
 * isOnline reports no network, an offline layout is shown and the cache mode lets the page come
 * from cache.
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

public class AHAFragment extends Fragment {
    /**
     * Set from getActivity() in onCreateView; isOnline, the footer font lookup and the logout
     * listener all read it, so they depend on it being set first.
     */
    Context context;
    private ImageView imgRefresh;
    LinearLayout layoutProgress;
    private TextView mContactFooterButtonIcon;
    private TextView mDisclaimerFooterButtonIcon;
    private TextView mHomeFooterButtonIcon;
    private TextView mLogoutFooterButtonIcon;
    ProgressBar progressBar;
    /**
     * Starts empty and is replaced in onCreateView before either loadUrl call, so the loads below
     * use the fixed site address.
     */
    private String homeUrl = "";
    WebView webView;

    // The refresh button currently has no action.
    class RefreshClickListener implements View.OnClickListener {
        RefreshClickListener() {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Drives the loading UI: onPageStarted shows the spinner and onPageFinished reveals the page.
     * It reads the owner's views, so it is attached only after progressBar and layoutProgress have
     * been looked up.
     */
    class PageLoadClient extends WebViewClient {
        private AHAFragment owner;

        PageLoadClient() {
            this.owner = AHAFragment.this;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page is shown and the spinner hidden once loading ends.
            this.owner.webView.setVisibility(View.VISIBLE);
            this.owner.layoutProgress.setVisibility(View.GONE);
            // Turning indeterminate off stops the spinner animation that onPageStarted switched
            // on.
            this.owner.progressBar.setIndeterminate(false);
            // Hide the page's header elements
            view.loadUrl("javascript:(function() { document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });})()");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Fires for the first load and again for each link followed through
            // shouldOverrideUrlLoading, so the progress area reappears on every navigation.
            this.owner.layoutProgress.setVisibility(View.VISIBLE);
            this.owner.progressBar.setIndeterminate(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same WebView and returning true keeps navigation inside the
            // app instead of handing the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }

    class HomeClickListener implements View.OnClickListener {
        private AHAFragment owner;

        HomeClickListener(AHAFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public void onClick(View view) {
            Fragment newFragment = new MainFragment();
            FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
            // Replacing the fragment in R.id.content_frame swaps out this fragment rather than
            // stacking a new one on it; no back-stack entry is added.
            transaction.replace(R.id.content_frame, newFragment);
            // commit schedules the swap, and it runs on the main thread after this click handler
            // returns.
            transaction.commit();
        }
    }

    class LogoutClickListener implements View.OnClickListener {
        private AHAFragment owner;

        LogoutClickListener(AHAFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public void onClick(View view) {
            // A SplashActivity object is created here just to call setLogOut with this fragment's
            // context; the object is not launched as an activity.
            new SplashActivity().setLogOut(this.owner.context);
            Intent intent = new Intent(this.owner.context, SignInActivity.class);
            // The sign-in screen starts at the top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK lets the intent start from a context that may not be an activity, and
            // CLEAR_TOP removes activities above an existing sign-in instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.startActivity(intent);
            // Finishing the host activity after starting sign-in takes this screen off the stack,
            // so Back does not return to it.
            this.owner.getActivity().finish();
        }
    }

    /**
     * Same replace-without-back-stack pattern as HomeClickListener, but it opens
     * DisclaimerFragment.
     */
    class DisclaimerClickListener implements View.OnClickListener {
        private AHAFragment owner;

        DisclaimerClickListener(AHAFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public void onClick(View view) {
            Fragment newFragment = new DisclaimerFragment();
            FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            transaction.commit();
        }
    }

    /**
     * Same pattern again, opening ContactFragment in the content frame.
     */
    class ContactClickListener implements View.OnClickListener {
        private AHAFragment owner;

        ContactClickListener(AHAFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public void onClick(View view) {
            Fragment newFragment = new ContactFragment();
            FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.frag_detail, container, false);
        this.context = getActivity();
        // Must come after the context assignment above, since the footer font lookup reads
        // context.
        inializeFooter(layout);
        this.homeUrl = "https://aha-professional-heart-daily.herokuapp.com";
        this.imgRefresh = (ImageView) layout.findViewById(R.id.imgRefresh);
        this.context = getActivity();
        this.imgRefresh.setOnClickListener(new RefreshClickListener());
        this.webView = (WebView) layout.findViewById(R.id.webView);
        // The offline layout is shown when there is no network, while the page still loads from
        // cache.
        if (!isOnline()) {
            ((FrameLayout) layout.findViewById(R.id.myLayout)).setVisibility(View.VISIBLE);
        }
        // 10485760 bytes is 10 × 1024 × 1024, a 10 MB limit for the application cache, which is
        // stored under the app's cache directory.
        this.webView.getSettings().setAppCacheMaxSize(10485760);
        this.webView.getSettings().setAppCachePath(this.context.getApplicationContext().getCacheDir().getAbsolutePath());
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        // JavaScript must be on for the header-hiding script that onPageFinished injects.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The offline branch below switches this to LOAD_CACHE_ELSE_NETWORK.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        this.layoutProgress = (LinearLayout) layout.findViewById(R.id.layoutprogress);
        // Hidden so a half-loaded page is not shown; layoutProgress covers the screen until
        // onPageFinished swaps them.
        this.webView.setVisibility(View.GONE);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(true);
        this.webView.setWebViewClient(new PageLoadClient());
        if (!isOnline()) {
            // Offline: prefer cached content
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            this.webView.loadUrl(this.homeUrl);
        } else if (isOnline()) {
            this.webView.loadUrl(this.homeUrl);
        } else {
            ((FrameLayout) layout.findViewById(R.id.myLayout)).setVisibility(View.VISIBLE);
        }
        return layout;
    }

    /**
     * Looks up the four footer TextViews, gives them all one Typeface obtained from FontManager,
     * and gives each a listener holding this fragment.
     */
    private void inializeFooter(View layout) {
        this.mHomeFooterButtonIcon = (TextView) layout.findViewById(R.id.footer_home_button_icon);
        this.mLogoutFooterButtonIcon = (TextView) layout.findViewById(R.id.frag_detail_logout);
        this.mDisclaimerFooterButtonIcon = (TextView) layout.findViewById(R.id.disclaimer_footer_button_icon);
        this.mContactFooterButtonIcon = (TextView) layout.findViewById(R.id.contact_us_footer_button_icon);
        Typeface iconFont = FontManager.getTypeface(this.context.getApplicationContext(), "fontawesome-webfont.ttf");
        this.mHomeFooterButtonIcon.setTypeface(iconFont);
        this.mLogoutFooterButtonIcon.setTypeface(iconFont);
        this.mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        this.mContactFooterButtonIcon.setTypeface(iconFont);
        this.mHomeFooterButtonIcon.setOnClickListener(new HomeClickListener(this));
        this.mLogoutFooterButtonIcon.setOnClickListener(new LogoutClickListener(this));
        this.mDisclaimerFooterButtonIcon.setOnClickListener(new DisclaimerClickListener(this));
        this.mContactFooterButtonIcon.setOnClickListener(new ContactClickListener(this));
    }

    /**
     * Null active network info means there is no network at all; a network that exists but is not
     * connected also counts as offline.
     */
    private boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
