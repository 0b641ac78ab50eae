/*
 * Volley image cache that keeps bitmaps in memory keyed by URL. It evicts least-recently-used
 * entries once their summed byte size passes the limit.
 */
package com.brabelor.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(int maxSize) {
		super(maxSize);
	}

	// 화면 3장 분량의 바이트.
	public static int getCacheSize(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// A 1080x1920 screen gives 1080*1920*4*3 = 24,883,200 bytes.
		return metrics.widthPixels * metrics.heightPixels * 4 * 3;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Returns a byte count, so the constructor's maxSize acts as a byte budget, matching
		// getCacheSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
