/*
 * Static entry points through which a host app talks to an ad and reward-point server. Most public
 * calls read partner_id from the app's manifest meta-data, gather and encrypt the phone number and
 * a device identifier, require Wi-Fi or mobile connectivity, then build a CXMLApiParams request
 * named by mFunction. Synchronous calls run that request on a DefaultHttpClient and return a
 * parsed status or point value, while asynchronous calls hand it to CSyncApi with one shared
 * listener and record the caller's callback in mCallback. All methods share static fields, so
 * setUserId and setMarket must run before calls that read them, and the most recent context and
 * callback replace earlier ones.
 */
package com.brabelor.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.brabelor.http.CSyncApi;
import com.brabelor.http.execption.ParsingException;
import com.brabelor.http.task.CXMLApiParams;
import com.brabelor.http.task.CXMLApiTask;
import com.brabelor.http.util.RedLog;
import com.brabelor.lockscreen.ServiceClass;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class BrabelorSession {
  /**
   * Public intent extra keys; ARG_AD_NO has the same text as the key tryAdsyncPopup writes for the
   * chosen ad number.
   */
  public static final String ARG_IMG_URL = "com.brabelor.img_url";
  public static final String ARG_LINK_URL = "com.brabelor.landing_url";
  public static final String ARG_AD_NO = "com.brabelor.ad_no";
  public static final String ARG_OPEN_NO = "com.brabelor.open_no";

  /**
   * Sent as the sdk_ver parameter by putCPI and getPoint.
   */
  public static final String SDK_VERSION = "3.8";
  /**
   * Context from the most recent caller; isOnlineToWifi, isOnlineToMobile, saveAdvertisingId,
   * tryAdsyncPopup and the banner requests read it instead of taking a parameter, so it must be
   * set before they run.
   */
  static Context mCtx = null;
  /**
   * Last result code; synchronous calls reset it before sending and then overwrite it with the
   * server's status field, or -1 when no successful reply was parsed.
   */
  static int status = 0;
  /**
   * Last point value; reset to 0 before a point request and set to -1 when a synchronous request
   * yields no successful reply.
   */
  private static int point = 0;
  /**
   * Integer form of the partner_id meta-data, read only by actionCompleted and appStarted; 0 means
   * the key is absent or holds a string, which sends them to the string lookup.
   */
  private static int partner_num = 0;
  /**
   * Pipe-separated ad numbers used by the popup flow; readyAdsyncPopup clears it, showAdsyncPopup
   * uses it when non-empty, and tryAdsyncPopup may shorten it in place.
   */
  static String ad_list = null;
  /**
   * The single callback slot for asynchronous results; each async call replaces it, so when
   * requests overlap only the last registered callback is held here.
   */
  static SessionCallback mCallback = null;
  /**
   * Reloaded from meta-data by most public calls; when the manifest has no meta-data bundle the
   * NullPointerException is caught and the value from an earlier call stays in place.
   */
  static String partner_id = null;
  /**
   * Encrypted device identifier; some methods also URL-encode it and others do not, so its stored
   * form depends on which method set it last.
   */
  private static String device_id = null;
  /**
   * Encrypted and URL-encoded line number; when no number is available the empty string is what
   * gets encrypted.
   */
  private static String phone_num = null;
  /**
   * Set by setMarket and sent as the market parameter and intent extra; null until setMarket is
   * called.
   */
  static String market_id = null;
  /**
   * Set by setUserId; many calls return early while it is null.
   */
  static String cust_id = null;
  /**
   * While true, showAdsyncPopup returns without doing anything; in this class it is written only
   * by setPopup.
   */
  private static boolean ispopup = false;
  /**
   * Ad number recorded by showAdsyncDetail just before its check_ad_status request is sent.
   */
  static String strAdNo = null;
  static AdvertisingIdClient.AdInfo adInfo = null;
  /**
   * Advertising id attached to requests; most calls add it only when non-null, and appStarted and
   * getAdsyncPopupList reload it from the AdverID preferences.
   */
  static String advertising_id = null;

  /**
   * Polled by busy-wait loops on the calling thread while another thread may set it; volatile
   * makes that write visible to the spinning loop.
   */
  private static volatile boolean CheckADID = false;

  static boolean getIsCheckADID() {
    return CheckADID;
  }

  static void setIsCheckADID(boolean checkADID) {
    CheckADID = checkADID;
  }

  static Handler appStarted_m_hd = new AppStartedHandler();

  static Handler readyAdsyncPopup_adID_hd = new ReadySyncPopupAdIdHandler();

  /**
   * Success listener shared by both showBannerPopup variants.
   */
  private static Response.Listener mBannerListenerPopup = new BannerPopupListener();

  /**
   * Error listener shared by the banner popup requests, openBanner and clickBanner.
   */
  private static Response.ErrorListener mErrorListener = new ErrorListenerImpl();

  /**
   * The one listener handed to every CSyncApi.send_get_xml_data call in this class, whatever the
   * request's function.
   */
  private final static CXMLApiTask.onXMLApiResultListener listener = new XMLApiResultListenerImpl();

  static Handler m_hd = new SessionHandler();

  /*
   * 디버그 로그 설정.
   */
  public final static void setDebug(boolean dbug) {
    RedLog.setDebug(dbug);
  }

  /*
   * 퍙팡 구분자 설정.
   */
  public final static void setUserId(String id) {
    // Must be called before checkAdsyncPopup, getUserPoint, withdrawUserPoint, showAdsyncPopup,
    // getAdsyncPopupList and getAdsyncLockAd, which all return early while cust_id is null.
    cust_id = id;
  }

  /*
   * 마켓 구분자 설정.
   */
  public final static void setMarket(String market) {
    // Kept until the next call; requests and intents carry null for market until this has been
    // called.
    market_id = market;
  }

  /**
   * Starts a new AdvertisingIdThread and returns at once; callers that need the id then spin on
   * getIsCheckADID, and each call starts another thread.
   */
  static void advertisingId(Context act) {

    new AdvertisingIdThread(act).start();
  }

  /**
   * Starts an AppStartedAdIdThread and, like advertisingId, returns without waiting for it.
   */
  static void appStartedadvertisingId(Context act) {

    new AppStartedAdIdThread(act).start();
  }

  /*
   * 구글 광고 ID
   */
  static void saveAdvertisingId(String advertisingId) {

    // Reads mCtx, so some earlier call must have stored a context before this runs.
    SharedPreferences advertisingIdData = mCtx.getSharedPreferences("AdverID", Context.MODE_PRIVATE);

    SharedPreferences.Editor adverNo = advertisingIdData.edit();
    // clear drops every entry in the AdverID file before the new value is put, and commit writes
    // synchronously, so AdverNo is the file's only key once this returns.
    adverNo.clear();
    adverNo.remove("AdverNo");
    adverNo.putString("AdverNo", advertisingId);
    adverNo.commit();
  }

  /*
   * 광고 ID 암호화 후 URL 인코딩.
   */
  static String encodeAdvertisingId(String adverId) {
    // If encrypt throws, adverId is unchanged and the raw value is returned; if only URLEncoder
    // fails, the encrypted but unencoded value is returned, because adverId was reassigned before
    // encoding.
    String result;
    try {
      LogUtil.e("adver_id=[" + adverId + "]");
      adverId = AES_Util.encrypt(adverId, true);
      result = URLEncoder.encode(adverId, "UTF-8");
    } catch (Exception e) {
      result = adverId;
      e.printStackTrace();
    }
    return result;
  }

  /*
   * 설치 완료 알림.
   */
  public final static int actionCompleted(Context context) {
    RedLog.d("actionCompleted>> start ctx :" + context);
    // Returns 0 for a null context, a missing partner id, no network or an advertising-id timeout,
    // and -1 when the request itself fails, so 0 alone does not say which precondition stopped it.
    if (context == null) {
      RedLog.e("actionCompleted>> Context is null!!");
      return 0;
    }

    try {
      // Bundle.getInt returns 0 when the key is missing or holds a non-integer, which routes
      // control to the string lookup below.
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      // partner_num is static, so if this lookup throws, a nonzero value from an earlier call is
      // still used below.
      partner_num = bundle.getInt("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      RedLog.e("actionCompleted>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }

    // Example: meta-data partner_id stored as integer 1234 gives partner_num 1234 and partner_id
    // "1234"; stored as a string it gives partner_num 0 and the string is read directly.
    if (partner_num == 0) {
      try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        partner_id = bundle.getString("partner_id");

      } catch (PackageManager.NameNotFoundException e) {
        RedLog.e("actionCompleted>> Failed to load meta-data, NameNotFound: " + e.getMessage());
      } catch (NullPointerException e) {
        RedLog.e("actionCompleted>> Failed to load meta-data, NullPointer: " + e.getMessage());
      }
    } else {
      partner_id = String.valueOf(partner_num);
    }
    if (partner_id == null) {
      RedLog.e("actionCompleted>> partner_id is null!!");
      return 0;
    }
    RedLog.d("actionCompleted>> partner_id:" + partner_id);

    // getLine1Number and getDeviceId need the phone-state permission; a SecurityException from
    // them is not among the exceptions caught in this method.
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    // A missing or blank number becomes the empty string so that encryption always receives a
    // non-null input.
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    // If encrypt or encode throws, phone_num keeps the value it had reached at that step.
    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      // The default branch reads getDeviceId a second time and keeps that value; an absent SIM
      // discards the id so the MAC fallback below is used.
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {

      // Used when no device id was read or the SIM is absent; the Wi-Fi MAC address then becomes
      // the identifier.
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      // The one-argument encrypt is used for device_id here, while appStarted passes true; keep
      // each method's form when editing, since the server receives whatever each produces.
      device_id = AES_Util.encrypt(device_id);
      device_id = URLEncoder.encode(device_id, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reset before the checks below, so an early return leaves status at 0 rather than a previous
    // result.
    status = 0;

    // Must be stored before the connectivity test that follows, because isOnlineToWifi and
    // isOnlineToMobile read mCtx rather than the argument.
    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("actionCompleted>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return 0;
    }

    // 광고 ID 요청 전송 확인.
    if (getIsCheckADID() == false) {
      // The calling thread spins without sleeping until getIsCheckADID turns true or more than
      // 3000 ms pass; on timeout the method returns 0 without contacting the server, and once the
      // flag is true later calls skip the wait entirely.
      long pav_time = System.currentTimeMillis();
      advertisingId(mCtx);
      while (true) {
        if ((System.currentTimeMillis() - pav_time) > 3000) {
          RedLog.d("광고 id 받아 오기 실패!!");
          return 0;
        }
        if (getIsCheckADID() == true) {
          break;
        }
      }
    }

    // mFunction names the server function; the parameters set below are what makeRequestRes turns
    // into the request.
    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "action_completed";
    api.setParameter("app_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);

    // Unlike appStarted, this method does not reload advertising_id from preferences and sends
    // whatever the static holds, if anything.
    if (advertising_id != null) {
      api.setParameter("advertising_id", advertising_id);
    }

    CXMLApiParams newApi = null;
    try {

      RedLog.d("actionCompleted>> NetWork Start!!");
      // The built request's URI is copied into api.mUrl and logged before sending.
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("actionCompleted>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("actionCompleted>> network detail uri " + request.getURI().toASCIIString());
      // The request runs on the calling thread, so this method must not be called from the main
      // thread where the platform forbids network I/O there.
      DefaultHttpClient client = new DefaultHttpClient();
      // Expect: 100-continue is turned off, and both connect and read timeouts are 10000 ms, so a
      // slow server can hold the caller about 20 s beyond the up to 3 s advertising-id wait.
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("actionCompleted>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      // The reply is parsed into a fresh CXMLApiParams that carries the same mFunction before
      // parsorRes reads the entity.
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    // Example: a successful reply with status 1 returns 1, while a timeout leaves newApi null and
    // returns -1.
    if (newApi != null && newApi.mSucceed == true) {
      status = newApi.result_int("status");
    } else {
      status = -1;
    }

    return status;
  }

  /*
   * 앱 실행 알림.
   */
  public final static int appStarted(Context context) {

    // Same sequence as actionCompleted except that the partner id is read after the advertising-id
    // wait and advertising_id is reloaded from preferences before sending.
    if (context == null) {
      RedLog.e("appStarted>> Context is null!!");
      return 0;
    }

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      // Here device_id goes through the two-argument encrypt with true, unlike actionCompleted.
      device_id = AES_Util.encrypt(device_id, true);
      device_id = URLEncoder.encode(device_id, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    status = 0;

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("appStarted>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return 0;
    }

    // 광고 ID 요청 전송 확인.
    if (getIsCheckADID() == false) {
      long pav_time = System.currentTimeMillis();
      advertisingId(mCtx);
      while (true) {
        if ((System.currentTimeMillis() - pav_time) > 3000) {
          RedLog.d("광고 id 받아 오기 실패!!");
          return 0;
        }
        if (getIsCheckADID() == true) {
          break;
        }
      }
    }

    // Because this lookup comes after the wait, a missing partner id is only detected after up to
    // 3 s of spinning.
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_num = bundle.getInt("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("appStarted>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("appStarted>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }

    // The null check sits inside the string branch; the integer branch always yields a non-null
    // id.
    if (partner_num == 0) {
      try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        partner_id = bundle.getString("partner_id");

      } catch (PackageManager.NameNotFoundException e) {
        RedLog.e("appStarted>> Failed to load meta-data, NameNotFound: " + e.getMessage());
      } catch (NullPointerException e) {
        RedLog.e("appStarted>> Failed to load meta-data, NullPointer: " + e.getMessage());
      }
      if (partner_id == null) {
        return 0;
      }
    } else {
      partner_id = String.valueOf(partner_num);
    }

    LogUtil.e("partner_id=[" + partner_id + "]");

    // Reads the value saveAdvertisingId stores under AdverNo and replaces the static with it, or
    // with null when nothing was saved.
    SharedPreferences advertisingIdData = mCtx.getSharedPreferences("AdverID", Context.MODE_PRIVATE);

    advertising_id = advertisingIdData.getString("AdverNo", null);

    LogUtil.e("advertising_id=[" + advertising_id + "]");

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "app_started";
    api.setParameter("app_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);

    if (advertising_id != null) {
      api.setParameter("advertising_id", advertising_id);
    }

    CXMLApiParams newApi = null;
    try {

      RedLog.d("appStarted>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("appStarted>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("appStarted>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("appStarted>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());

    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    if (newApi != null && newApi.mSucceed == true) {
      status = newApi.result_int("status");
    } else {
      status = -1;
    }

    return status;
  }

  /*
   * 광고 상태 확인.
   */
  public final static int checkAdsyncApi(Context context, String ad_Id) {
    // Distinct codes: 10 for a null context, 13 for a missing partner id, -1 when offline or when
    // the request fails, otherwise the server's status field.
    if (context == null) {
      RedLog.e("checkAdsyncApi>> Context is null!!");
      return 10;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      // Only the string form of the partner id is read here, with no integer lookup.
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("checkAdsyncApi>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("checkAdsyncApi>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("checkAdsyncApi>> partner_id is null!!");
      return 13;
    }

    RedLog.d("checkAdsyncApi>> partner_id:" + partner_id);

    // Overwritten on every path that reaches the request; the static keeps 1 only when the offline
    // branch returns -1.
    status = 1;

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("checkAdsyncApi>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return -1;
    }

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "check_ad_status";
    api.setParameter("partner_id", partner_id);
    // ad_Id is passed to setParameter exactly as given, including null.
    api.setParameter("ad_no", ad_Id);

    CXMLApiParams newApi = null;
    try {

      RedLog.d("checkAdsyncApi>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("checkAdsyncApi>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("checkAdsyncApi>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("checkAdsyncApi>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    if (newApi != null && newApi.mSucceed == true) {
      status = newApi.result_int("status");
      // Besides the status, the server's msg field is logged.
      RedLog.d("checkAdsyncApi>> msg: " + newApi.result_string("msg"));
    } else {
      status = -1;
    }

    return status;
  }

  /*
   * 팝업 광고 목록 동기식 조회.
   */
  public final static String checkAdsyncPopup(Context context) {
    // Returns null on every failure; on success it returns the server's ad_list text but does not
    // store it in the ad_list static, so showAdsyncPopup does not see it.
    if (context == null) {
      RedLog.e("checkAdsyncPopup>> Context is null!!");
      return null;
    }

    // The user id set with setUserId is required and is sent as cust_id.
    if (cust_id == null) {
      RedLog.e("checkAdsyncPopup>> cust_id is null!!");
      return null;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("checkAdsyncPopup>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("checkAdsyncPopup>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("checkAdsyncPopup>> partner_id is null!!");
      return null;
    }

    RedLog.d("checkAdsyncPopup>> partner_id:" + partner_id);

    // No connectivity check is made and mCtx is left unchanged; an offline device surfaces as a
    // caught network exception and a null result.
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      // device_id is encrypted here but not URL-encoded, unlike actionCompleted.
      device_id = AES_Util.encrypt(device_id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "check_popup_ad";
    api.setParameter("partner_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);
    // advertising_id is the value already in the static, not reloaded from preferences.
    if (advertising_id != null) {
      api.setParameter("advertising_id", advertising_id);
    }
    api.setParameter("cust_id", cust_id);
    api.setParameter("market", market_id);
    // The literal A is sent as sdk_os by every request in this class that sets it.
    api.setParameter("sdk_os", "A");

    CXMLApiParams newApi = null;
    try {

      RedLog.d("checkAdsyncPopup>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("checkAdsyncPopup>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("checkAdsyncPopup>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("checkAdsyncPopup>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    String result = null;
    if (newApi != null && newApi.mSucceed == true) {
      result = newApi.result_string("ad_list");
      RedLog.d("checkAdsyncPopup>> ad_list:" + result);
    }

    return result;
  }

  /*
   * 게시 상태 조회.
   */
  public final static int checkPublishState(Context context) {
    // Returns 0 for a null context, a missing partner id or no network, -1 when the request fails,
    // otherwise the server's status.
    if (context == null) {
      RedLog.e("checkPublishState>> Context is null!!");
      return 0;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("checkPublishState>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("checkPublishState>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("checkPublishState>> partner_id is null!!");
      return 0;
    }

    RedLog.d("checkPublishState>> partner_id:" + partner_id);

    status = 0;

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("checkPublishState>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      // status was just reset to 0, so the offline branch returns 0.
      return status;
    }

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "check_publish_state";
    api.setParameter("partner_id", partner_id);

    CXMLApiParams newApi = null;
    try {

      RedLog.d("checkPublishState>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("checkPublishState>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("checkPublishState>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("checkPublishState>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    if (newApi != null && newApi.mSucceed == true) {
      status = newApi.result_int("status");
    } else {
      status = -1;
    }

    return status;
  }

  /*
   * 광고 리스트 보기.
   */
  public final static void showAdsyncList(Context act) {
    // With an empty title startFreePangPang sets CSyncApi.isTest to false.
    startFreePangPang(act, "", false);
  }

  /*
   * 광고 리스트 보기.
   */
  public final static void showAdsyncList(Context act, String title) {
    // Any non-empty title also turns CSyncApi.isTest on inside startFreePangPang, besides adding
    // the title extra.
    startFreePangPang(act, title, false);
  }

  /*
   * 광고 리스트 테스트보기.
   */
  public final static void showAdsyncListTest(Context act, String title) {
    // Same as showAdsyncList with a title, but the com.brabelor.test extra is true.
    startFreePangPang(act, title, true);
  }

  /*
   * 광고 리스트 보기.
   */
  private final static void startFreePangPang(Context act, String title, boolean test) {
    // A null context logs and returns without starting anything.
    if (act == null) {
      RedLog.e("showAdsyncList2>> Context is null!!");
      return;
    }

    mCtx = act;

    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("showAdsyncList2>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // Starts the advertising-id thread without waiting for it; the activity is launched right
    // away.
    advertisingId(mCtx);

    Intent intent = new Intent(act, AdsyncDetail.class);

    intent.putExtra("com.brabelor.cust_id", cust_id);

    // CSyncApi.isTest is a global flag that stays set for later requests; for example, a title of
    // "" sets it false, while "Offers" sets it true and adds the title extra.
    if (!TextUtils.isEmpty(title)) {
      intent.putExtra("com.brabelor.title", title);
      CSyncApi.isTest = true;
    } else {
      CSyncApi.isTest = false;
    }

    intent.putExtra("com.brabelor.market", market_id);
    // The test extra is independent of isTest and comes only from the caller's choice of
    // showAdsyncListTest.
    intent.putExtra("com.brabelor.test", test);

    act.startActivity(intent);
  }

  /*
   * 사용자 포인트 조회.
   */
  public final static int getUserPoint(Context context) {
    // Returns 0 for a missing context, user id or partner id, or when offline; -1 when the request
    // fails; otherwise the server's point field.
    if (context == null) {
      RedLog.e("getUserPoint>> Context is null!!");
      return 0;
    }

    if (cust_id == null) {
      RedLog.e("getUserPoint>> cust_id is null!!");
      return 0;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("getUserPoint>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("getUserPoint>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("getUserPoint>> partner_id is null!!");
      return 0;
    }

    RedLog.d("getUserPoint>> partner_id:" + partner_id);

    // Reset before the connectivity check, so the offline branch returns 0.
    point = 0;

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("getUserPoint>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return point;
    }

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "get_point";
    api.setParameter("partner_id", partner_id);
    api.setParameter("cust_id", cust_id);

    CXMLApiParams newApi = null;
    try {

      RedLog.d("getUserPoint>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("getUserPoint>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("getUserPoint>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("getUserPoint>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    if (newApi != null && newApi.mSucceed == true) {
      // Example: a successful reply whose point field is 500 returns 500.
      point = newApi.result_int("point");
    } else {
      point = -1;
    }

    return point;
  }

  /*
   * 사용자 포인트 비동기식 조회.
   */
  public final static void getUserPoint(Context context, SessionCallback cb) {
    // Every early exit returns silently without calling cb, so a caller waiting on the callback
    // never hears about these cases.
    if (context == null) {
      RedLog.e("getUserPoint>> Context is null!!");
      return;
    }

    if (cust_id == null) {
      RedLog.e("getUserPoint>> cust_id is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("getUserPoint>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("getUserPoint>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("getUserPoint>> partner_id is null!!");
      return;
    }

    RedLog.d("getUserPoint>> partner_id:" + partner_id);

    // The callback is checked only after the partner id lookup, and mCallback is replaced only
    // after the connectivity check, so an offline return leaves the previous callback registered.
    if (cb == null) {
      RedLog.e("getUserPoint>> callback is null!!");
      return;
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("getUserPoint>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    mCallback = cb;

    point = 0;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "get_point";
    api.setParameter("partner_id", partner_id);
    api.setParameter("cust_id", cust_id);

    // Returns at once; the reply goes to the shared listener.
    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /*
   * 사용자가 포인트 출금 신청시 그 내역 등록.
   */
  public final static int withdrawUserPoint(Context context, String depositor_and_bank) {
    // Same return convention as the synchronous getUserPoint: 0 for a failed precondition or
    // offline, -1 for a failed request, otherwise the server's point field.
    if (context == null) {
      RedLog.e("withdrawUserPoint>> Context is null!!");
      return 0;
    }

    if (cust_id == null) {
      RedLog.e("withdrawUserPoint>> cust_id is null!!");
      return 0;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("withdrawUserPoint>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("withdrawUserPoint>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("withdrawUserPoint>> partner_id is null!!");
      return 0;
    }

    RedLog.d("withdrawUserPoint>> partner_id:" + partner_id);

    point = 0;

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("withdrawUserPoint>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return point;
    }

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "withdraw_point";
    api.setParameter("partner_id", partner_id);
    api.setParameter("cust_id", cust_id);
    // The caller's depositor and bank text is sent unchanged as the description parameter.
    api.setParameter("description", depositor_and_bank);

    CXMLApiParams newApi = null;
    try {

      RedLog.d("withdrawUserPoint>> NetWork Start!!");
      HttpUriRequest request = api.makeRequestRes();
      RedLog.v("withdrawUserPoint>> network send " + api.getClass().getSimpleName());
      api.mUrl = request.getURI().toASCIIString();
      RedLog.v("withdrawUserPoint>> network detail uri " + request.getURI().toASCIIString());
      DefaultHttpClient client = new DefaultHttpClient();
      client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
      client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
      HttpResponse response = client.execute(request);
      RedLog.d("withdrawUserPoint>> network parsing start " + api.getClass().getSimpleName());
      HttpEntity entity = response.getEntity();
      newApi = new CXMLApiParams();
      newApi.mFunction = api.mFunction;
      newApi.parsorRes(entity);
      client.getConnectionManager().shutdown();
    } catch (ConnectTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (ParsingException e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      RedLog.e(e.toString());
    }

    if (newApi != null && newApi.mSucceed == true) {
      point = newApi.result_int("point");
    } else {
      point = -1;
    }

    return point;
  }

  /*
   * 사용자가 포인트 출금 신청시 그 내역 비동기식 등록.
   */
  public final static void withdrawUserPoint(Context context, String depositor_and_bank, SessionCallback cb) {
    // Asynchronous form of withdrawUserPoint; early exits return without calling cb.
    if (context == null) {
      RedLog.e("withdrawUserPoint>> Context is null!!");
      return;
    }

    if (cust_id == null) {
      RedLog.e("withdrawUserPoint>> cust_id is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("withdrawUserPoint>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("withdrawUserPoint>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("withdrawUserPoint>> partner_id is null!!");
      return;
    }

    if (cb == null) {
      RedLog.e("withdrawUserPoint>> callback is null!!");
      return;
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("withdrawUserPoint>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // The callback is stored only after all checks pass, just before the request is queued.
    mCallback = cb;

    point = 0;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "withdraw_point";
    api.setParameter("partner_id", partner_id);
    api.setParameter("cust_id", cust_id);
    api.setParameter("description", depositor_and_bank);

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /*
   * 팝업 표시 여부 설정.
   */
  public final static void setPopup(boolean popup) {
    // The only writer of ispopup in this class; showAdsyncPopup stays disabled until this is
    // called with false.
    ispopup = popup;
  }

  static public final void readyAdsyncPopup(Context ctx) {

    // Clearing ad_list first means a showAdsyncPopup call made while the thread is still running
    // sees no list and starts its own PopupListThread.
    mCtx = ctx;
    ad_list = null;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("readyAdsyncPopup>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // The list is fetched on a separate thread; this method returns immediately.
    ReadyPopupThread rpt = new ReadyPopupThread();
    rpt.start();

  }

  /**
   * Requires a context and a user id, and does nothing while ispopup is true.
   */
  public final static void showAdsyncPopup(Context ctx) {
    if (ctx == null) {
      RedLog.e("showAdsyncPopup>> Context is null!!");
      return;
    }

    if (cust_id == null) {
      RedLog.e("showAdsyncPopup>> cust_id is null!!");
      return;
    }

    if (ispopup == true) {
      RedLog.d("showAdsyncPopup>> 이미  팝업이 떠 있음.");
      return;
    }

    mCtx = ctx;

    // Example: ad_list "P-1-Y|P-2-Y" goes straight to tryAdsyncPopup, while null or the empty
    // string starts a PopupListThread instead.
    if (ad_list != null && !ad_list.equals("")) {

      tryAdsyncPopup(mCtx);

    } else {
      RedLog.d("showAdsyncPopup11111>> ad_list: NONE");
      PopupListThread plt = new PopupListThread();
      plt.start();
    }
  }

  /*
   * 팝업 광고 목록 비동기식 조회.
   */
  public final static void getAdsyncPopupList(Context context, SessionCallback cb) {
    // Asynchronous form of checkAdsyncPopup; it reloads advertising_id from preferences and, like
    // that method, makes no connectivity check before sending.
    if (context == null) {
      RedLog.e("getAdsyncPopupList>> Context is null!!");
      return;
    }

    if (cust_id == null) {
      RedLog.e("getAdsyncPopupList>> cust_id is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("getAdsyncPopupList>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("getAdsyncPopupList>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("getAdsyncPopupList>> partner_id is null!!");
      return;
    }

    RedLog.d("getAdsyncPopupList>> partner_id:" + partner_id);

    SharedPreferences advertisingIdData = context.getSharedPreferences("AdverID", Context.MODE_PRIVATE);

    advertising_id = advertisingIdData.getString("AdverNo", null);

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      // Encrypted but not URL-encoded, matching checkAdsyncPopup.
      device_id = AES_Util.encrypt(device_id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    mCtx = context;
    // The callback replaces mCallback even when another asynchronous request is still pending.
    mCallback = cb;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "check_popup_ad";
    api.setParameter("partner_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);
    if (advertising_id != null) {
      api.setParameter("advertising_id", advertising_id);
    }
    api.setParameter("cust_id", cust_id);
    api.setParameter("market", market_id);
    api.setParameter("sdk_os", "A");

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /*
   * 잠금화면 광고 요청.
   */
  public final static void getAdsyncLockAd(Context context, SessionCallback cb) {
    // Identity values are gathered before the connectivity check and the advertising-id wait; the
    // log tag in the offline branch reads putCPI.
    if (context == null) {
      RedLog.e("getAdsyncLockAd>> Context is null!!");
      return;
    }

    if (cust_id == null) {
      RedLog.e("getAdsyncLockAd>> cust_id is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("getAdsyncLockAd>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("getAdsyncLockAd>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("getAdsyncLockAd>> partner_id is null!!");
      return;
    }

    RedLog.d("getAdsyncLockAd>> partner_id:" + partner_id);

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      device_id = AES_Util.encrypt(device_id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("putCPI>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // 광고 ID 요청 전송 확인.
    if (getIsCheckADID() == false) {
      long pav_time = System.currentTimeMillis();
      advertisingId(mCtx);
      while (true) {
        if ((System.currentTimeMillis() - pav_time) > 3000) {
          RedLog.d("광고 id 받아 오기 실패!!");
          return;
        }
        if (getIsCheckADID() == true) {
          break;
        }
      }
    }

    // The callback is stored only once the advertising-id wait succeeds.
    mCallback = cb;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "get_lock_ad";
    api.setParameter("partner_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);
    if (advertising_id != null) {
      api.setParameter("advertising_id", advertising_id);
    }
    api.setParameter("cust_id", cust_id);
    api.setParameter("market", market_id);
    api.setParameter("sdk_os", "A");

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /*
   * 포인트 적립.
   */
  public final static void putCPI(Context context, String package_name, SessionCallback cb) {
    // Needs a non-null callback but, unlike the point calls, no user id; the package name is sent
    // as given.
    if (context == null) {
      RedLog.e("putCPI>> Context is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("putCPI>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("putCPI>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("putCPI>> partner_id is null!!");
      return;
    }

    RedLog.d("putCPI>> partner_id:" + partner_id);

    if (cb == null) {
      RedLog.e("putCPI>> callback is null!!");
      return;
    }

    RedLog.d("putCPI>> package_name:" + package_name);

    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // PhoneNumber
    phone_num = tm.getLine1Number();
    if (phone_num == null || phone_num.trim().length() == 0) {
      phone_num = "";
    }

    try {
      phone_num = AES_Util.encrypt(phone_num, true);
      phone_num = URLEncoder.encode(phone_num, "UTF-8");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // DeviceId
    device_id = tm.getDeviceId();

    if (device_id == null) {
      device_id = "";
    } else {
      switch (tm.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
          device_id = "";
          break;
        default:
          device_id = tm.getDeviceId();
          break;
      }
    }

    // try another
    if (device_id.equals("")) {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      device_id = wifiInfo.getMacAddress();
    }

    RedLog.d("device_id: " + String.format("origin => %s", device_id));

    // encrpt
    try {
      device_id = AES_Util.encrypt(device_id);
      device_id = URLEncoder.encode(device_id, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("putCPI>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // 광고 ID 요청 전송 확인.
    if (getIsCheckADID() == false) {
      long pav_time = System.currentTimeMillis();
      advertisingId(mCtx);
      while (true) {
        if ((System.currentTimeMillis() - pav_time) > 3000) {
          RedLog.d("광고 id 받아 오기 실패!!");
          return;
        }
        if (getIsCheckADID() == true) {
          break;
        }
      }
    }

    mCallback = cb;

    status = 0;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "ad_put_cpi";
    api.setParameter("partner_id", partner_id);
    api.setParameter("phone_number", phone_num);
    api.setParameter("device_id", device_id);
    // advertising_id is sent unconditionally here, even when null, unlike the other requests that
    // skip it.
    api.setParameter("advertising_id", advertising_id);
    api.setParameter("package_name", package_name);
    api.setParameter("sdk_os", "A");
    api.setParameter("sdk_ver", SDK_VERSION);

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /**
   * Sends ad_put_cpi from the static partner, phone, device and advertising ids left by earlier
   * calls, with no context or null checks and no package_name; results go to the shared listener.
   */
  public final static void getPoint(Context context) {
    CXMLApiParams apiParams = new CXMLApiParams();
    apiParams.mFunction = "ad_put_cpi";
    apiParams.setParameter("partner_id", partner_id);
    apiParams.setParameter("phone_number", phone_num);
    apiParams.setParameter("device_id", device_id);
    apiParams.setParameter("advertising_id", advertising_id);
    apiParams.setParameter("sdk_os", "A");
    apiParams.setParameter("sdk_ver", SDK_VERSION);

    CSyncApi.send_get_xml_data(context, listener, apiParams);
  }

  /*
   * 광고 팝업 띄우기.
   */
  public final static void tryAdsyncPopup(Context ctx) {
    String temp_partner_id = null;
    String temp_cust_id = null;
    try {
      // If either encryption or encoding throws, the affected temp value stays null and the dialog
      // receives a null extra.
      temp_partner_id = URLEncoder.encode(AES_Util.encrypt(partner_id), "UTF-8");
      temp_cust_id = URLEncoder.encode(AES_Util.encrypt(cust_id), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    mCtx = ctx;
    // The pipe sits in a character class because a bare | is regex alternation; for example,
    // "P-10-Y|P-11-Y|P-12-N" splits into three entries.
    String[] splitStr = ad_list.split("[|]");

    Random num_generator = new Random();
    // 광고번호 갯수 구해서 랜던한 광고 번호 얻음.
    int ran_num = 0;
    // ran_num is a random index from 0 to length minus 1; a single-entry list always uses index 0.
    if (splitStr.length > 1)
      ran_num = num_generator.nextInt(splitStr.length);

    // 방금본 광고 번호 얻음.
    SharedPreferences sharedData = mCtx.getSharedPreferences("PopupData", Context.MODE_PRIVATE);
    // Number of the popup ad shown last; this class only reads the PopupData file.
    String PopupNo = sharedData.getString("PopupNo", null);
    RedLog.d("tryAdsyncPopup>> PopupData.PopupNo: " + PopupNo);

    // 팝업 광고가 두개 이상이면....
    if (ran_num != 0) {
      // Finds the first entry that starts with P- and ends with -Y and then stops; if it differs
      // from PopupNo it replaces the random pick, and if it matches, that entry is removed and a
      // new index is drawn from the shorter list; with no such entry the random pick stands.
      for (int iNum = 0; iNum < splitStr.length; iNum++) {
        String tempStr = splitStr[iNum];
        if (tempStr.startsWith("P-") && tempStr.endsWith("-Y")) {

          // 선택된 광고가 방금 본 광고와 같으면???
          if (tempStr.equals(PopupNo)) {

            // 방금 본 광고 번호 제거.
            ad_list = ad_list.replace("|" + PopupNo, "");
            // Example: ad_list "A-5|P-1-Y|P-2-Y", pick 2 and PopupNo "P-1-Y" give ad_list
            // "A-5|P-2-Y" and a new index of 0 or 1; the shortened list also stays in the static
            // for later calls.
            RedLog.d("tryAdsyncPopup tempStr.equals(PopupNo)>> ad_list: " + ad_list);

            String[] tempsplitStr = ad_list.split("[|]");
            Random tempnum_generator = new Random();
            int temp_num = 0;
            if (tempsplitStr.length > 1)
              temp_num = tempnum_generator.nextInt(tempsplitStr.length);
            // 새로 구한 광고 번호.
            ran_num = temp_num;
            splitStr = tempsplitStr;
          } else {
            ran_num = iNum;
          }

          break;
        }
      }
    }

    RedLog.d("tryAdsyncPopup>> ad_list: " + ad_list);

    // Extras carry the freshly encrypted partner and user ids but the phone and device ids in
    // whatever form the last identity-gathering call left them.
    Intent intent = new Intent(mCtx, WebDialog.class);
    intent.putExtra("com.brabelor.partner_id", temp_partner_id);
    intent.putExtra("com.brabelor.market", market_id);
    intent.putExtra("com.brabelor.phone_number", phone_num);
    intent.putExtra("com.brabelor.device_id", device_id);
    if (advertising_id != null) {
      intent.putExtra("com.brabelor.advertising_id", advertising_id);
    }
    // The chosen ad number goes under the same key as ARG_AD_NO.
    intent.putExtra("com.brabelor.ad_no", splitStr[ran_num]);
    intent.putExtra("com.brabelor.cust_id", temp_cust_id);

    RedLog.d("tryAdsyncPopup>> splitStr.length: " + splitStr.length);
    RedLog.d("tryAdsyncPopup>> ran_num: " + ran_num);
    RedLog.d("tryAdsyncPopup>> random_ad_no: " + splitStr[ran_num]);

    mCtx.startActivity(intent);
  }

  /*
   * Lockscreen service on.
   */
  public static final void startService(Context act) {
    // Checks running services for ServiceClass by class name and starts it only when it is absent,
    // so repeated calls do not start it twice.
    mCtx = act;
    ActivityManager am = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
    boolean bIsService = false;
    // On newer Android versions getRunningServices reports only the caller's own services, which
    // still covers ServiceClass.
    for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
      if (ServiceClass.class.getName().equals(info.service.getClassName())) {
        bIsService = true;
        break;
      }
    }
    if (bIsService == false) {
      RedLog.d("startService>> service is not running!!");
      // The action string is made explicit with setPackage, which newer Android versions require
      // when starting a service from an intent.
      mCtx.startService(new Intent("com.brabelor.lockscreen.Service").setPackage(mCtx.getPackageName()));
    } else {
      RedLog.d("startService>> service is running!!");
    }
  }

  /*
   * Lockscreen service off.
   */
  public final static void stopService(Context act) {
    // Mirror of startService: stops the service only when ServiceClass appears among running
    // services.
    mCtx = act;
    ActivityManager am = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
    boolean bIsService = false;
    for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
      if (ServiceClass.class.getName().equals(info.service.getClassName())) {
        bIsService = true;
        break;
      }
    }
    if (bIsService == true) {
      RedLog.d("stopService>> service is running!!");
      mCtx.stopService(new Intent("com.brabelor.lockscreen.Service").setPackage(mCtx.getPackageName()));
    } else {
      RedLog.d("stopService>> service is not running!!");
    }
  }

  /*
   * 특정 광고 상세 보기.
   */
  public final static void showAdsyncDetail(Context context, String ad_no, SessionCallback cb) {
    // Each check only records a code and does not return, so later codes overwrite earlier ones;
    // for example, a null user id and a null ad number leave status 12, and a missing partner id
    // then leaves 13.
    status = 1;

    if (context == null) {
      RedLog.e("showAdsyncDetail>> Context is null!!");
      status = 10;
    }

    if (cust_id == null) {
      RedLog.e("showAdsyncDetail>> cust_id is null!!");
      status = 11;
    }

    if (ad_no == null) {
      RedLog.e("showAdsyncDetail>> ad_no is null!!");
      status = 12;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("showAdsyncDetail>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("showAdsyncDetail>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }
    if (partner_id == null) {
      RedLog.e("showAdsyncDetail>> partner_id is null!!");
      status = 13;
    } else {
      RedLog.d("showAdsyncDetail>> partner_id:" + partner_id);
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("showAdsyncDetail>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // The callback and the ad number are stored only after the connectivity check passes.
    mCallback = cb;
    strAdNo = ad_no;

    CXMLApiParams api = new CXMLApiParams();

    // Uses the same check_ad_status function as checkAdsyncApi, but asynchronously through the
    // shared listener.
    api.mFunction = "check_ad_status";
    api.setParameter("partner_id", partner_id);
    api.setParameter("ad_no", ad_no);

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  /*
   * 배너 뷰.
   */
  public final static void showBanner(Context context, BannerView view) {
    // Takes partner_id, cust_id and advertising_id from the statics, so an earlier call must have
    // loaded the partner id and setUserId must have run for them to be non-null.
    mCtx = context;

    view.init();
    view.setBannerSize(true, 0, 0);
    // The final false selects the normal request; showBannerTest passes true.
    view.requestApi(1, partner_id, cust_id, advertising_id, false);
  }

  /*
   * 배너 뷰. 테스트.
   */
  public final static void showBannerTest(Context context, BannerView view) {
    mCtx = context;

    view.init();
    view.setBannerSize(true, 0, 0);
    view.requestApi(1, partner_id, cust_id, advertising_id, true);
  }

  /**
   * The query string is built by concatenation; cust_id goes through getCustIdEnc, the other
   * values are inserted as they stand, and a null field is written as the text null.
   */
  public final static void showBannerPopup(Context context, SessionCallback callback) {
    mCallback = callback;
    mCtx = context;
    ApiRequest apiRequest = new ApiRequest(mCtx);
    String param = "?partner_id=" + partner_id + "&cust_id=" + getCustIdEnc() + "&os=android&android_ad_id=" + advertising_id + "&ad_type=2";
    apiRequest.requestApiGet("get_content", param, mBannerListenerPopup, mErrorListener);
  }

  public final static void showBannerPopupTest(Context context, SessionCallback callback) {
    mCallback = callback;
    mCtx = context;
    ApiRequest apiRequest = new ApiRequest(mCtx);
    String param = "?partner_id=" + partner_id + "&cust_id=" + getCustIdEnc() + "&os=android&android_ad_id=" + advertising_id + "&ad_type=2";
    // Same parameters as showBannerPopup, but sent through requestApiGetDev.
    apiRequest.requestApiGetDev("get_content", param, mBannerListenerPopup, mErrorListener);
  }

  /**
   * Records a banner open by POST; no success listener is given, so only errors reach
   * mErrorListener, and mCtx must already be set.
   */
  public static void openBanner(String open_no, String ad_no) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("partner_id", partner_id);
    params.put("cust_id", getCustIdEnc());
    params.put("open_no", open_no);
    params.put("ad_no", ad_no);

    ApiRequest apiRequest = new ApiRequest(mCtx);
    apiRequest.requestApiPost("set_open", params, null, mErrorListener);
  }

  public static void clickBanner(String open_no, String ad_no) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("partner_id", partner_id);
    params.put("cust_id", getCustIdEnc());
    params.put("open_no", open_no);
    params.put("ad_no", ad_no);
    // Unlike openBanner, the click report also carries the advertising id.
    params.put("android_ad_id", advertising_id);

    ApiRequest apiRequest = new ApiRequest(mCtx);
    apiRequest.requestApiPost("set_click", params, null, mErrorListener);

  }

  public static void closeBannerPopup() {
    // Reports 99 to whichever callback was registered last, normally the one from showBannerPopup;
    // mCallback must have been set first.
    mCallback.onResult(mCtx, 99);
  }

  /**
   * Counts Wi-Fi as online while connected or connecting; callers treat the device as offline only
   * when both this and isOnlineToMobile return false.
   */
  private static boolean isOnlineToWifi() {
    boolean isOnline = false;
    ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      RedLog.d("isOnline : TYPE_WIFI");
      isOnline = true;
    }

    return isOnline;
  }

  /**
   * Same test as isOnlineToWifi for the mobile network type; both read mCtx, so it must be set
   * first.
   */
  private static boolean isOnlineToMobile() {
    boolean isOnline = false;
    ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      RedLog.d("isOnline : TYPE_MOBILE");
      isOnline = true;
    }

    return isOnline;
  }

  /*
   * 사용자가 포인트 광고 캠페인 상태 조회.
   */
  public final static void checkPublishState(Context context, SessionCallback cb) {
    // Asynchronous form of checkPublishState; unlike the synchronous overload it has no partner_id
    // null check before sending.
    if (context == null) {
      RedLog.e("checkPublishState>> Context is null!!");
      return;
    }

    if (cb == null) {
      RedLog.e("checkPublishState>> callback is null!!");
      return;
    }

    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      partner_id = bundle.getString("partner_id");
    } catch (PackageManager.NameNotFoundException e) {
      RedLog.e("checkPublishState>> Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      RedLog.e("checkPublishState>> Failed to load meta-data, NullPointer: " + e.getMessage());
    }

    mCtx = context;

    // network connection enabled
    if (isOnlineToWifi() == false && isOnlineToMobile() == false) {
      RedLog.d("checkPublishState>> Wifi 혹은 모바일 네트워크 연결 확인하세요!!!");
      return;
    }

    // The callback is stored only after the connectivity check passes.
    mCallback = cb;

    status = 0;

    CXMLApiParams api = new CXMLApiParams();

    api.mFunction = "check_publish_state";
    api.setParameter("partner_id", partner_id);

    CSyncApi.send_get_xml_data(context, listener, api);
  }

  public static String getCustIdEnc() {
    // Returns the empty string when encrypt throws; cust_id is passed to encrypt as it stands,
    // with no null check here.
    String result = "";
    try {
      result = AES_Util.encrypt(cust_id);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

}
