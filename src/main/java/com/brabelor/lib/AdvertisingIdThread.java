/*
 * Fetches the ID through AdvertisingIdClient, which refuses the main thread. ReadyPopupThread
 * calls run directly on its own worker thread.
 */
package com.brabelor.lib;

import android.content.Context;

import com.brabelor.http.util.RedLog;

/*
 * 광고 ID를 받아서 저장하고, 받았음을 표시한다.
 */
class AdvertisingIdThread extends Thread {
	final Context context;

	AdvertisingIdThread(Context ctx) {
		context = ctx;
	}

	@Override
	public void run() {
		try {
			BrabelorSession.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
			BrabelorSession.advertising_id = BrabelorSession.encodeAdvertisingId(BrabelorSession.adInfo.getId());
			BrabelorSession.saveAdvertisingId(BrabelorSession.advertising_id);
			// Set last, so it turns true only after the encoded ID was saved.
			BrabelorSession.setIsCheckADID(true);
		} catch (Exception e) {
			RedLog.e("AdvertisingIdThread>> " + e.toString());
		}
	}
}
