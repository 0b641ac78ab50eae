/*
 * Default ApiRequest success callback: it casts the Volley response to JSONObject and passes it to
 * an overload that does nothing.
 */
package com.brabelor.lib;

import com.android.volley.Response;

import org.json.JSONObject;

class ApiResponseListener implements Response.Listener {
	final ApiRequest request;
	
	ApiResponseListener(ApiRequest apiRequest) {
		request = apiRequest;
	}
	
	public void onResponse(JSONObject data) {
		
	}

	@Override
	public void onResponse(Object data) {
		onResponse((JSONObject) data);
	}
}
