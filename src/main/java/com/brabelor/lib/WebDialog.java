/*
 * Shows a full-screen activity that loads a remote popup page in a WebView and turns the page's
 * JavaScript alerts into native actions. onCreate builds the layout, installs a chrome client and
 * a page client, then loads a page whose query string carries values passed in through the intent
 * extras. The chrome client hands alert text to utils.isAppCommand, which parses it into
 * utils.mParams. This class acts on the "popup" and "close" actions itself and passes any other
 * non-null action to utils.doAlert. The page client shows a wait dialog while a page loads, and
 * when the page finishes it places the WebView in the centre of the layout at 300 by 280 dp.
 * BrabelorSession's popup flag is set to true in onCreate and to false in onDestroy.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brabelor.http.util.RedLog;

/**
 * Activity that hosts the popup page. It is registered as its own click listener, but onClick only
 * logs.
 */
public class WebDialog extends Activity implements View.OnClickListener{
    
    WebView 	 		mWebView;
    Context 	 		ctx;
    /**
     * Wait dialog shared by the page callbacks. onPageStarted creates it on first use or replaces
     * it once it is no longer showing, and onDestroy dismisses it and clears the field.
     */
    ProgressDialog 	 	progress	= null;
    /**
     * Root layout set as the content view. The WebView is added to it only after a page finishes,
     * so nothing is visible while the first load runs.
     */
    RelativeLayout 	 	relative	= null;
    /**
     * Command parser and dispatcher bound to this activity and its WebView. Its mParams holds the
     * parameters of the latest command alert.
     */
    utils				utils;

	
	@Override	
	public void onClick(View v) {
		RedLog.d("onClick: =====>>>>>");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        					 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
          
        
        // The WebView is created here but not attached; onPageFinished attaches it.
        relative = new RelativeLayout(this);
        mWebView = new WebView(this);
        setContentView(relative);
        
        BrabelorSession.setPopup(true);
    	
    	// 유틸리티 객체 생성.
        utils = new utils(this, this.getPackageManager(), mWebView);

        // 웹 세팅.
        WebSettings set = mWebView.getSettings();
        // JavaScript is required because commands arrive from the page as alert() calls.
        set.setJavaScriptEnabled(true);
      
        ctx = this; 
      

        // 웹 크롬 클라이언트.
        final class WebChrome extends WebChromeClient {

            /**
             * Alert text that starts with the command prefix is parsed and run, and the alert is
             * confirmed at once with no dialog shown. Any other text shows a non-cancelable native
             * dialog whose OK button confirms it. Returning true tells the WebView the alert is
             * handled here. For example, "app_cmd>action=close" just ends the activity.
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            	if (utils.isAppCommand(message)) {
					RedLog.i("AppCommand: " + message);
	            	
	            	String action = (String) utils.mParams.get("action");
	            	
	            	RedLog.i("action: "+ action);
	            	
	            	if (action != null) {
		            	// A popup command opens AdsyncDetail with the ad_no from the same command
		            	// and then closes this activity.
		            	if (action.equals("popup")) {
		            		// Interstitial Popup

		            		String ad_no = (String) utils.mParams.get("ad_no");
		            		
		            		Intent	intent = new Intent(ctx, AdsyncDetail.class);
		            		
		            		intent.putExtra("com.brabelor.ad_no", ad_no); 
		            		ctx.startActivity(intent);
		            		
		            		finish();
		            		
		            	}else if (action.equals("close")) {
		            		finish();
		            	} else {
		            		// Actions not handled here, such as toast or market, go to the shared
		            		// dispatcher, which reads the same mParams.
		            		utils.doAlert();
		            	}
	            		
	            	}
	            	
	            	// alert 종료.
	            	result.confirm();
	            	
				} else {
					// Plain alerts get a native dialog, and the page's alert() stays blocked until
					// OK is pressed.
					AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		            b.setTitle("알림")
		            .setMessage(message)
		             .setPositiveButton(android.R.string.ok,
		                 new AlertDialog.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                     result.confirm();
		                 }
		             })
		            .setCancelable(false);
		            b.create();
		            b.show();	
				}
            	
                return true;
            }

            /**
             * Shows a native OK/Cancel dialog that cannot be dismissed any other way, so the
             * page's confirm() receives true or false only from a button press.
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            	
	            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
	            b.setTitle("알림")
	            .setMessage(message)
	            .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    result.confirm();
	                }
	            })
	            .setNegativeButton(android.R.string.cancel,
	                new AlertDialog.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    result.cancel();
	                }
	            })
	            .setCancelable(false);
	
	            b.create();
	            b.show();
	            
                return true;   
            }

        }
 
        
        // 웹 클라이언트.
        final class WebClient extends WebViewClient { 
        	
            /**
             * Every navigation is loaded inside this WebView instead of being handed to another
             * app.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
            	return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// Dismisses the wait dialog shown by onPageStarted.
            	if (progress.isShowing())
		        	progress.dismiss();
		        
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            	
            	params.addRule(RelativeLayout.CENTER_IN_PARENT);
            	
            	// Converts dp to pixels: at a density of 2.0 the box becomes 600 by 560 pixels.
            	float density = getResources().getDisplayMetrics().density;


            	params.width	= (int) ( 300 * density);
            	params.height	= (int) ( 280 * density);
            	mWebView.setLayoutParams(params);
            	// The parent check keeps a later finished page from adding the same view a second
            	// time, which addView would reject with an exception.
            	if (mWebView.getParent() == null)
            		relative.addView(mWebView);
            	
		        super.onPageFinished(view, url);
            }
      
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	if (view != null) {	    	
            		
            		// A new dialog is shown only when none is visible, so redirects within one
            		// load do not stack dialogs.
            		if (progress == null) {
    		    		progress = ProgressDialog.show(view.getContext(), "", "잠시만 기다려주세요.");
    	    		} else {
    	    			if(!progress.isShowing()) {
    	    				progress = ProgressDialog.show(view.getContext(), "", "잠시만 기다려주세요.");
    	    			}
    	    		}
            		
	            	super.onPageStarted(view, url, favicon);
            	}
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
            		String description, String failingUrl) {
			      
            	// Load errors also dismiss the wait dialog so it does not stay up over the failed
            	// page.
            	if (progress.isShowing())
		           	progress.dismiss();
            
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }	        
        }
       
        mWebView.setWebChromeClient(new WebChrome());
        mWebView.setWebViewClient(new WebClient());
       
        // Gives the WebView focus so the page receives key input.
        mWebView.requestFocus(View.FOCUS_DOWN);
      
        String partner_id = getIntent().getStringExtra("com.brabelor.partner_id");
        
        // 웹페이지 쿼리리스트 생성
        String url 	= "http://partner.offerwall.example/partner/popup.php?";
        // Extras are appended without URL encoding, and a missing extra is appended as the literal
        // text "null".
        url 		+= "partner_id=" 	 + partner_id;
        url 		+= "&phone_number=" + getIntent().getStringExtra("com.brabelor.phone_number");
        url 		+= "&device_id=" 	 + getIntent().getStringExtra("com.brabelor.device_id");
        url 		+= "&advertising_id=" 	 + getIntent().getStringExtra("com.brabelor.advertising_id");
        url 		+= "&cust_id="     	 + getIntent().getStringExtra("com.brabelor.cust_id");
        url 		+= "&market=" 	 	 + getIntent().getStringExtra("com.brabelor.market");
        url 		+= "&ad_no=" 	 	 + getIntent().getStringExtra("com.brabelor.ad_no");
        url 		+= "&sdk_ver=" + BrabelorSession.SDK_VERSION;
        
 
        mWebView.loadUrl(url);
        
    } 

	
    @Override
    protected void onDestroy() {

    	// Clears the popup flag set in onCreate.
    	BrabelorSession.setPopup(false);
        
    	// Dismissing the dialog here keeps it from outliving the activity's window.
    	if (progress != null) {
    		progress.dismiss();
    		progress = null;
    	}

    	relative.removeView(mWebView);
    	if (relative != null) {
    		relative = null;
    	}

    	// The WebView's children are removed and the WebView is destroyed only after it has been
    	// taken out of the layout.
    	if (mWebView != null) {
    		mWebView.removeAllViews();
    		mWebView.destroy();
    	}
    	
        super.onDestroy();
    }
	    
	
}
