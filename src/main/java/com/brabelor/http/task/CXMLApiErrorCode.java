/*
 * Static table from six numeric API error codes to fixed Korean user messages. getErrorMsg returns
 * null for any code not registered in the static block.
 */
package com.brabelor.http.task;

import android.util.SparseArray;

public class CXMLApiErrorCode {

	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(8000, "네트워크에 연결되어 있지 않습니다.");
		MESSAGES.put(9995, "서버 연결 시간이 초과되었습니다.");
		MESSAGES.put(9996, "서버 응답 시간이 초과되었습니다.");
		MESSAGES.put(9997, "서버를 찾을 수 없습니다.");
		MESSAGES.put(9998, "서버 응답을 해석할 수 없습니다.");
		MESSAGES.put(9999, "알 수 없는 오류가 발생했습니다.");
	}

	public static String getErrorMsg(int code) {
		return MESSAGES.get(code);
	}
}
