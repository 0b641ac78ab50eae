package com.brabelor.lib;

/*
 * 광고 ID와 팝업 광고 목록을 미리 받아 둔다.
 */
class ReadyPopupThread extends Thread {

	@Override
	public void run() {
		new AdvertisingIdThread(BrabelorSession.mCtx).run();
		BrabelorSession.ad_list = BrabelorSession.checkAdsyncPopup(BrabelorSession.mCtx);
	}
}
