/*
 * Sends JSON requests through the shared Volley queue: a GET that may carry a JSON body, and a
 * POST whose parameters go out as a URL-encoded form while the reply is still parsed as a JSON
 * object. Each request carries the caller's tag, which the Volley queue can use to cancel it.
 */
package com.brabelor.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brabelor.lib.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

	private Context mContext;

	public HttpManager(Context context) {
		this.mContext = context;
	}

	public void requestHttpGet(String url, final JSONObject object, Response.Listener listener, Response.ErrorListener errorListener, String tag) {
		LogUtil.d("request url = " + url);
		if (object != null) {
			LogUtil.d("request json = " + object.toString());
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, object, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() {
				LogUtil.d("getHeaders()");
				Map<String, String> headers = new HashMap<String, String>();
				// The JSON content type is declared only when a body is actually sent.
				if (object != null) {
					headers.put("Content-Type", "application/json");
				}
				return headers;
			}
		};
		jsonRequest.setTag(tag);
		// 3000 ms timeout, no retries and a backoff multiplier of 1, so one slow reply goes
		// straight to the error listener.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1.0f));
		VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
	}

	public void requestHttpPost(String url, final Map params, Response.Listener listener, Response.ErrorListener errorListener, String tag) {
		LogUtil.d("request url = " + url);

		// The empty string body is replaced by getBody below; no retry policy is set here, so
		// Volley's default applies.
		JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, url, "", listener, errorListener) {

			@Override
			protected Map<String, String> getParams() {
				LogUtil.d("params = " + String.valueOf(params));
				return params;

			}

			// JsonRequest는 getParams()를 읽지 않으므로 폼 본문으로 직접 보낸다.
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				// Map keys and values must be Strings; for {a=1, b=x y} the body becomes
				// a=1&b=x%20y.
				Uri.Builder body = new Uri.Builder();
				for (Map.Entry<String, String> param : getParams().entrySet())
					body.appendQueryParameter(param.getKey(), param.getValue());
				return body.build().getEncodedQuery().getBytes();
			}
		};

		strRequest.setTag(tag);
		VolleySingleton.getInstance(mContext).addToRequestQueue(strRequest);
	}

}
