/*
 * Activity that shows one banner image with a close button, reading the image URL, landing URL,
 * open_no and ad_no from intent extras. onCreate removes the title bar and takes the shared Volley
 * ImageLoader before initLayout builds the views, because the image view loads through that
 * loader. Setting an image reports an open to BrabelorSession, a tap opens the landing URL and
 * reports a click, and onDestroy tells BrabelorSession the popup has closed.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brabelor.http.VolleySingleton;

public class BannerPopUp extends Activity {

	// Image loader
	private ImageLoader mImageLoader;
	
	
	/**
	 * adsync banner action
	 * @param url
	 */
	final void clickBanner(String url) {

		// 딥링크 처리
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse accepts any scheme, so deep links and web URLs both go to whichever app
		// handles ACTION_VIEW for them.
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no app able to open the URL the exception is only printed, and the popup stays
			// open.
			e.printStackTrace();
		}
		
	}
	
    
	/**
	 * initialize Popup layout
	 */
    private void initLayout() {
    	
    	// initialize view container
		RelativeLayout container = new RelativeLayout(BannerPopUp.this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
		container.setBackgroundColor(Color.parseColor("#ffffff"));
		
		// Progress circle
		ProgressBar pb = new ProgressBar(this);
		RelativeLayout.LayoutParams caps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		// For this rule any non-zero value turns centring on.
		caps.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		pb.setLayoutParams(caps);
    	
		// Banner data from the intent
		final String img_url = getIntent().getStringExtra("com.brabelor.img_url");
		final String landing_url = getIntent().getStringExtra("com.brabelor.landing_url");
		final String open_no = getIntent().getStringExtra("com.brabelor.open_no");
		final String ad_no = getIntent().getStringExtra("com.brabelor.ad_no");
		
		NetworkImageView imgBox = new NetworkImageView(this);
		imgBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// An open is reported only when an image URL exists; with none the image view stays empty
		// and no event is sent.
		if(!TextUtils.isEmpty(img_url)) {
			imgBox.setImageUrl(img_url, mImageLoader);
			BrabelorSession.openBanner(open_no, ad_no);
		}
		
		// Without a landing URL the image gets no click listener, so no click is ever reported.
		if(!TextUtils.isEmpty(landing_url)) {
			imgBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickBanner(landing_url);
					// The click is reported even when no app could open the URL, because
					// clickBanner catches that failure.
					BrabelorSession.clickBanner(open_no, ad_no);
				}
		
			});
		}
		
		ImageButton closeBtn = new ImageButton(this);
		// Resource id 0 removes the default button background, leaving only the close icon.
		closeBtn.setBackgroundResource(0);
		closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		RelativeLayout.LayoutParams btnParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		// A value of 0 keeps the centre rule off, so with only ALIGN_PARENT_RIGHT the button sits
		// at the top right.
		btnParms.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		btnParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		closeBtn.setLayoutParams(btnParms);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 뷰들을 Container에 추가
	    container.addView(pb);
	    // Views added later draw above earlier ones, so the close button, added last, stays on top
	    // of the image and can be tapped.
	    container.addView(imgBox);
	    container.addView(closeBtn);
		
		// 화면에 Container을 SET
	    setContentView(container);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before initLayout calls setContentView, since window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Has to be set before initLayout, which passes it to setImageUrl.
		mImageLoader =  VolleySingleton.getInstance(this).getImageLoader();
		
		// initialize Layout
		initLayout();
	}
	
	
	@Override
	protected void onDestroy() {
		// Runs whenever the activity is destroyed, whether it closed through the close button,
		// back, or finish().
		BrabelorSession.closeBannerPopup();
		super.onDestroy();
	}
	
}
