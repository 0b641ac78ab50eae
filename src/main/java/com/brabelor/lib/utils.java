/*
 * Parses command strings sent by the page as alert text and carries out the named action against
 * the device, preferences or WebView. isAppCommand strips the prefix and splits the rest into
 * key=value pairs in mParams. doAlert then switches on the action value and reads its other
 * parameters from the same table. Results go back to the page as javascript: URLs loaded into the
 * WebView, calling page functions such as setDeviceID or confirm_coupon. The context and WebView
 * are static, so the most recently built instance decides which activity and page receive results,
 * including those delivered later through the static handler for the advertising id.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.util.RedLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class utils {

	/**
	 * Marks alert text as a command; isAppCommand requires it at the very start.
	 */
	public static final String CMD_PREFIX = "app_cmd>";
	
	private PackageManager 	 	pm;
	private String				mAdNo = null;
	/**
	 * Parameters of the last parsed command. Keys and values are the raw text between & and =, so
	 * values keep any URL or Base64 encoding.
	 */
	public Hashtable   			mParams = new Hashtable<String, String>();
	
	/**
	 * Static, so each new instance replaces the context used by every instance and by the handler.
	 */
	private static Context 		context;
	private static WebView 		mWebView;
	
	static String 	advertising_id  = null;
	
	/**
	 * Bound to the looper of the thread that initializes this class. The advertising id worker
	 * thread posts its result here so that nextAdvertisingId runs on that thread rather than the
	 * worker.
	 */
	static Handler m_hd = new Handler() {
		public final void handleMessage(Message msg) {
			
		// The key is absent when no id was found, so this yields null.
		advertising_id	= msg.getData().getString("adver_id");
			
		// 이곳이 동작할 시점에는 사용자의 Android ADID 값이 이미 다 채워지고 난 뒤입니다.
		nextAdvertisingId(advertising_id); 
		}
	};
	
	/**
	 * Stores the activity context and WebView in the static fields shared by all instances.
	 */
	public utils(Context ctx, PackageManager PM, WebView webView) {
		this.context = ctx;
		this.pm 	 = PM;
		this.mWebView = webView;
	}
	
	private void goMarket(String package_name) {
		
		String url = "market://details?id=" + package_name;
		
		Intent it	= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(it);
	}
	
	
	/**
	 * Looks the package up directly and treats NameNotFoundException as not installed.
	 */
	private boolean isPackageInstalled(String pName) {
		
		PackageManager	pm = context.getPackageManager();
		boolean 		app_installed = false;
		
		try {
			pm.getPackageInfo(pName, PackageManager.GET_ACTIVITIES);	
	    	app_installed = true;
			}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		
		return app_installed;
	}
	
	/**
	 * Reports whether the package name appears, as an exact match, in the installed package list.
	 * The flag also includes packages that were uninstalled but kept their data.
	 */
	private boolean isSystemPackage(String pName) {
		
		RedLog.d("isSystemPackage");
		
		List<PackageInfo> appinfo = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		boolean installed = false;
		
		RedLog.i("appinfo: " + appinfo);
		
		for (int index = 0; index < appinfo.size(); index++) {
			PackageInfo info = appinfo.get(index);
			
			if (info.packageName.equals(pName)) {
				installed = true;
				break;
			}
		}
		
		return installed;
	}	
	
	
	/**
	 * Passes the advertising id to the page's setAdvertisingID function. A null id is sent as the
	 * text null. Any other id is encrypted with AES_Util and URL-encoded first, and if that fails
	 * the exception is only printed, so the page gets no call.
	 */
	static void nextAdvertisingId(String id) {
	
		context.getSystemService(Context.TELEPHONY_SERVICE);
			
		if (id == null)
        {
            mWebView.loadUrl("javascript:setAdvertisingID('" + id + "');");
        }
        else
        {	
			
            try
            {
                String data = URLEncoder.encode(AES_Util.encrypt(id), "UTF-8");
                mWebView.loadUrl("javascript:setAdvertisingID('" + data + "');");
            }
            catch (Exception ex)
            { 
                ex.printStackTrace();
            }
        }
		
	}	

	
	/**
	 * Sends true or false to the page's confirm_coupon depending on whether the package is listed.
	 */
	public void InstalledAppCheck(String arg) {
		
		boolean installed = isSystemPackage(arg);
		RedLog.d("javascript:confirm_coupon(" + installed + ");");
		mWebView.loadUrl("javascript:confirm_coupon(" + installed + ");");
		
	}
	
	/**
	 * Decodes Base64 text with the platform's default charset; null or empty input gives an empty
	 * string.
	 */
	public String base64toString(String str) {
		
		String result = "";
		
		if (str != null && str.length() > 0) {
			byte[] decoded = Base64.decode(str.getBytes(), Base64.DEFAULT);
			result =  new String(decoded);
		}
		
		return result;
	}
	
	/**
	 * Runs the action named in mParams. A missing action does nothing, and an unknown one falls to
	 * the default branch and is ignored. Each case reads its own keys from mParams, so
	 * isAppCommand must have parsed the command first.
	 */
	public void doAlert () {
		 
		String action =	(String) mParams.get("action");
		LogUtil.e("action=["+action+"]");
		if (action != null) {
			
			String url_scheme = null;
			
			switch (action) {
				
			// 앱 설치유무 체크. (앱쿠폰)
		    //---------------------------------------------
			case "installed":
				String package_name = (String) mParams.get("package_name");
				InstalledAppCheck(package_name);
				break;
			

			// 웹에서 토스트 요청.
		    //---------------------------------------------
			case "toast":

				try {
					// The text arrives URL-encoded; for example, a%20b becomes "a b" before it is
					// shown.
					String text = java.net.URLDecoder.decode((String) mParams.get("text"), "utf8");
					showToast(text);	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				break;
				

			// 웹에서 클립보드 복사 요청.
		    //---------------------------------------------
			case "clipboard":
				
                // The android.content ClipboardManager needs API 11, so on older devices the
                // request is silently ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
                {
                    try
                    {
                        String text = java.net.URLDecoder.decode((String) mParams.get("text"), "utf8");
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                        showToast("클립보드에 복사되었습니다.");
                        
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;						
			
				
				// phone number.
			    //---------------------------------------------
			case "phone_number":
				
				TelephonyManager	tpm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);	                       	
				String phone_number = tpm.getLine1Number();
					
				// Only a non-blank number is encrypted and sent; otherwise the page gets no call.
				if((phone_number != null) && (phone_number.trim().length() != 0)){
					// 전화번호 암호화	                	
					try {
					   	 String data = URLEncoder.encode(AES_Util.encrypt(phone_number), "UTF-8");
					   	 mWebView.loadUrl("javascript:setPhoneNumber('"+data+"');");
					   	       
					} catch (Exception e) { 
						e.printStackTrace();
					}  
				}
				break;
				
			// device_id.
			//---------------------------------------------	
			case "device_id":
				
				String 	device_id;
				
				Context 	tmpCtx = context.getApplicationContext();
				TelephonyManager tpm2 = (TelephonyManager) tmpCtx.getSystemService(Context.TELEPHONY_SERVICE);
				                    	
				// Uses the Wi-Fi MAC address as a fallback when there is no device id or no SIM.
				if(tpm2.getDeviceId() == null)
					device_id = "";
				else{
					if(tpm2.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
						device_id = "";
					else
					    device_id = tpm2.getDeviceId();
				}
				
				if(device_id.equals("")){
					//디바이스 ID가 null.예. PMP시에는 Wifi MAC Adress로 대체
					WifiManager wfm = (WifiManager)tmpCtx.getSystemService(Context.WIFI_SERVICE);
					device_id = wfm.getConnectionInfo().getMacAddress();
				}                   
				
				RedLog.d("device_id: " + String.format("origin => %s", device_id));
					
				// 디바이스 아이디 암호화		                    		
				try {
				   	// Encrypted and then URL-encoded so the value can sit inside the single-quoted
				   	// JavaScript string.
				   	String data = URLEncoder.encode(AES_Util.encrypt(device_id), "UTF-8");
				   	mWebView.loadUrl("javascript:setDeviceID('"+data+"');");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				
			// market 오픈.
			//---------------------------------------------
			case "market":
				
				Intent it	= new Intent(android.content.Intent.ACTION_VIEW);
            	String url = base64toString((String) mParams.get("url"));
            	
            	RedLog.d("WebCommand "+ String.format("market=> %s", url));
            	
            	if (url.startsWith("market://")) {
            		
            		it.setData(Uri.parse(url));
            		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(it);
				}
				
				
				
				break;
				
			// advertising id. - ADID
			//---------------------------------------------
			case "advertising_id":
					
				final Context applicationContext = context.getApplicationContext();
				
				// Runs the advertising id lookup on a worker thread and returns the result through
				// m_hd to nextAdvertisingId. If the lookup throws, adInfo keeps the placeholder
				// built with a null id, so the page receives null.
				new Thread(){
                    public void run()
                    {
                    	AdvertisingIdClient.AdInfo adInfo = new AdvertisingIdClient.AdInfo(null, false);
                    	try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        } 
                    	catch (IllegalStateException e) {
                    		
				             e.printStackTrace();
					             	            
                        } 
                    	catch (Exception e) { 
				             e.printStackTrace();
                        } 

                        String advertId = adInfo.getId();
                        adInfo.isLimitAdTrackingEnabled();

                        Bundle data = new Bundle();

                        // With no id the bundle stays empty, and handleMessage then reads null.
                        if(advertId != null)
                        {
                                data.putString("adver_id", advertId);
                        }

                        Message msg = m_hd.obtainMessage();
                        msg.setData(data);
                        m_hd.sendMessage(msg);
                    }
              }.start();
				
				break;
				
				
			// package list.
			//---------------------------------------------
			case "packadd":
				
				// Appends the package to a list stored in the PackageList preferences as PL_size
				// plus entries PN_0 through PN_(n-1). For example, with PL_size 2 the new name
				// becomes PN_2 and PL_size becomes 3. The file is cleared and rewritten in full,
				// and duplicate names are kept.
				String packname = (String) mParams.get("package_name");
				
				SharedPreferences packlistData = context.getSharedPreferences("PackageList", WebDialog.MODE_PRIVATE);
				
				ArrayList<String>	PackageList = new ArrayList<String>();
				int PL_size = 0;
				
				PL_size = packlistData.getInt("PL_size", 0);  
				
				for (int i = 0; i < PL_size; i++)
				{
					PackageList.add(packlistData.getString("PN_" + i, null)); 
				}
				
				RedLog.d("doAlert>> PackageList: " + PackageList.toString());
				PackageList.add(packname);
				RedLog.d("doAlert>> PackageList + package_name: " + PackageList.toString());
				
				SharedPreferences.Editor PDedit = packlistData.edit();
				PDedit.clear();
				
				PDedit.putInt("PL_size", PackageList.size());
				
				for (int i = 0; i < PackageList.size(); i++)
				{
					PDedit.remove("PN_" + i);
					PDedit.putString("PN_" + i, PackageList.get(i));
				}
				PDedit.commit();
				break;
				
				
			// web view close.
			//---------------------------------------------
			case "close":
				
				((Activity) context).finish();
				
				break;
				

			// interstitial popup. - popopen.
			//---------------------------------------------
			case "popopen":

            	String PopNo = (String) mParams.get("pno");
            	RedLog.d("doAlert>> popopen.pno: " + PopNo);
            	
            	SharedPreferences popupData = context.getSharedPreferences("PopupData", WebDialog.MODE_PRIVATE);
            	
            	RedLog.d("doAlert>> PopupData.PopupNo: " + popupData.getString("PopupNo", null));
            	
            	// Replaces the stored PopupNo with the pno from the command; clear() empties the
            	// whole PopupData file first.
            	SharedPreferences.Editor PopupEdit = popupData.edit();
            	PopupEdit.clear();
            	PopupEdit.remove("PopupNo");
            	PopupEdit.putString("PopupNo", PopNo);
            	PopupEdit.commit();
            	
            	break;
            	
			// interstitial popup. - popclose.
			//---------------------------------------------
		    case "popclose":
		    	
		    	((WebDialog) context).finish();
		    	
		    	break;

		    	
			// url scheme.
			//---------------------------------------------	
			case "browse":
		    	
		    	// Opens the Base64-decoded url with whatever app handles it. If none can, an alert
		    	// is shown for one particular scheme, and any other failure is silent.
		    	url_scheme = base64toString((String) mParams.get("url"));
		    		
	        	Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_scheme));  
	        	  
	        	try { 
	        	   	context.startActivity(browseIntent);   
	        	} 
	        	catch (Exception e) {  
	        		// Tstore	        		  
	        		if (url_scheme.startsWith("tstore:")) {
		        	        	
			        	AlertDialog.Builder b = new AlertDialog.Builder(context);
			            b.setTitle("알림").setMessage("티스토어가 설치되어 있지 않습니다.\n티스토어 설치 후 다시 하십시오")
			            .setPositiveButton(android.R.string.ok,null)
			             
			            .setCancelable(false);
			            b.create();
			            b.show();   		     		    		       	
	        		}
	        	}    	    		
				break;
				
			// app 실행. - intent
			//---------------------------------------------	
			case "intent":
				
				String launch_package_name = (String) mParams.get("package_name");
				
				// Launches an installed app through its launcher intent, or opens its store page
				// when it is missing. An installed app without a launcher intent is left alone.
				if (isPackageInstalled(launch_package_name)) {
					
					Intent launch_intent = context.getPackageManager().getLaunchIntentForPackage(launch_package_name);
					if (launch_intent != null)
						context.startActivity(launch_intent);
				}
				else {
					goMarket(launch_package_name);
				}			
				break;
				
			// 광고 아이디 설정.
			//---------------------------------------------	
			case "set_ad":
				// Stores ad_no for getAdNo; no other code in this class reads it.
				mAdNo = (String)mParams.get("ad_no");
				break;


			default:
				break;
			}
		}		
	}
	
	public String getAdNo() {
		return mAdNo;
	}
	
	public Hashtable getParam() {
		return mParams;
	}
	
	/**
	 * Text without the prefix returns false and leaves mParams as it was. Otherwise mParams is
	 * cleared and each &-separated token containing an = is stored using its first two pieces. For
	 * example, "app_cmd>action=toast&text=hi" gives action=toast and text=hi, and a token "a=b=c"
	 * stores a as b. A token like "key=" is dropped because split removes the empty tail, and a
	 * later duplicate key overwrites an earlier one.
	 */
	public boolean isAppCommand(String message) {
 	
		boolean result = false;
		
		if (message.startsWith(CMD_PREFIX)) {
			
			message = message.substring(CMD_PREFIX.length());
			mParams.clear();
			
			String [] tokens = message.split("\\&");
            for (int i = 0; i < tokens.length; i++) {
            	String[] values = tokens[i].split("\\=");
            	
            	if (values.length >= 2) {
            		mParams.put(values[0], values[1]);
				}
            }
            
            result = true;
            
		}
		 
		return result;
	}
	
	public void setAdNo(String ad_no) {
		mAdNo = ad_no;
	}
	
	/**
	 * Uses the application context so the toast does not hold on to the activity.
	 */
	public void showToast (String text) {
		 	
		Toast.makeText (context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();

	}
	
}
