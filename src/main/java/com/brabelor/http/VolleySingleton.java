package com.brabelor.http;

import android.content.Context;

import com.a.a.a.ab;
import com.a.a.a.m;
import com.a.a.r;
import com.a.a.u;

public class VolleySingleton {

	private static VolleySingleton mInstance = null;
	private u mRequestQueue;
	private m mImageLoader;
	private static Context mCtx;

	private VolleySingleton(Context context) {
		mCtx = context;
		mRequestQueue = getRequestQueue();

		mImageLoader = new m(mRequestQueue, new LruBitmapCache(LruBitmapCache.getCacheSize(mCtx)));
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public u getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = ab.a(mCtx.getApplicationContext());
		}
		return mRequestQueue;
	}

	public void addToRequestQueue(r req) {
		getRequestQueue().a(req);
	}

	public m getImageLoader() {
		return mImageLoader;
	}
}
