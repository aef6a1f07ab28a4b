/*
 * Shows the journal website in a WebView with a footer of four icons: home, logout, disclaimer and
 * contact. onCreateView sets the context, wires the footer and turns on JavaScript and an app
 * cache in the app's cache directory. With no connection it shows an offline layout and loads in
 * cache-first mode. The WebViewClient shows a progress layout while a page loads. When a page
 * finishes it reveals the view and runs a script that hides parts of the page. It also keeps every
 * link inside the view.
 */
package com.dorsafen.myanmar;

import android.app.Fragment;
import android.app.FragmentManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OnlineJournalFragment extends Fragment {
	Context con;
	private TextView mHomeFooterButtonIcon;
	private TextView mContactFooterButtonIcon;
	private TextView mLogoutFooterButtonIcon;
	private TextView mDisclaimerFooterButtonIcon;
	private ImageView imgRefresh;
	LinearLayout layoutProgress;
	/**
	 * Empty until onCreateView sets it, so it is valid only after the view is created.
	 */
	private String homeUrl;
	WebView web; 
	ProgressBar progressBar;
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public OnlineJournalFragment()
	{
		 homeUrl="";
		
	}
	
	/**
	 * con must be set before this runs, because the icon font is loaded from its application
	 * context. Home, disclaimer and contact replace the content frame without adding to the back
	 * stack.
	 */
	private void inializeFooter(View v)
	{
		mHomeFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewHomeFooterButtonIcon);
		mLogoutFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewLogoutFooterButtonIcon);
		mDisclaimerFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewDisclaimerFooterButtonIcon);
		mContactFooterButtonIcon=(TextView)v.findViewById(R.id.txtViewContactFooterButtonIcon);
		
		Typeface topTypeFace=FontManager.getTypeface(con.getApplicationContext(),"fontawesome-webfont.ttf");
			
		mHomeFooterButtonIcon.setTypeface(topTypeFace);
		mLogoutFooterButtonIcon.setTypeface(topTypeFace);
		mDisclaimerFooterButtonIcon.setTypeface(topTypeFace);
		mContactFooterButtonIcon.setTypeface(topTypeFace);
		
		mHomeFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Fragment fragment=new MainFragment();

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.commit();
					
			}
		});
		
		mLogoutFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SplashActivity().setLogOut(con);
				Intent i=new Intent(con,SignInActivity.class);
				// CLEAR_TOP removes any activities above an existing SignInActivity in the task.
				// finish then closes the host activity, so Back does not return to this screen.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_NEW_TASK); 
				
				startActivity(i);
				getActivity().finish();
			}
		});
		mDisclaimerFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Fragment fragment=new DisclaimerFragment();

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.commit();
				
			}
		});
		mContactFooterButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Fragment fragment=new ContactFragment();

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, fragment);
					fragmentTransaction.commit();
				
			}
		});
	}
	 /**
	  * Returns true only when there is an active network and it reports itself connected. With no
	  * active network, getActiveNetworkInfo gives null and the result is false.
	  */
	 private boolean isOnline() 
	 {
	        ConnectivityManager cm =
	            (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected()) 
	        {
	            return true;
	        }
	        return false;
	    }
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
			View rootView = null;
			rootView = inflater.inflate(R.layout.activity_online_journal, container, false);
			
			// Must come before inializeFooter, which reads con.
			con = getActivity();
			inializeFooter(rootView);
			
			homeUrl ="http://journal.example/";
			
			
			imgRefresh = (ImageView)rootView.findViewById(R.id.imgRefreshJounral);
			
			imgRefresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			con = getActivity();
			web=(WebView) rootView.findViewById(R.id.WebView1);
			
			
			// The offline layout is shown, but a cached load is still attempted below.
			if(!isOnline())
			{
				FrameLayout layout=(FrameLayout)rootView.findViewById(R.id.offlineLayout);
				layout.setVisibility(View.VISIBLE);
			}
		
			// 10 * 1024 * 1024 = 10485760 bytes.
			web.getSettings().setAppCacheMaxSize(10*1024*1024); // 10MB
		    web.getSettings().setAppCachePath(con.getApplicationContext().getCacheDir().getAbsolutePath());
		    web.getSettings().setAllowFileAccess(true);
		    web.getSettings().setAppCacheEnabled(true);
		    web.getSettings().setJavaScriptEnabled(true);
		    web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		    progressBar =(ProgressBar)rootView.findViewById(R.id.progressBar1);
		    layoutProgress=(LinearLayout)rootView.findViewById(R.id.layoutProgress);
		    
			// Kept hidden until the first page finishes, when onPageFinished makes it visible.
			web.setVisibility(View.GONE);
			final WebSettings webSettings = web.getSettings();
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setLoadsImagesAutomatically(true);
		    webSettings.setDisplayZoomControls(true);
		    
		    
		    web.setWebViewClient(new WebViewClient() {
		    	  @Override
		    	  public  void onPageFinished(WebView view, String url)
		    	  {
		    		  web.setVisibility(View.VISIBLE);
		    		  layoutProgress.setVisibility(View.GONE);
		    		  // Runs after every finished page, so the progress layout is hidden again
		    		  // after each link as well.
		    		  progressBar.setIndeterminate(false);
		    		  // This runs after every finished page, including links followed inside the
		    		  // view. It hides the element with id "masthead" and the "gutterless row-fluid" ones.
		    		  view.loadUrl("javascript:(function() { " +
		    		            "document.querySelectorAll('#masthead, .gutterless.row-fluid').forEach(function(e) { e.style.display='none'; });" +
		    		            "})()");
		    		    
		    	    super.onPageFinished(view, url);
		    	  }
		    	  
		    	  @Override 
		    	  public void  onPageStarted(WebView view, String url, Bitmap favicon)
		    	  {
		    		  // Shown at the start of every page load and hidden again in onPageFinished.
		    		  layoutProgress.setVisibility(View.VISIBLE);
		    		    progressBar.setIndeterminate(true);
		    		  super.onPageStarted(view, url, favicon);
		    	  }
		    	 
		    	  @Override
		    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	        // Every URL, including other sites, is loaded in this view. Returning true
		    	        // stops the default handling, so no outside browser is opened.
		    	        view.loadUrl(url);

		    	        return true;
		    	    }
		    	});
		     if(!isOnline())
		     {
		    	 // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired, and goes to
		    	 // the network only when nothing is cached.
		    	 web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		    	
		    	 web.loadUrl(homeUrl);
		    	
		    	 
		     }
		     else if(isOnline())
			    {
		    	 web.loadUrl(homeUrl);
			    }
			else
			{
				// Reached only if the two isOnline checks above give different answers.
				FrameLayout layout=(FrameLayout)rootView.findViewById(R.id.offlineLayout);
				layout.setVisibility(View.VISIBLE);
			}
		return rootView;
	}
}
