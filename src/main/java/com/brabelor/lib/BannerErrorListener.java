/*
 * Volley error callback for BannerView requests; it holds the view but ignores every error.
 */
package com.brabelor.lib;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BannerErrorListener implements Response.ErrorListener {
	final BannerView banner;
	
	BannerErrorListener(BannerView bannerView) {
		banner = bannerView;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}
