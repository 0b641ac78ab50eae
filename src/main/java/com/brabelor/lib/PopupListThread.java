package com.brabelor.lib;

import android.text.TextUtils;

/*
 * 광고 ID와 팝업 광고 목록을 받고, 광고가 있으면 메인 스레드에서 팝업을 띄운다.
 */
class PopupListThread extends ReadyPopupThread {

	@Override
	public void run() {
		super.run();
		if (!TextUtils.isEmpty(BrabelorSession.ad_list))
			BrabelorSession.readyAdsyncPopup_adID_hd.sendEmptyMessage(0);
	}
}
