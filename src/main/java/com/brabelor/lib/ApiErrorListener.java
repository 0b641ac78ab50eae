/*
 * Default Volley error callback for ApiRequest; it keeps the request but ignores every error.
 */
package com.brabelor.lib;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ApiErrorListener implements Response.ErrorListener {
	final ApiRequest request;
	
	ApiErrorListener(ApiRequest apiRequest) {
		request = apiRequest;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}
