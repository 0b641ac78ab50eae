/*
 * Handles the banner API's JSON reply. With an img_url it resizes the banner from width and
 * height, loads the image, reports an open and makes the view clickable; without one it only logs
 * an error.
 */
package com.brabelor.lib;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Response;

import org.json.JSONObject;

class BannerResponseListener implements Response.Listener {
	final BannerView banner;
	
	BannerResponseListener(BannerView bannerView) {
		banner = bannerView;
	}
	
	public void onResponse(final JSONObject data) {
		final String open_no = data.optString("open_no");
		final String ad_no = data.optString("ad_no");
		
		// 이미지 URL이 넘어오지 않았을경우
		if(TextUtils.isEmpty(data.optString("img_url"))) {
			
			// 에러 출력
			Log.e("adsync", "Error : No add_img url found");
			
		} else {
			
			// Api 처리
			try {
				// optString gives "" for a missing key, so a missing or non-numeric size throws
				// here; the catch leaves the current height and the image is still loaded.
				int data_width = Integer.parseInt(data.optString("width"));
				int data_height = Integer.parseInt(data.optString("height"));
				banner.setBannerSize(false, data_width, data_height);

			} catch (Exception e) {
				e.printStackTrace();
			}
				
			banner.setBannerImage(data.optString("img_url"));
			
			BrabelorSession.openBanner(open_no, ad_no);
			
			banner.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// landing_url is read at tap time from the captured reply; an empty value
					// still launches an ACTION_VIEW intent.
					banner.clickBanner(data.optString("landing_url"));
					BrabelorSession.clickBanner(open_no, ad_no);
				}
			});
			
		}
	}

	@Override
	public void onResponse(Object data) {
		onResponse((JSONObject) data);
	}
}
