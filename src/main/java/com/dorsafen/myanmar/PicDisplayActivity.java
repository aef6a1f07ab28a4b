/*
 * Shows one picture full screen with touch zoom. The picture is downloaded from the URL passed in
 * the launching intent's "url" extra.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PicDisplayActivity extends AppCompatActivity {

	private Context mContext;

	private ImageViewTouch mUserImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		
		setSupportActionBar(toolbar);
		// The toolbar is installed as the action bar and then removed from layout, so the zoomable
		// image gets the whole screen.
		toolbar.setVisibility(View.GONE);
		
		
		// The launching intent must carry extras containing a "url" string.
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		
		mUserImageView = (ImageViewTouch) findViewById(R.id.image);
		
		// The default picture is shown until the download replaces it.
		UrlImageViewHelper.setUrlDrawable(mUserImageView,url, R.drawable.ic_default_pic);
	}

}
