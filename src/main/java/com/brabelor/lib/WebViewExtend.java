/*
 * WebViewClient for AdsyncDetail that shows the activity's shared progress dialog when a page
 * starts, dismisses it when the page finishes or fails, and loads every navigated URL in the same
 * WebView.
 */
package com.brabelor.lib;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewExtend extends WebViewClient {

	final AdsyncDetail activity;
	
	WebViewExtend(AdsyncDetail detail)
	{
		activity = detail;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) 
	{
		// Depends on onPageStarted having already set activity.progress.
		if(activity.progress.isShowing())
			activity.progress.dismiss();

		super.onPageFinished(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		if(activity.progress.isShowing())
			activity.progress.dismiss();

		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		if(view != null)
		{
			// A new dialog is created only when none exists or the previous one was dismissed, so
			// overlapping page starts never stack dialogs.
			if(activity.progress == null)
			{
				activity.progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
				
			} else if(!activity.progress.isShowing()) {
				
				activity.progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
			}
			super.onPageStarted(view, url, favicon);
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		
		// Every URL, whatever its scheme, loads in this WebView instead of another app; returning
		// true marks the navigation as handled here.
		view.loadUrl(url);
		return true;
	}
	
}
