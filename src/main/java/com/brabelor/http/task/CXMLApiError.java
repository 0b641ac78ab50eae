/*
 * A result object already marked as failed, carrying a numeric error code and its function; it
 * builds no request and parses nothing.
 */
package com.brabelor.http.task;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class CXMLApiError extends CXMLApiParams {

	public CXMLApiError(int code, String function) {

		mSucceed = false;
		mErrorCode = code;
		mErrorMsg = getErrorMsg();
		mFunction = function;
	}

	/**
	 * Uses the error table's text for the code when there is one, otherwise the code in brackets
	 * followed by the current mErrorMsg.
	 */
	public String getErrorMsg() {
		if (CXMLApiErrorCode.getErrorMsg(mErrorCode) != null)
			return CXMLApiErrorCode.getErrorMsg(mErrorCode);
		else
			return "[" + mErrorCode + "]" + mErrorMsg;
	}

	@Override
	public HttpUriRequest makeRequest() {
		return null;
	}

	@Override
	protected void parsor(HttpEntity entity) {
	}
}
