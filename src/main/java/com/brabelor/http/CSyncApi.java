/*
 * Holds the server settings and the table that turns a short function name into a server script
 * path, and starts one XML request through an asynchronous task. A request object names its
 * function, and when it builds its request it looks the path up in the map below and joins it to
 * the production host and port kept here.
 */
package com.brabelor.http;

import android.content.Context;

import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;
import com.brabelor.http.task.CXMLApiTask.onXMLApiResultListener;

import java.util.HashMap;

public class CSyncApi {
	private static String hostName = "m.rewards.example";
	private static String hostNameDev = "dev.m.rewards.example";

	/**
	 * The scheme is part of the host string, so request building passes a null scheme and still
	 * gets a full http URL.
	 */
	public static String API_HOST = "http://" + hostName;
	public static String API_HOST_DEV = "http://" + hostNameDev;

	/**
	 * -1 means no port is written into the URL, so the scheme's default port is used.
	 */
	public static int API_PORT = -1;

	public static boolean isTest = false;

	/**
	 * Keys are the API_ constants below and values are paths that start with a slash; a name
	 * missing from the map gives a null path and a URL with no path at all.
	 */
	public static final HashMap API_MAP = new HashMap();

	public static final String API_APP_STARTED = "app_started";
	public static final String API_ACTION_COMPLETED = "action_completed";
	public static final String API_CHECK_PUBLISH_STATE = "check_publish_state";

	public static final String API_GET_POINT = "get_point";
	public static final String API_WITHDRAW_POINT = "withdraw_point";

	// 팝업/광고
	public static final String API_CHECK_POPUP_COUNT = "check_popup_count";
	public static final String API_CHECK_POPUP_AD = "check_popup_ad";

	// SDK
	public static final String API_CHECK_AD_STATUS = "check_ad_status";
	public static final String API_PUT_CPI = "ad_put_cpi";
	public static final String API_GET_LOCK_AD = "get_lock_ad";

	// 배너
	public static final String API_GET_CONTENT = "get_content";
	public static final String API_SET_OPEN = "set_open";
	public static final String API_SET_CLICK = "set_click";

	static {
		API_MAP.put(API_APP_STARTED, "/api_adv/app_started.php");
		API_MAP.put(API_ACTION_COMPLETED, "/api_adv/action_completed.php");
		API_MAP.put(API_CHECK_PUBLISH_STATE, "/partner/check_publish_state.php");
		API_MAP.put(API_GET_POINT, "/partner/get_point.php");
		API_MAP.put(API_WITHDRAW_POINT, "/partner/withdraw_point.php");

		// 팝업/광고
		API_MAP.put(API_CHECK_POPUP_COUNT, "/partner/check_popup_count.php");
		API_MAP.put(API_CHECK_POPUP_AD, "/partner/check_popup_ad.php");

		// SDK
		API_MAP.put(API_CHECK_AD_STATUS, "/api_sdk/ad_chk.php");
		API_MAP.put(API_PUT_CPI, "/api_sdk/ad_put_cpi.php");
		API_MAP.put(API_GET_LOCK_AD, "/partner/get_lock_ad.php");

		// 배너
		API_MAP.put(API_GET_CONTENT, "/api_sdk/banner/get_content.php");
		API_MAP.put(API_SET_OPEN, "/api_sdk/banner/set_open.php");
		API_MAP.put(API_SET_CLICK, "/api_sdk/banner/set_click.php");
	}

	/**
	 * A new task is made on every call because an AsyncTask can run only once; built without an
	 * Activity, it never shows the network alert dialog on failure, and the listener gets the
	 * result on the main thread.
	 */
	public static void send_get_xml_data(Context context, onXMLApiResultListener listener, CXMLApiParams params) {
		CXMLApiTask task = new CXMLApiTask(context);
		task.setOnNetResultListener(listener);
		task.execute(params);
	}

}
