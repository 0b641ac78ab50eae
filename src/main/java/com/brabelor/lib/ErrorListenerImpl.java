/*
 * Volley error listener that discards every error without logging or callback.
 */
package com.brabelor.lib;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListenerImpl implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
