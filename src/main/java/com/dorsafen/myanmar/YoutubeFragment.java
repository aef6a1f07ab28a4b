/*
 * Shows a channel's playlist page inside a WebView, with a footer for switching fragments.
 * onCreateView inflates the layout, wires the footer, and configures WebView caching and
 * JavaScript. It then installs a client that shows a progress overlay while a page loads, reveals
 * the WebView when loading finishes, and injects script to hide page header elements. Links open
 * in the same WebView. The connectivity result from isOnline decides whether the page loads
 * preferring cache over network or with the default cache mode, and whether the no-internet layout
 * is shown.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentManager;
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

public class YoutubeFragment extends Fragment {

    private ImageView imgRefresh;
    WebView webView;
    Context context;
    private String playlistUrl = "";
    private TextView mHomeFooterButtonIcon;
    private TextView mLogoutFooterButtonIcon;
    private TextView mDisclaimerFooterButtonIcon;
    private TextView mContactFooterButtonIcon;
    ProgressBar progressBar;
    LinearLayout layoutProgress;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = layoutInflater.inflate(R.layout.youtube_fragment, container, false);


        // The context must be set before inializeFooter and isOnline run, because both read it.
        context=getActivity();
        inializeFooter(fragmentView);

        playlistUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/playlists?disable_polymer=1";
        imgRefresh=(ImageView)fragmentView.findViewById(R.id.imgYouTubeRefresh);
        context=getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        webView =(WebView)fragmentView.findViewById(R.id.youtubeWebview);
        // When offline, the no-internet layout is made visible, but the page is still requested
        // below.
        if(!isOnline()){
            FrameLayout noInternetLayout = (FrameLayout)fragmentView.findViewById(R.id.noInternetLayout);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        // Allows 1024*1024*10 = 10,485,760 bytes of app cache, stored under the application's
        // cache directory.
        webView.getSettings().setAppCacheMaxSize(1024*1024*10);
        webView.getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.youtubeProgressBar);
        layoutProgress=(LinearLayout)fragmentView.findViewById(R.id.layoutProgress);
        // The WebView stays hidden until onPageFinished, so only the progress overlay shows during
        // the first load.
        webView.setVisibility(View.GONE);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                // Runs after every finished page, including pages reached through links. It hides
                // each element with the masthead id or with both the gutterless and row-fluid
                // classes.
                view.loadUrl("javascript:(function() { " +
                        "document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });" +
                        "})()");

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay reappears whenever a page starts loading, including link navigations
                // inside the WebView, and onPageFinished hides it again.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep every link inside this WebView
                view.loadUrl(url);
                return true; // then it is not handled by default action
            }

        });

       // Only this branch leaves LOAD_DEFAULT for LOAD_CACHE_ELSE_NETWORK, so cached resources are
       // used even when expired and the network is tried only for resources missing from the
       // cache.
       if(!isOnline()){
           webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
           webView.loadUrl(playlistUrl);

            }else if(isOnline()){

           webView.loadUrl(playlistUrl);
       }else{
           FrameLayout noInternetLayout = (FrameLayout)fragmentView.findViewById(R.id.noInternetLayout);
           noInternetLayout.setVisibility(View.VISIBLE);
       }

      
        return fragmentView;
    }

    /**
     * Applies the icon font to the footer buttons and wires each one: home, disclaimer and contact
     * replace the fragment in content_frame; logout calls logout.
     */
    private void inializeFooter(View fragmentView) {

        // Each lookup expects the id inside youtube_fragment. A missing view gives null, and the
        // setTypeface calls below then throw.
        mHomeFooterButtonIcon = (TextView) fragmentView.findViewById(R.id.homeFooterIcon);
        mLogoutFooterButtonIcon = (TextView) fragmentView.findViewById(R.id.faLogoutFooterIcon);
        mDisclaimerFooterButtonIcon = (TextView) fragmentView.findViewById(R.id.disclaimerFooterIcon);
        mContactFooterButtonIcon = (TextView) fragmentView.findViewById(R.id.contactFooterIcon);
        // One typeface, loaded through FontManager with the application context, is shared by all
        // four footer icons.
        Typeface font = FontManager.getTypeface(context.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(font);
        mLogoutFooterButtonIcon.setTypeface(font);
        mDisclaimerFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);


        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MainFragment mainFragment = new MainFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The replace swaps out whatever fragment is in content_frame. The transaction is
                // never added to the back stack, so Back does not return to this fragment.
                fragmentTransaction.replace(R.id.content_frame, mainFragment);
                fragmentTransaction.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activity instance is created directly, only so that its logout can be called
                // with this fragment's context.
                HomeAcivity homeActivity = new HomeAcivity();
                homeActivity.logout(context);
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DisclaimerFragment discFragment = new DisclaimerFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, discFragment);
                fragmentTransaction.commit();

            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ContactFragment contactFragment = new ContactFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, contactFragment);
                fragmentTransaction.commit();

            }
        });
    }

    private boolean isOnline() {
        // A null result means there is no active network, which counts as offline. Otherwise the
        // active network must also report itself connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


}
