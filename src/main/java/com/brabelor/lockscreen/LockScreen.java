/*
 * Full-screen activity shown over the system lock screen: it displays a downloaded ad image, two
 * reward labels and a slider handle. A press on the centre handle arms the slider, and dragging to
 * the left target opens a dialog whose confirm button opens an install link, while the right
 * target dismisses at once. A "isLoaded" flag in the "LoadImg" preferences is shared with the
 * screen-off receiver: the image task sets it, and every exit clears it. Touches reach the
 * GestureDetector through onTouchEvent, which calls back into the listener methods here.
 */
package com.brabelor.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.util.RedLog;

import java.io.InputStream;
import java.net.URL;

public class LockScreen extends Activity implements GestureDetector.OnGestureListener {

	private float xdensity;
	private int widthPixels;
	private int yPixcels;
	private boolean touchCheck = true;
	float _deltaX;
    private GestureDetector gestureScanner;
    ImageView mView1;
    ImageView mView2;
    ImageView mView3;
    Rect leftRect;
    Rect rightRect;
    private boolean checkedDownArea = false;
    private boolean isLoaded = false;
    
    

    /**
     * Returns the shared flag, false when it has never been written.
     */
    final private boolean ReadData() {                
    	SharedPreferences prefs = getSharedPreferences("LoadImg", Activity.MODE_PRIVATE);
    	return prefs.getBoolean("isLoaded", false);
    }
    
    /**
     * Writes the flag with commit, so it is on disk before the screen-off receiver next reads it.
     * Clearing it also disables the system keyguard through a new KeyguardLock.
     */
    final void SaveData(boolean enabled) {
    	SharedPreferences prefs = getSharedPreferences("LoadImg", Activity.MODE_PRIVATE);
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putBoolean("isLoaded", enabled);
    	ed.commit();
    	
    	if (!enabled) {
    		KeyguardManager keyGuardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
    		KeyguardLock localKeyguardLock = keyGuardManager.newKeyguardLock("keyguard");
    		localKeyguardLock.disableKeyguard();
    	}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 잠금화면 위에 표시하고 화면을 켜둔다
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.lockscreen);
		
		// ServiceClass always puts all three extras, as empty strings when it is offline or the ad
		// reply is malformed.
		String img_url = getIntent().getStringExtra("com.brabelor.img_url");
		String go_point = getIntent().getStringExtra("com.brabelor.go_point");
		String open_point = getIntent().getStringExtra("com.brabelor.open_point");
        
        mView1 = (ImageView)findViewById(R.id.imageView1);
        mView2 = (ImageView)findViewById(R.id.imageView2);
        mView3 = (ImageView)findViewById(R.id.imageView3);
        
        mView1.setAlpha(128);
        mView3.setAlpha(128);
        
        TextView go_pt_txt = (TextView)findViewById(R.id.textView1); 
        // "0" or empty shows " free", any other value gets a plus sign: "50" becomes "+50".
        if(go_point.equals("0") || go_point.equals(""))
        	go_pt_txt.setText(" free");
    	else
    		go_pt_txt.setText("+"+go_point);
        
        TextView open_pt_txt = (TextView)findViewById(R.id.textView3);
        if(open_point.equals("0") || open_point.equals(""))
        	open_pt_txt.setText(" free");
    	else
    		open_pt_txt.setText("+"+open_point);
        
        RedLog.e("DisplayMetrics: " + getResources().getDisplayMetrics().toString());
        
        // Horizontal pixels per density-independent pixel: 320 xdpi gives 2.0.
        xdensity = getResources().getDisplayMetrics().xdpi / 160.0f;
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Layout sizes scale from a 720-pixel-wide design. The bottom band is 126 units tall, so
        // this is its vertical middle: on 720x1280, 1280 - 63 = 1217.
        yPixcels = getResources().getDisplayMetrics().heightPixels - (63 * widthPixels / 720);
        // Half the screen width, used in onTouchEvent to turn the finger's x into a scroll offset
        // for the handle.
        _deltaX = (float) (widthPixels * 0.5);
        
        String widthPixelsApp = "";
        // Buckets the width to pick an image folder: 1080 gives "800", 768 gives "720", 600 gives
        // "480".
        if(widthPixels >= 800)
        	widthPixelsApp = "800";
        else if(widthPixels >= 720)
        	widthPixelsApp = "720";
        else
        	widthPixelsApp = "480";
        
        RedLog.d("widthPixels DPI: " + widthPixelsApp);
        
