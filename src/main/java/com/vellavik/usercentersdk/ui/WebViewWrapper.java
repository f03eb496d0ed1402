/*
 * A WebView subclass for in-app pages. Both constructors enable JavaScript and wide-viewport
 * overview mode, register a MyInterface instance to page script under the name "Unity", and set a
 * plain WebViewClient so links open inside the view. Back presses first go back through page
 * history, either through dispatchKeyEvent or through onBackKey when the host calls the listener.
 * They fall through only when there is no history. Page script can close the host activity through
 * MyInterface, which uses the mActivity captured at construction.
 */
package com.vellavik.usercentersdk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellavik.usercentersdk.widget.WrapperActivity;

public class WebViewWrapper extends WebView implements WrapperActivity.BackKeyListener {
	
	public static final String TAG = "WebViewWrapper";
	/**
	 * Stays null when the attribute constructor gets a non-Activity context; the bridge methods
	 * then only log and close nothing.
	 */
	private Activity mActivity = null;

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(context instanceof Activity)
        	mActivity = (Activity)context;

        // Enable JavaScript
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        // Expose JavaScript interface to target instance
        this.addJavascriptInterface(new MyInterface(), "Unity");

        this.setWebViewClient(new WebViewClient());
    }

    /**
     * Rejects a non-Activity context with IllegalArgumentException, and loads url only after the
     * settings and the bridge are in place, so the first page already sees them.
     */
    public WebViewWrapper(Context context, String url) {
        super(context);
        if(context instanceof Activity){
        	mActivity = (Activity)context;
        } else {
        	throw new IllegalArgumentException("PayView's context must be an Activity!");
        }

        // Enable JavaScript
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        // Expose JavaScript interface to target instance
        this.addJavascriptInterface(new MyInterface(), "Unity");

        this.setWebViewClient(new WebViewClient());
        this.loadUrl(url);
    }
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean consumed = false;
	    // Only the first ACTION_DOWN of BACK with history is consumed, and it goes back one page.
	    // Key-ups, auto-repeats, other keys, or an empty history all go to super.
	    if(event.getAction() == KeyEvent.ACTION_DOWN){
	    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    		if(canGoBack()){
	    			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    			{
	    				goBack();
	    				consumed = true;
	    			}    		
	    		}
	    	}    
	    }
	    if(!consumed)
	    	consumed = super.dispatchKeyEvent(event);
	    return consumed;    
	}
    
    /**
     * Returns true after going back one page, and false on empty history so the caller can handle
     * back itself.
     */
    public boolean onBackKey(){
    	boolean consumed = false;
    	if(canGoBack()){
    		goBack();
    		consumed = true;
    	}
    	return consumed;
    }

    @SuppressWarnings("unused")
    public class MyInterface {
    	@JavascriptInterface
        public void finishActivity(){
        	Log.v(WebViewWrapper.TAG, "Finish activity!");
        	if(mActivity != null)
        		mActivity.finish();
        }
    	
        @JavascriptInterface
        public void call(String command) {
        	Log.v(WebViewWrapper.TAG, "Finish activity!"+command);
        	// The match ignores case, so "EXIT" also closes the activity; null or any other
        	// command is only logged.
        	if(command != null && command.equalsIgnoreCase("exit")){
        		 if(mActivity != null)
        			 mActivity.finish();
        	}
        }
    }


}
