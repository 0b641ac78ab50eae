/*
 * Full-screen activity that hosts a WebView showing a partner page whose URL is built from
 * manifest meta-data and intent extras. onCreate builds a white vertical layout around the
 * WebView, reads title_bar_color and partner_id from the application meta-data, configures the
 * WebView and loads the page. WebViewExtend shows and dismisses the shared progress dialog as
 * pages load, and the chrome client sends alert() messages that utils.isAppCommand accepts to
 * utils.doAlert. Back navigation walks WebView history, and onDestroy dismisses dialogs and
 * destroys the WebView.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brabelor.http.util.RedLog;

public class AdsyncDetail extends Activity {
	private LinearLayout mRootView;
	private WebView mWebView;
	utils utils;
	
	/**
	 * Package-visible so WebViewExtend can create, show and dismiss it; null until the first page
	 * starts loading.
	 */
	ProgressDialog progress = null;
	Dialog dialog = null;
	
	/**
	 * Only a prefix; onCreate appends the rest of the host and the path.
	 */
	private final String HOME_HOST = "http://partner.";

	@Override
	public void onBackPressed() {
		
		String url = mWebView.getUrl();
		// Leaves the activity when there is no URL, when the current URL contains cpn_detail.php,
		// or when no history remains; otherwise steps back one page.
		if(url == null || url.indexOf("cpn_detail.php") >= 0 || !mWebView.canGoBack()) {
			super.onBackPressed();
		} else {
			mWebView.goBack();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes a few steps later.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		LinearLayout.LayoutParams rootParams;
		
		// 메인화면
		rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView = new LinearLayout(this);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundColor(Color.WHITE);
		mRootView.setLayoutParams(rootParams);

		// 웹뷰
		mWebView = new WebView(this);
		mRootView.addView(mWebView);

		setContentView(mRootView);
		
		// Created after the WebView exists, because utils receives that WebView.
		utils = new utils(this, this.getPackageManager(), mWebView);
		
		// If meta-data cannot be read these keep their start values, so the URL then carries an
		// empty title_bar_color and the text "null" as partner_id.
		String title_bar_color = "";
		String partner_id = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			title_bar_color = bundle.getString("title_bar_color");
			partner_id = bundle.getString("partner_id");
		} catch (PackageManager.NameNotFoundException e) {
			RedLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			RedLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		
		String url = HOME_HOST + "ads.example/partner/api_main.php?partner_id="
				+ partner_id
				+ "&cust_id="
				+ Uri.encode(getIntent().getStringExtra("com.brabelor.cust_id"))
				+ "&market="+Uri.encode(getIntent().getStringExtra("com.brabelor.market"))+"&sdk_ver=" + BrabelorSession.SDK_VERSION + "&sdk_os=A&ad_no="+Uri.encode(getIntent().getStringExtra("com.brabelor.ad_no"))+"&title_bar_color=" + title_bar_color;
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", MODE_PRIVATE).getPath());
		
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebChromeClient reports 0 to 100, while Activity.setProgress takes 0 to 10000,
				// so 50 percent becomes 5000.
				AdsyncDetail.this.setProgress(progress * 100);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Messages that are not app commands get the default alert handling.
				if (!utils.isAppCommand(message))
					return super.onJsAlert(view, url, message, result);

				utils.doAlert();
				// Confirming resolves the JavaScript alert(); the page's script stays blocked
				// until the JsResult is resolved.
				result.confirm();
				return true;
			}
			
		});
		
		mWebView.setWebViewClient(new WebViewExtend(this));
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.loadUrl(url);
	}


	@Override
	protected void onDestroy() {
		
		// Open dialogs are dismissed before the activity's window goes away, since a dialog still
		// showing at that point leaks its window.
		if(progress != null)
		{
			progress.dismiss();
			progress = null;
		}

		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		if (mWebView != null) {
			// The WebView is detached from the layout before destroy() so no destroyed view stays
			// in the hierarchy.
			mRootView.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		
		super.onDestroy();
	}


}
