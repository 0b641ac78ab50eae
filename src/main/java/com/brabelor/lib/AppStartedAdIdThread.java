/*
 * Looks up the advertising ID off the main thread and hands it to appStarted_m_hd inside a Bundle.
 */
package com.brabelor.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.brabelor.http.util.RedLog;

/*
 * 광고 ID를 받아서 AppStartedHandler에 넘긴다.
 */
class AppStartedAdIdThread extends Thread {
	final Context context;

	AppStartedAdIdThread(Context ctx) {
		context = ctx;
	}

	@Override
	public void run() {
		Bundle data = new Bundle();
		try {
			data.putString("adver_id", AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId());
		} catch (Exception e) {
			RedLog.e("AppStartedAdIdThread>> " + e.toString());
		}

		// Sent even when the lookup failed. The empty Bundle then lacks adver_id, which the
		// receiver treats as nothing to save.
		Message msg = BrabelorSession.appStarted_m_hd.obtainMessage();
		msg.setData(data);
		BrabelorSession.appStarted_m_hd.sendMessage(msg);
	}
}
