/*
 * Sends debug and error lines to Logcat under one shared tag.
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "AdSync";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