        // An empty URL (offline launch) skips the download, so the flag stays as ServiceClass
        // wrote it.
        if(!img_url.equals("")){
	        String imgPath = "http://img.lockscreen-ads.example/test/" + widthPixelsApp + "/" + img_url;
	        RedLog.d("LockScreen imgPath" + imgPath);
	        new DisplayImageFromURL( this, (RelativeLayout)this.findViewById(R.id.allScreen) ).execute(imgPath);
        }
        // Read once here; the lifecycle methods below only see this snapshot, not later writes by
        // the image task.
        isLoaded = ReadData();
        gestureScanner = new GestureDetector(this);
        
    }
    
    /**
     * Downloads and decodes the image off the UI thread, then sets it as the layout background and
     * marks the ad as loaded.
     */
    static class DisplayImageFromURL extends AsyncTask<String, Void, Bitmap> {
        final LockScreen activity;
        
        RelativeLayout bgLayout;

        public DisplayImageFromURL(LockScreen activity, RelativeLayout mBgLayout) {
            this.activity = activity;
            bgLayout = mBgLayout;
        }

        /**
         * Any exception (bad URL, network failure) is logged and yields null; a stream that does
         * not decode also gives null.
         */
        protected Bitmap doInBackground(String... urls) {
           Bitmap fileImage = null;
     
           try {
              URL fileUrl = new URL(urls[0]);
              InputStream in = fileUrl.openStream();
        	  fileImage = BitmapFactory.decodeStream(in);
        	  in.close();
           } catch(Exception e) {
        	   
        	   RedLog.e("DisplayImageFromURL Error: " + e.getMessage());
           
              e.printStackTrace();
           }
           return fileImage;
        }

    	/**
    	 * Runs on the UI thread. It marks the ad as loaded, whatever the decode returned, unless the
    	 * lock screen was dismissed meanwhile: its onDestroy clears the flag.
    	 */
    	protected void onPostExecute(Bitmap result) {
    		
    		BitmapDrawable bdw = new BitmapDrawable(result);
    		
    		bgLayout.setBackgroundDrawable(bdw);
    		
    		if (!activity.isFinishing())
    			activity.SaveData(true);
    		
        }
    	
        protected void onPreExecute() {
         super.onPreExecute();
     
        }
    }
    
	@Override
    public void onDestroy() {
		// Every destruction clears the flag, so the next screen-off fetches a fresh ad, and
		// disables the keyguard through SaveData.
		SaveData(false);
        super.onDestroy();
    }
	/**
	 * The back key does nothing; the slider is the only way out.
	 */
	@Override
	public void onBackPressed() {
		// 뒤로 가기 무시
	}
	
	@Override
	public void onPause() {
		super.onPause();
		RedLog.d("onPause isLoaded: " + isLoaded);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		RedLog.d("onRestart isLoaded: " + isLoaded);
		if(!isLoaded){
			onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RedLog.d("onResume isLoaded: " + isLoaded);
		if(!isLoaded){
			onPause();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		RedLog.d("onStart isLoaded: " + isLoaded);
		if(!isLoaded){
			onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		RedLog.d("onStop isLoaded: " + isLoaded);
	}
	
	@Override
    public boolean onDown(MotionEvent e) {
		
		if(touchCheck){
			
            // Hit areas lie in the bottom band, 126/720 of the width tall. On 720x1280 the centre
            // handle spans x 297..423 and y 1154..1280, and the left and right targets span x
            // 0..126 and x 594..720.
            Rect centerRect = new Rect(widthPixels / 2 - (63 * widthPixels / 720),
                    getResources().getDisplayMetrics().heightPixels - (126 * widthPixels / 720),
                    widthPixels / 2 + (63 * widthPixels / 720),
                    getResources().getDisplayMetrics().heightPixels);
	    	
            // Always zero because of the 0 factor, so both targets sit flush against the screen
            // edges.
            int dipfive =  (int) (0 * xdensity * 10);
            leftRect = new Rect(dipfive,
                    getResources().getDisplayMetrics().heightPixels - (126 * widthPixels / 720),
                    dipfive + (126 * widthPixels / 720),
                    getResources().getDisplayMetrics().heightPixels);
	    	
            rightRect = new Rect(widthPixels - (126 * widthPixels / 720) - dipfive,
                    getResources().getDisplayMetrics().heightPixels - (126 * widthPixels / 720),
                    widthPixels - dipfive,
                    getResources().getDisplayMetrics().heightPixels);
	    	
	    	RedLog.e("centerRect left:" + centerRect.left + " centerRect right:" + centerRect.right);
	    	RedLog.e("centerRect top:" + centerRect.top + " centerRect bottom:" + centerRect.bottom);
	    	int x = (int)e.getX();
	    	int y = (int)e.getY();
	    	RedLog.e("onDown x:" + x + " onDown y:" + y);
			if(centerRect.contains(x, y)){
				mView2.setAlpha(128);
				RedLog.e("centerRect contains>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				// Arms the slider; only an armed MOVE in onTouchEvent moves the handle or tests
				// the targets.
				checkedDownArea = true;
	    	}
		}
        return true;
    }
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	RedLog.d("onFling 1X:" + e1.getX() + " 1Y:" + e1.getY()
    	+ " 2X:" + e2.getX() + " 2Y:" + e2.getY()
                + " velocityX:" + velocityX + " velocityY:" + velocityY);
    	
    	if(touchCheck){
    		
    		// A fling ends the drag and puts the handle back at full opacity and its rest
    		// position.
    		checkedDownArea = false;
    		mView2.setAlpha(255);
    		mView2.scrollTo(0, 0);
    	}
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    	RedLog.d("onLongPress X:" + e.getX() + " Y:" + e.getY());
    	
		if(!touchCheck){
			return;
		}
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	RedLog.d("onScroll 1X:" + e1.getX() + " 1Y:" + e1.getY()
    	+ " 2X:" + e2.getX() + " 2Y:" + e2.getY()
                + " distanceX:" + distanceX + " distanceY:" + distanceY);
    	
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	RedLog.d("onSingleTapUp X:" + e.getX() + " Y:" + e.getY());
    	// Unlike onFling, this resets the handle even while the dialog is up (touchCheck false).
    	checkedDownArea = false;
    	mView2.setAlpha(255);
    	mView2.scrollTo(0, 0);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	RedLog.d("onTouchEvent X:" + event.getX() + " Y:" + event.getY());
    	
    	// Once the left target is reached, touches only go to the detector, so the drag cannot
    	// trigger a target again while the dialog is showing.
    	if(!touchCheck){
	    	return gestureScanner.onTouchEvent(event);
    	}
    	
    	// A DOWN takes the else branch: it resets the handle first, then the detector calls
    	// onDown, which may arm the slider again. The arming therefore survives to the following
    	// MOVE events.
    	if(checkedDownArea && event.getAction() == MotionEvent.ACTION_MOVE){
    		int x = (int)event.getX();
	   		 // Scrolling by width/2 - x shifts mView2's content by x - width/2, so content drawn
	   		 // at the centre follows the finger: width 720 and x 100 give 260, moving the centre
	   		 // from 360 to 100.
	   		 int xPosDiff = (int)(_deltaX + x * -1);
	
	    	RedLog.d("onTouchEvent MotionEvent.ACTION_MOVE X:" + event.getX());
	        
	    	mView2.scrollTo(xPosDiff, 0);
	       
    		// The fixed middle-of-band y makes only the finger's x decide the hit, wherever the
    		// finger is vertically.
    		if(leftRect.contains(x, yPixcels)){
    			touchCheck = false;
    			mView2.setVisibility(View.INVISIBLE);
    			mView1.setAlpha(255);
    			
    			AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("앱 설치화면으로 연결됩니다. 1시간 이내로 설치 및 실행을 하시면 적립금이 지급됩니다.(단, 이미 설치한 앱이거나 광고 물량이 조기 소진된 경우 적립이 불가능할 수 있습니다. 3G/4G 환경에서는 데이터통화료가 발생할 수 있습니다.");
				alert.setTitle("[실행형]다음 마이피플");
				// Not cancelable, so the user must press one of the three buttons; each clears the
				// flag and finishes the activity.
				alert.setCancelable(false);
    			
				alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
			        	// 플레이 스토어 실행을 위한 intent
			        	String appUrl = "http://click.tiara.daum.net/queen/touch?te1=campaign&te2=PEBNN&te3=adpopcorn&te4=market&returl=market%3A%2F%2Fdetails%3Fid%3Dnet.daum.android.daum%26referrer%3Dte1%253Dcampaign%2526te2%253DPEBNN%2526te3%253Dadpopcorn%2526ruid%253Druid";
			        	Uri uri = Uri.parse(appUrl);
			        	
			        	// Opens the link with whatever app handles ACTION_VIEW for that URI.
			        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						
						dialog.dismiss();
						SaveData(false);
						finish();
					}
				});
				
				alert.setNeutralButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SaveData(false);
						finish();
					}
				});
				alert.setNegativeButton("그만보기",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SaveData(false);
						finish();
					}
				});
				alert.show();
			}
			else if(rightRect.contains(x, yPixcels)){
				// The right target dismisses without a dialog.
				mView2.setVisibility(View.INVISIBLE);
				mView3.setAlpha(255);
				SaveData(false);
				finish();
			}
    	}
    	else{
			checkedDownArea = false;
			mView2.setAlpha(255);
			mView2.scrollTo(0, 0);
			return gestureScanner.onTouchEvent(event);
			
    	}
		// MOVE events are still forwarded so the detector sees the whole gesture and can report
		// flings and taps.
		return gestureScanner.onTouchEvent(event);
    }
	
}
