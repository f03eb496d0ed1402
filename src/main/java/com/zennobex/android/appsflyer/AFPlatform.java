/*
 * Sends game lifecycle and purchase events to the AppsFlyer SDK. The constructor reads device
 * identifiers and takes the SDK key from the AFKey entry of the bundled config.xml. It then queues
 * SDK start-up and, two seconds later, an OpenGame event. Each public af* method posts a message
 * id to mHandler, and the handler makes the matching AppsFlyerLib call on the looper of the thread
 * that built this object, so events reach the SDK in the order they were posted. Purchase details
 * pass through instance fields that afPay sets and that are read only when its message is handled.
 */
package com.zennobex.android.appsflyer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.vellavik.commonsdk.utils.KZUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AFPlatform 
{
	SharedPreferences pref;

	private String TAG = "Platform";

	private String mIMEI = "";

	private String mPackageName = "";

	private Activity mActivity = null;

	private ProgressDialog mProgressDialog = null;

	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();

	private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();

	/**
	 * Orders keyed by order ID; cancel adds the current order here while holding this table's
	 * lock.
	 */
	private Hashtable<String, PayInfo> mOrderList = new Hashtable<String, PayInfo>();

	private PayInfo mCurPayInfo = null;

	// appsflyer//
	private String afkey = "";
	/**
	 * Set by getDeviceId in the constructor and handed to the SDK in doafinit; they stay empty
	 * strings if the lookup throws.
	 */
	private String imei = "";
	private String ANDROID_ID = "";
	private int sum = 0;


	/**
	 * Key-value settings parsed from the config.xml asset; the AFKey entry supplies the SDK key.
	 */
	public Map<String, String> configInfo = null ;
	private MInfo roleInfo = null;

	public AFPlatform(Activity activity)
	{
		Log.v(TAG, "AFPlatform");

		mActivity = activity;

		try {
			// Runs synchronously before afinit, so imei and ANDROID_ID are filled by the time the
			// init message is handled.
			getDeviceId(mActivity);
			configInfo = KZUtils.getConfigInfo( mActivity .getResources().getAssets().open("config.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.afkey = configInfo.get("AFKey");
		
		initMessage();
		// Init is queued at once while afOpenGame waits 2000 ms on the same looper, so
		// startTracking runs before the OpenGame event is tracked.
		this.afinit(afkey);
		
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
            	afOpenGame();
            }
        }, 2000);

	}

	
	/**
	 * Stores the telephony device id and the secure ANDROID_ID in fields; an exception is only
	 * logged and leaves earlier values. Returns null when the device id is null or empty,
	 * otherwise the id.
	 */
	public String getDeviceId(Context context) {

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			imei = tm.getDeviceId();
			ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			

			Log.v(TAG, "deviceId===" + imei);
			Log.v(TAG, "ANDROID_ID===" + ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(imei) ? null : imei;
	}

	/**
	 * Sets mIMEI to the telephony device id, falling back to the Wi-Fi MAC address when that id is
	 * null or empty, and records the package name.
	 */
	private void initMessage() 
	{
		  
		TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if ( tel != null ) 
		{
			mIMEI = tel.getDeviceId();
		}

		if ( TextUtils.isEmpty(mIMEI) ) 
		{
			WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			if ( wm != null ) 
			{
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}

		mPackageName = mActivity.getPackageName();

	}

	/**
	 * Message ids for mHandler; each maps to one SDK call in handleMessage, and unknown ids fall
	 * to the default branch and are ignored.
	 */
	private static final int AFINIT = 0;
	private static final int AFOPENGAME = 1;
	private static final int AFSTARTCREATEROLE = 2;
	private static final int AFENDCREATEROLE = 3;
	private static final int AFNEWTASK = 4;
	private static final int AFSTARTPAY = 5;
	private static final int AFPAY = 6;
	private static final int AFENDPAY = 7;
	private static final int AFNEWREGIST = 8;
	/**
	 * Built during field initialisation, which runs before the constructor body, so afinit can
	 * post to it from the constructor; the no-argument Handler binds to the creating thread's
	 * looper.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch ( msg.what ) 
			{				
				case AFINIT:
				{
					Log.v(TAG, "doafinit");
					doafinit();
					break;
				}
				case AFOPENGAME:
				{
					Log.v(TAG, "doOpenGame");
					doOpenGame();
					break;
				}
				case AFSTARTCREATEROLE:
				{
					Log.v(TAG, "doStartCreateRole");
					doStartCreateRole();
					break;
				}
				case AFENDCREATEROLE:
				{
					Log.v(TAG, "doEndCreateRole");
					doEndCreateRole();
					break;
				}
				case AFNEWTASK:
				{
					Log.v(TAG, "donewtask");
					donewtask();
					break;
				}
				case AFSTARTPAY:
				{
					Log.v(TAG, "doStartPay");
					doStartPay();
					break;
				}
				case AFPAY:
				{
					Log.v(TAG, "doafpay");
					doafpay();
					break;
				}
				case AFENDPAY:
				{
					Log.v(TAG, "doEndPay");
					doEndPay();
					break;
				}
				
				case AFNEWREGIST:
				{
					Log.v(TAG, "dosdknewregist");
					dosdknewregist();
					break;
				}

				default:
					break;
			}
		}

		// Like the other lifecycle events, sends a one-entry map whose key and value both equal
		// the event name.
		private void donewtask() {
			Log.v(TAG, "donewtask=======");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("new_task", "new_task");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"new_task", eventValue);
		}

		private void doafinit() 
		{
			Log.v(TAG, "doafinit=======;key=" + afkey + ";imei==" + imei
					+ ";ANDROID_ID==" + ANDROID_ID);

			// Both identifiers are handed over first, then startTracking gets the application and
			// the afkey value current when this message is handled.
			AppsFlyerLib.getInstance().setImeiData(imei);
			AppsFlyerLib.getInstance().setAndroidIdData(ANDROID_ID);
			AppsFlyerLib.getInstance().startTracking(
					mActivity.getApplication(), afkey);
			Log.v(TAG, "doafinitend=======;key=" + afkey + ";imei==" + imei
					+ ";ANDROID_ID==" + ANDROID_ID);
		}

		private void doOpenGame()
		{
			Log.v(TAG, "=======doopengame");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("OpenGame", "OpenGame");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"OpenGame", eventValue);
		}

		private void dosdknewregist()
		{
			Log.v(TAG, "=======dosdknewregist");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("sdknewregist", "sdknewregist");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"sdknewregist", eventValue);
		}

		private void doStartCreateRole() 
		{
			Log.v(TAG, "=======doStartCreateRole");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("StartCreateRole", "StartCreateRole");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"StartCreateRole", eventValue);
		}

		private void doEndCreateRole()
		{
			Log.v(TAG, "=======doEndCreateRole");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("EndCreateRole", "EndCreateRole");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"EndCreateRole", eventValue);
		}

		private void doStartPay() 
		{
			Log.v(TAG, "=======doStartPay");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("StartPay", "StartPay");
			AppsFlyerLib.getInstance().trackEvent(mActivity,
					"StartPay", eventValue);
			
		}

		private void doafpay() 
		{
			// Reads the shared purchase fields at handling time, not at the time afPay queued the
			// message.
			Log.v(TAG, "doafpay=======;afprice=" + afprice + "afpid=" + afpid
			+ "afpname=" + afpname + "afcurrency=" + afcurrency);
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The price string is passed unchanged as revenue, under AppsFlyer's standard purchase
			// parameter keys and the af_purchase event name.
			eventValue.put("af_revenue", afprice);
			eventValue.put("af_content_id", afpid);
			eventValue.put("af_content_type", afpname);
			eventValue.put("af_currency", afcurrency);
			AppsFlyerLib.getInstance().trackEvent(mActivity,
			"af_purchase", eventValue);
		}

	};
	
	/**
	 * Declared on the outer class but reached only through the AFENDPAY message, so it also runs
	 * on the handler's thread.
	 */
	private void doEndPay() 
	{
		Log.v(TAG, "=======doEndPay");
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("EndPay", "EndPay");
		AppsFlyerLib.getInstance().trackEvent(mActivity,
				"EndPay", eventValue);
		
	}

	/**
	 * The handler reads afkey when it runs, so a second call before handling changes the key that
	 * both queued inits use.
	 */
	public void afinit(String key) 
	{
		afkey = key;
		mHandler.sendEmptyMessage(AFINIT);
	}
	public void afOpenGame()
	{
		mHandler.sendEmptyMessage(AFOPENGAME);
	}
	
	public void afSdkNewRegist(){
		Log.v(TAG, "afSdkNewRegist");
		mHandler.sendEmptyMessage(AFNEWREGIST);
	}

	public void afStartCreateRole() 
	{
		mHandler.sendEmptyMessage(AFSTARTCREATEROLE);
	}

	public void afEndCreateRole()
	{
		mHandler.sendEmptyMessage(AFENDCREATEROLE);
	}

	public void afNewTask()
	{
		mHandler.sendEmptyMessage(AFNEWTASK);
		
	}

	public void afStartPay() {
		mHandler.sendEmptyMessage(AFSTARTPAY);
		
	}

	/**
	 * Purchase details shared between afPay and doafpay.
	 */
	private String afprice;
	private String afpid;
	private String afpname;
	private String afcurrency;
	private String aforder;
	private String afrole;
	private String afrolelevel;

	/**
	 * Overwrites the shared fields before queueing; if two calls come before handling, for example
	 * prices "1.99" then "4.99", both AFPAY messages report "4.99".
	 */
	public void afPay(String price, String productid, String pname,String currency) 
	{
		Log.v(TAG, "msgafpay=======;price=" + price + ";productid=" + productid
				+ ";pname=" + pname);
		afprice = price;
		afpid = productid;
		afpname = pname;
		afcurrency = currency;
		mHandler.sendEmptyMessage(AFPAY);
	}
	
	public void afEndPay() {
		mHandler.sendEmptyMessage(AFENDPAY);
	}

    public void start() {
    }
    
    /**
     * Builds a cancelable spinner only when none is showing; cancelling clears the field before
     * calling cancel, so the next call can create a fresh dialog.
     */
    private void showProgressDialog() {
		if ( mProgressDialog == null ) {
			mProgressDialog = new ProgressDialog(mActivity);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.setMessage("please wait...");
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		public void onCancel(DialogInterface dialog) {
	    			mProgressDialog = null;
	    			cancel();
	    		}
	    	});
	        mProgressDialog.show();
		}
    }
    
	/**
	 * Dismisses and drops the dialog; does nothing when none is showing.
	 */
	private void hideProgressDialog() {
		if ( mProgressDialog != null ) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
    
	/**
	 * Role and server details held as strings; toString leaves out Balance, PartyName and
	 * VipLevel.
	 */
	class MInfo {

		public String ServerId = "";
		public String ServerName = "";
		public String RoleId = "";
		public String RoleName = "";
		public String RoleLevel = "";
		public String Balance = "";
		public String PartyName = "";
		public String VipLevel = "";
		public String DataType = "";
		public String ExtendData = "";

		@Override
		public String toString() {
			return "Info [ServerId=" + ServerId + ", ServerName=" + ServerName
					+ ", RoleId=" + RoleId + ", RoleName=" + RoleName
					+ ", RoleLevel=" + RoleLevel + ", DataType=" + DataType
					+ ", ExtendData=" + ExtendData + "]";
		}

	}
	
    private class PayInfo
    {
    	public static final int STATUS_FAILED = 0;
    	public static final int STATUS_SUCCESSFUL = 1;
    	
    	/**
    	 * -1 matches neither STATUS_FAILED nor STATUS_SUCCESSFUL, so a new PayInfo reports neither
    	 * outcome.
    	 */
    	public int mStatus = -1;
    	public int mServerStatus = -1;
    	public String mOrderID = "";
    	public String mProductId = "";
    	public String mPrice = "";
        public String mUID = "";
    	public String mCBURL = "";
    	public String mChannelID = "";
    	public String mUserData = "";
    	public String mName = "";
    	public String mDesc = "";
    	public int mRequestCount = -1;
    	
		@Override
		public String toString() {
			return "PayInfo [mStatus=" + mStatus + ", mServerStatus="
					+ mServerStatus + ", mOrderID=" + mOrderID
					+ ", mProductId=" + mProductId + ", mPrice=" + mPrice
					+ ", mUID=" + mUID + ", mCBURL=" + mCBURL
					+ ", mChannelID=" + mChannelID + ", mUserData=" + mUserData
					+ ", mName=" + mName + ", mDesc=" + mDesc
					+ ", mRequestCount=" + mRequestCount + "]";
		}
    }

	/**
	 * Short toast tied to mActivity.
	 */
	public void ShowToast(String msg) {

		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

    /**
     * Files the current order in mOrderList under its order ID; nothing is stored when there is no
     * current order or its ID is empty, and a repeated ID replaces the earlier entry.
     */
    private void cancel() 
    {
    	if ( mCurPayInfo != null && !mCurPayInfo.mOrderID.equals("") ) 
    	{
    		synchronized ( mOrderList ) {
        		mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
    		}
    	}
    }
    
	/**
	 * Tells the user with a toast, then files the current order through cancel.
	 */
	private void onError() {
		 
		ShowToast("Network error, please try again.");
		cancel();
	}
}
