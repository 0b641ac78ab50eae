/*
 * Volley listener that turns a banner-popup JSON response into a BannerPopUp launch, passing the
 * image URL, landing URL, ad number and open number as extras.
 */
package com.brabelor.lib;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/*
 * 팝업 배너 응답: 이미지가 있으면 BannerPopUp을 연다.
 */
class BannerPopupListener implements Response.Listener {

	public void onResponse(JSONObject data) {
		// optString yields an empty string for a missing key, so an absent img_url and an empty
		// one both stop here.
		if (TextUtils.isEmpty(data.optString("img_url"))) {
			Log.e("adsync", "Error : No add_img url found");
			return;
		}

		Intent intent = new Intent(BrabelorSession.mCtx, BannerPopUp.class);
		intent.putExtra(BrabelorSession.ARG_IMG_URL, data.optString("img_url"));
		intent.putExtra(BrabelorSession.ARG_LINK_URL, data.optString("landing_url"));
		intent.putExtra(BrabelorSession.ARG_AD_NO, data.optString("ad_no"));
		intent.putExtra(BrabelorSession.ARG_OPEN_NO, data.optString("open_no"));
		BrabelorSession.mCtx.startActivity(intent);
	}

	@Override
	public void onResponse(Object data) {
		// The raw Listener delivers Object, so any response that is not a JSONObject throws
		// ClassCastException here.
		onResponse((JSONObject) data);
	}
}
