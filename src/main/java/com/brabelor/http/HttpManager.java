package com.brabelor.http;

import android.content.Context;

import com.a.a.a.v;
import com.a.a.f;
import com.a.a.w;
import com.a.a.x;
import com.brabelor.lib.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

	private Context mContext;

	public HttpManager(Context context) {
		this.mContext = context;
	}

	public void requestHttpGet(String url, final JSONObject object, x listener, w errorListener, String tag) {
		LogUtil.d("request url = " + url);
		if (object != null) {
			LogUtil.d("request json = " + object.toString());
		}

		// 0 = GET
		v jsonRequest = new v(0, url, object, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() {
				LogUtil.d("getHeaders()");
				Map<String, String> headers = new HashMap<String, String>();
				if (object != null) {
					headers.put("Content-Type", "application/json");
				}
				return headers;
			}
		};
		jsonRequest.setTag(tag);
		jsonRequest.setRetryPolicy(new f(3000, 0, 1.0f));
		VolleySingleton.getInstance(mContext).addToRequestQueue(jsonRequest);
	}

	public void requestHttpPost(String url, final Map params, x listener, w errorListener, String tag) {
		LogUtil.d("request url = " + url);

		// 1 = POST
		v strRequest = new v(1, url, "", listener, errorListener) {

			@Override
			protected Map<String, String> getParams() {
				LogUtil.d("params = " + String.valueOf(params));
				return params;

			}
		};

		strRequest.setTag(tag);
		VolleySingleton.getInstance(mContext).addToRequestQueue(strRequest);
	}

}
