/*
 * Main-looper handler that encodes and saves an advertising ID posted by AppStartedAdIdThread,
 * ignoring messages whose adver_id is absent.
 */
package com.brabelor.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AppStartedHandler extends Handler {

	AppStartedHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		String adverId = msg.getData().getString("adver_id");
		if (adverId == null)
			return;

		BrabelorSession.advertising_id = BrabelorSession.encodeAdvertisingId(adverId);
		BrabelorSession.saveAdvertisingId(BrabelorSession.advertising_id);
	}
}
