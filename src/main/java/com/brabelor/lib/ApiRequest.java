/*
 * Builds API URLs from a host and a path looked up by tag in CSyncApi.API_MAP, then hands them to
 * HttpManager as GET or POST requests tagged with that tag. Listeners passed by the caller are
 * used when not null; otherwise the instance's default listeners receive the result, and both of
 * those ignore it.
 */
package com.brabelor.lib;

import android.content.Context;

import com.android.volley.Response;
import com.brabelor.http.CSyncApi;
import com.brabelor.http.HttpManager;

import java.util.Map;

public class ApiRequest {
	private Context mContext;
	private String mTag;
	private String mHost;
	private HttpManager mHttpManager;
	
	private Response.Listener mListener = new ApiResponseListener(this);
	private Response.ErrorListener mErrorListener = new ApiErrorListener(this);
	
	public ApiRequest(Context context) {
		mContext = context;
		mHost = CSyncApi.API_HOST;
		mHttpManager = new HttpManager(mContext);
	}
	
	public void requestApiGet(final String tag, final String query, Response.Listener listener, Response.ErrorListener errListener) {
		// The query is appended verbatim after the mapped path, so the caller supplies any leading
		// "?" and encoding.
		String url = mHost + CSyncApi.API_MAP.get(tag) + query;
		mTag = tag;
		mHttpManager.requestHttpGet(url, null, 
				null == listener ? mListener: listener, 
				null == errListener ? mErrorListener : errListener, 
				mTag);
	}
	
	public void requestApiGetDev(final String tag, final String query, Response.Listener listener, Response.ErrorListener errListener) {
		// Overwrites mHost on the instance, so this call and every later GET or POST from the same
		// ApiRequest use the dev host.
		mHost = CSyncApi.API_HOST_DEV;
		requestApiGet(tag, query, listener, errListener);
	}
	
	public void requestApiPost(final String tag, Map data, Response.Listener listener, Response.ErrorListener errListener) {
		// Unlike GET, no query is appended; the data map goes to HttpManager as the request
		// payload.
		String url = mHost + CSyncApi.API_MAP.get(tag);
		mTag = tag;
		mHttpManager.requestHttpPost(url, data,  
				null == listener ? mListener: listener, 
				null == errListener ? mErrorListener : errListener, 
				mTag);
	}
}
