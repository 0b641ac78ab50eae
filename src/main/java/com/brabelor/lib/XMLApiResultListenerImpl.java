/*
 * Picks one result value per API function, each with its own failure value. When an ad-status
 * check returns 1 it opens AdsyncDetail. It then posts the value to m_hd as the message object.
 */
package com.brabelor.lib;

import android.content.Intent;

import com.brabelor.http.CSyncApi;
import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;

/*
 * 비동기 API 응답을 동기식 호출과 같은 값으로 바꿔서 콜백에 넘긴다.
 */
class XMLApiResultListenerImpl implements CXMLApiTask.onXMLApiResultListener {

	@Override
	public void onXMLApiResultEvent(CXMLApiParams params) {
		Object value;
		boolean succeed = params.isSuccess();

		if (params.isFunction(CSyncApi.API_GET_POINT) || params.isFunction(CSyncApi.API_WITHDRAW_POINT)) {
			value = succeed ? params.result_int("point") : -1;
		} else if (params.isFunction(CSyncApi.API_CHECK_POPUP_AD)) {
			value = succeed ? params.result_string("ad_list") : null;
		} else if (params.isFunction(CSyncApi.API_GET_LOCK_AD)) {
			value = succeed ? params.result_string("ad_info") : "";
		} else {
			value = succeed ? params.result_int("status") : -1;
		}

		// 광고 상세 보기: 보여줄 수 있는 광고면 상세 화면을 연다.
		if (params.isFunction(CSyncApi.API_CHECK_AD_STATUS) && value.equals(1)) {
			// Reached only for CHECK_AD_STATUS, where value is an Integer, so the equals check
			// never meets the popup branch's null. equals(1) requires the boxed status to be
			// exactly 1, which excludes the failure value -1.
			Intent intent = new Intent(BrabelorSession.mCtx, AdsyncDetail.class);
			intent.putExtra("com.brabelor.cust_id", BrabelorSession.cust_id);
			intent.putExtra("com.brabelor.market", BrabelorSession.market_id);
			intent.putExtra("com.brabelor.ad_no", BrabelorSession.strAdNo);
			BrabelorSession.mCtx.startActivity(intent);
		}

		BrabelorSession.m_hd.sendMessage(BrabelorSession.m_hd.obtainMessage(0, value));
	}
}
