/*
 * Started service that registers screen-off and screen-on receivers each time it is started. On
 * screen-off it checks Wi-Fi, then mobile data. If online and the shared "isLoaded" flag is false,
 * it fetches ad info and launches LockScreen with it; if offline, it sets the flag and launches
 * LockScreen with empty extras. The screen-on receiver only logs the flag.
 */
package com.brabelor.lockscreen;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.brabelor.http.util.RedLog;
import com.brabelor.lib.BrabelorSession;
import com.brabelor.lib.SessionCallback;

public class ServiceClass extends Service {

	/**
	 * Built with the service, so both fields are non-null; they are registered in onStartCommand
	 * and unregistered in onDestroy.
	 */
	BroadcastReceiver screenoff =  new ScreenOffReceiver(this);
	BroadcastReceiver screenon =  new ScreenOnReceiver(this);
	
	Context mCtx;
	/**
	 * Reads the shared flag on screen-on and logs it; it changes nothing.
	 */
	static class ScreenOnReceiver extends BroadcastReceiver {
    	final ServiceClass service;
    	public static final String Screenon = "android.intent.action.SCREEN_ON";
		ScreenOnReceiver(ServiceClass sc) {
			service = sc;
		}
		@Override
		public void onReceive(Context context, Intent broadcast) {
			RedLog.e("ServiceClass BroadcastReceiver screenon onReceive: " 
					+ broadcast.getAction());
			
			if(broadcast.getAction().equals(Screenon)){
				
				boolean isLoaded = 
						service.getSharedPreferences("LoadImg", Activity.MODE_PRIVATE).getBoolean("isLoaded", false);
				
				RedLog.e("ServiceClass BroadcastReceiver screenon onReceive isLoaded: "
						+ isLoaded);
				
				
			}
		}
    }
	
    static class ScreenOffReceiver extends BroadcastReceiver {
    	final ServiceClass service;
    	public static final String Screenoff = "android.intent.action.SCREEN_OFF";
		ScreenOffReceiver(ServiceClass sc) {
			service = sc;
		}
		@Override
		public void onReceive(Context context, Intent broadcast) {
			
			RedLog.e("ServiceClass BroadcastReceiver screenoff onReceive: " 
					+ broadcast.getAction());
			
			if(broadcast.getAction().equals(Screenoff)){
				
				//핸드폰 상태 정보
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				boolean isOnline = false;
				
				// Wi-Fi is checked first; mobile data is queried only when Wi-Fi is neither
				// connected nor connecting.
				NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (info != null && info.isConnectedOrConnecting()) {
					RedLog.d("isOnline : TYPE_WIFI");
					isOnline = true;
				}
				else {
					NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
						RedLog.d("isOnline : TYPE_MOBILE");
						isOnline = true;
					}
				}
				
				if(isOnline){
					boolean isLoaded = 
							service.getSharedPreferences("LoadImg", Activity.MODE_PRIVATE).getBoolean("isLoaded", false);
					
					RedLog.e("ServiceClass BroadcastReceiver screenoff onReceive isLoaded: "
							+ isLoaded);
					
					// A true flag means a launched lock screen loaded its ad (or was an offline
					// launch) and has not yet been destroyed, so no new request is made.
					if(!isLoaded){
						this.service.mCtx = context;
						//광고서버 정보 
						BrabelorSession.getAdsyncLockAd(this.service.mCtx, 
								new SessionCallback(){
	
									@Override
									public void onResult(Context ctx, Object data) {
										
										String img_url = "";
										String go_point = "";
										String open_point = "";
										// The character class makes "|" a literal separator:
										// "a.png|50|0" gives three fields. split drops trailing
										// empty strings, so "a.png|50|" gives two, and any count
										// other than three leaves all fields empty.
										String[] ad_info = ((String)data).split("[|]");
										RedLog.d("getAdsyncLockAd onResult >> ad_info : " + data);
										if(ad_info.length == 3){
											img_url = ad_info[0];
											go_point = ad_info[1];
											open_point = ad_info[2];
										}
										
										SharedPreferences prefs = service.getSharedPreferences("LoadImg", Activity.MODE_PRIVATE);
										SharedPreferences.Editor ed = prefs.edit();
										// Cleared before launching; LockScreen's image task sets
										// it once the download completes.
										ed.putBoolean("isLoaded", false);
										ed.commit();
										
										Intent intent = new Intent(ctx, LockScreen.class);
										intent.putExtra("com.brabelor.img_url", img_url);
						        		intent.putExtra("com.brabelor.go_point", go_point);
						        		intent.putExtra("com.brabelor.open_point", open_point);
						        		// Required to start an activity from a non-activity
						        		// context such as this service.
						        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        		service.startActivity(intent);
									}
									
								});
					}
				}
				else{
					RedLog.e("is not Online");
					
					SharedPreferences prefs = service.getSharedPreferences("LoadImg", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					// Set to true so later online screen-offs skip the ad request until
					// LockScreen's onDestroy clears the flag; the offline branch itself launches
					// on every screen-off without checking it.
					ed.putBoolean("isLoaded", true);
					ed.commit();
					
					//오프라인이면 광고 없이 잠금화면만 띄운다.
					Intent intent = new Intent(context, LockScreen.class);
					intent.putExtra("com.brabelor.img_url", "");
	        		intent.putExtra("com.brabelor.go_point", "");
	        		intent.putExtra("com.brabelor.open_point", "");
	        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		service.startActivity(intent);
	        		
				}
			}
		}   
    }
    
   
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		RedLog.d("onDestroy  lockscreen service");
		if(screenoff != null) unregisterReceiver(screenoff);
		if(screenon != null) unregisterReceiver(screenon);
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RedLog.d("onStart  lockscreen service");
		RedLog.d("intent : " + intent);

		 // 서비스가 시작될때 Screen OFF/ON 에 대한 BroadcastReceiver intent들을 등록한다.
		 IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
		 registerReceiver(screenoff , filter); 
		 
		 IntentFilter filter2 = new IntentFilter("android.intent.action.SCREEN_ON");
		 registerReceiver(screenon , filter2);
		 
       // Asks the system to recreate the service after it is killed, so the screen receivers get
       // registered again.
       return START_STICKY; // Service not running -> try to restart
	}
	
}
