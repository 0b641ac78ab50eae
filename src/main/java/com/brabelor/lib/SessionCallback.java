/*
 * Receives async results, which SessionHandler delivers on the main thread.
 */
package com.brabelor.lib;

import android.content.Context;

public interface SessionCallback {
	void onResult(Context ctx, Object data);
}
