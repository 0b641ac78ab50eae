package com.brabelor.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * 광고 ID와 팝업 목록이 준비되면 메인 스레드에서 팝업을 띄운다.
 */
class ReadySyncPopupAdIdHandler extends Handler {

	ReadySyncPopupAdIdHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		BrabelorSession.tryAdsyncPopup(BrabelorSession.mCtx);
	}
}
