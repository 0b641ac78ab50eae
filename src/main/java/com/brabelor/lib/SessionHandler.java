/*
 * Bound to the main looper, so a result posted from any thread reaches mCallback there as msg.obj.
 * With no callback set, the message is dropped.
 */
package com.brabelor.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * 비동기 결과를 메인 스레드에서 콜백에 전달한다.
 */
class SessionHandler extends Handler {

	SessionHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (BrabelorSession.mCallback != null)
			BrabelorSession.mCallback.onResult(BrabelorSession.mCtx, msg.obj);
	}
}
