/*
 * NetworkImageView that requests and shows one ad banner. The host calls init first, which caches
 * the Volley ImageLoader and the real screen size; requestApi then encrypts the member id and
 * sends a GET to the get_content endpoint, and BannerResponseListener calls back into
 * setBannerSize, setBannerImage and clickBanner. setBannerSize scales the height from the width
 * measured in init, so init must run before a reply arrives.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brabelor.http.CSyncApi;
import com.brabelor.http.HttpManager;
import com.brabelor.http.VolleySingleton;

import java.lang.reflect.Method;

public class BannerView extends NetworkImageView {

	// 기본 배너 높이
	private static final int DEFAULT_HEIGHT_DP = 50;

	// 스크린 크기
	private int mWidth = 0;
	private int mHeight = 0;
	
	
	/**
	 * Used to start activities and cast to Activity in getScreenSize, so the view needs an
	 * Activity context.
	 */
	private Context mContext;
	private ImageLoader mImageLoader;

	
	// 응답 리스너
	private Response.Listener mListener = new BannerResponseListener(this);
	
	// 에러 리스너
	private Response.ErrorListener mErrListener = new BannerErrorListener(this);
	
	
	public BannerView(Context context) {
		super(context);
		mContext = context;
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	
	/**
	 * If no activity can handle the URL the exception is printed and nothing else happens.
	 */
	final void clickBanner(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void getScreenSize() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    // This cast sits outside the try, so a non-Activity context throws ClassCastException from
	    // init.
	    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
	    try {
	        // API 17 이상
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            display.getRealMetrics(metrics);
	            mWidth = metrics.widthPixels;
	            mHeight = metrics.heightPixels;
	        }
	        // API 17 미만
	        else {
	            // Below API 17 getRawWidth and getRawHeight are hidden, so they are reached by
	            // reflection; if that fails the old size stays, 0 on first use.
	            Method getWidth = Display.class.getMethod("getRawWidth");
	            Method getHeight = Display.class.getMethod("getRawHeight");
	            mWidth = (Integer) getWidth.invoke(display);
	            mHeight = (Integer) getHeight.invoke(display);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Initializing BannerView
	 */
	public void init() {
		mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
		this.setVisibility(View.VISIBLE);
					
		getScreenSize();
		
		// 배너 사이즈는 기본으로 Fit-XY 처리
		this.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Ad Image, size Info loading
	 * 
	 * @param ad_type
	 * @param sel_app_id
	 * @param sel_mem_id
	 * @param android_ad_id
	 * @param is_dev
	 */
	public void requestApi(int ad_type, String sel_app_id,
						   String sel_mem_id, String android_ad_id, boolean is_dev) {
		
		try {
			// Only the member id is encrypted; the other parameters go into the URL as given,
			// without encoding.
			String encSelMemId = AES_Util.encrypt(sel_mem_id);
			String apiHost = is_dev ? CSyncApi.API_HOST_DEV: CSyncApi.API_HOST;
			String apiUri = (String)CSyncApi.API_MAP.get("get_content");
			String query = "?partner_id=" + sel_app_id + "&cust_id=" + encSelMemId + "&os=android&android_ad_id=" + android_ad_id + "&ad_type=" + ad_type;
			String url = apiHost + apiUri + query;
			
			HttpManager httpLoader = new HttpManager(mContext);
			httpLoader.requestHttpGet(url, null, mListener, mErrListener, "get_content");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load the banner image from the given URL
	 */
	public void setBannerImage(String url) {
		setImageUrl(url, mImageLoader);
	}
	
	/**
	 * Banner Resize
	 * 
	 * @param setDefaultHeight
	 * @param width
	 * @param height
	 */
	public void setBannerSize(boolean setDefaultHeight, int width, int height) {
		
		// 다른 단위를 픽셀로 변환 DP -> 픽셀
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// getLayoutParams is null until the view has a parent or set params, so an earlier call
		// throws NullPointerException.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		
		if (setDefaultHeight) {
			// 50 dp in pixels, for example 100 px at a density of 2.0.
			params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP, metrics);
		} else {
			// 스크린 너비에 맞춰 배너 비율 유지
			params.height = mWidth * height / width;
		}
		
		this.setLayoutParams(params);
	}
	
}
