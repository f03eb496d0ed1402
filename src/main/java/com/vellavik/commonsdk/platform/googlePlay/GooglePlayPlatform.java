/*
 * Connects a game client to Google Play billing and to a payment server: it logs the user in
 * through outside callbacks, creates server orders, runs the Play purchase flow, has the server
 * check each receipt and then consumes the item. A payment starts at payPurchase and goes through
 * the Handler, then to doRequestOrderId, doPay and mPurchaseFinishedListener, then to
 * doRequestOrderStatus and mGetOrdersStatusListener. Results are queued in mNotifyList and passed
 * to the PayCallBack by notifyResult. The IabHelper runs one async job at a time, so the flag
 * mHelperAsyncInProgress and a pending consume list order its calls. init must run first, because
 * it sets the Activity, config, device fields, HTTP client and helper that every later step uses.
 */
package com.vellavik.commonsdk.platform.googlePlay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vellavik.commonsdk.platform.KZUser;
import com.vellavik.commonsdk.platform.KZUserListener;
import com.vellavik.commonsdk.platform.PayCallBack;
import com.vellavik.commonsdk.platform.Var;
import com.vellavik.commonsdk.utils.JSONHttpRequest;
import com.vellavik.commonsdk.utils.JSONHttpRequestListener;
import com.vellavik.commonsdk.utils.JSONHttpRequestStub;
import com.vellavik.commonsdk.utils.KZUtils;
import com.zennobex.android.gpv3purchase.util.IabHelper;
import com.zennobex.android.gpv3purchase.util.IabResult;
import com.zennobex.android.gpv3purchase.util.Inventory;
import com.zennobex.android.gpv3purchase.util.Purchase;
import com.zennobex.android.gpv3purchase.util.SkuDetails;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all login and purchase state in one object; getInstance creates it lazily, and init makes
 * the object it runs on the shared instance.
 */
public class GooglePlayPlatform {
	/**
	 * Text set by SetSDKListening; it is put in front of the failure message that loginCallBack
	 * sends to the listener.
	 */
	private String SDKListening;
	private KZUserListener userListener;
	private PayCallBack callBack;
	private String loginParams;
	private String TAG="vellavik///GooglePlayPlatform";
	public static GooglePlayPlatform instance = null;
	/**
	 * User-facing texts for the network-error toast and the progress dialog.
	 */
	private static final class strings {
		public static String NetworkError = "Network error，please retry";
		public static String Connecting = "Connecting, please wait";
	};
	
	public GooglePlayPlatform() {
		Log.d(TAG, "===GooglePlayPlatform");
	};

	/**
	 * The mHandler field is built along with the object, and Handler() needs a Looper on the
	 * calling thread, so the first call must come from such a thread, usually the UI thread.
	 */
	public static GooglePlayPlatform getInstance() {
		if (instance == null) {
			instance = new GooglePlayPlatform();
		}
		return instance;
	}
	public void SetSDKListening(String sdkListeningValues){
		SDKListening=sdkListeningValues;
	}
	// 初始化
	private boolean mStarted;
	
	/**
	 * Stays null when config.xml cannot be read; initGooglePlay then uses an empty public key and
	 * keeps the current request code.
	 */
	public Map<String, String> configInfo = null;

	private boolean mIsLogined =false; 
	private boolean mIsLogout =false; 
	
	/**
	 * Set to 1 by loginSuccess and to 0 by loginFaild; stays -1 until one of them runs.
	 */
	private int loginStatus=-1;

	/**
	 * JSON login session built by loginSuccess; getToken returns it, and logout clears it.
	 */
	private String Session =null;
	
	private Activity mActivity;
	/**
	 * Takes the interval in seconds and the retry count as decimal strings, for example "5" and
	 * "3" give 5000 ms and 3 tries. A non-numeric string throws NumberFormatException.
	 */
	public void setIntervalAndCount(String setInterval,String setTryCount){
		mRequestInterval = Integer.parseInt(setInterval)* 1000;
		mTryRequestCount =Integer.parseInt(setTryCount);
		Log.v(TAG, "setIntervalAndCount()");
	}
	
	/**
	 * The order of steps matters: config.xml must be read before initGooglePlay takes its key and
	 * request code, and initMessage must fill the package and device fields before any order
	 * request sends them.
	 */
	public void init(Activity activity) {
		instance=GooglePlayPlatform.this;
		mActivity = activity;
		// Any failure is only printed, so configInfo stays null and setup goes on with defaults.
		try {
			configInfo = KZUtils.getConfigInfo(mActivity.getResources()
					.getAssets().open("config.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// 消息引擎
		initMessage();

		mJSONHttpRequest = new JSONHttpRequest(mActivity, 2);

		// 初始化Google Play支付功能
		initGooglePlay();
		// 开始支持支付功能
		startPurchase();
	}

	// 消息引擎
	private final String mHistoryFileName = "googlePlayhistory.dat";

	/**
	 * Device identifier sent as "imei" with each order; it falls back to the Wi-Fi MAC address
	 * when the telephony id is missing.
	 */
	private String mIMEI;
	private String mPackageName;
	private String mGVersion;
	private String AppName;

	private ProgressDialog mProgressDialog=null;

	/**
	 * Collects the device and app identifiers that doRequestOrderId sends with every order
	 * request.
	 */
	private void initMessage() {
		TelephonyManager tel = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tel) {
			// getDeviceId can throw, for example a SecurityException when the phone-state
			// permission is missing; the catch then tries the Wi-Fi MAC address.
			try {
				mIMEI = tel.getDeviceId(); 
			} catch (Exception ex) {
				WifiManager wm = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
				if (null != wm) {
					mIMEI = wm.getConnectionInfo().getMacAddress(); 
				}
			}
		}
		// Covers the case where getDeviceId returns null or empty without throwing, or no
		// TelephonyManager exists.
		if (TextUtils.isEmpty(mIMEI)) {
			WifiManager wm = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			if (null != wm) {
				mIMEI = wm.getConnectionInfo().getMacAddress(); 
			}
		}
		Log.d(TAG, "mIMEI===" + mIMEI);

		mPackageName = mActivity.getPackageName();
		// Falls back to version "0" when the package lookup fails.
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mPackageName, 0);
			mGVersion = info.versionName;
		} catch (Exception e) {
			mGVersion = "0";
		}
		ApplicationInfo appInfo = mActivity.getApplicationInfo();
		AppName = (String) mActivity.getPackageManager().getApplicationLabel(appInfo);
	}

	// Google Play支付功能

	private IabHelper mHelper;

	/**
	 * Builds the IabHelper with the configured key and starts its async setup; the inventory is
	 * queried only after setup succeeds.
	 */
	private void initGooglePlay() {
		String base64EncodedPublicKey = "";
		if (configInfo != null) {
			base64EncodedPublicKey = configInfo.get("GooglePlay_PublicKey");
			Log.d(TAG, "base64EncodedPublicKey===" + base64EncodedPublicKey);
			// This request code is passed to launchPurchaseFlow, and the same code must come back
			// through onActivityResult for the helper to handle the result.
			Constants.RC_REQUEST = Integer.parseInt(configInfo
					.get("GooglePlay_RC_REQUEST"));
			Log.d(TAG, "RC_REQUEST===" + Constants.RC_REQUEST);
		}
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);


		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// The listener runs later; it shows an error toast on failure and queries the inventory on
		// success.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Fetches the purchases the account still owns so each one can be checked again by
				// the server.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		// Sets mStarted so that notifyResult delivers queued results.
		startPurchase();
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Failed queries end silently. On success, every owned purchase, including ones left
		// unconsumed in earlier sessions, is sent for server verification.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null){
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			
			List<Purchase> items = inventory.getAllPurchases();

			for (Purchase p : items) {
				// 验证发货
				doRequestOrderStatus(p);
			}
		}
	};

	// request product details;

	private Handler mHandler = new Handler() {
		// Runs on the thread that created the Handler. kPay reads mCurPayInfo, which payPurchase
		// set just before posting.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case kPay:
				doRequestOrderId();
				break;
			case kDetails:
				// requestProductsInfo posts the product id array as msg.obj.
				String[] skus = (String[]) msg.obj;
				doRequestDetails(skus);
				break;
			}
		}
	};

	/**
	 * Message codes for mHandler: one starts an order request, the other a product-details query.
	 */
	private final int kPay = 1;
	private final int kDetails = 2;

	/**
	 * Only logs; the listener actually used comes from login.
	 */
	public void setKZUserListener(KZUserListener lisntener) {
		Log.d(TAG, "===setKZUserListener");
	}

	/**
	 * Only stores the listener and params; the outcome arrives later through loginSuccess or
	 * loginFaild, which must come after this call so that userListener is set.
	 */
	public void login(String params, KZUserListener listener) {
		Log.d(TAG, "===login");
		userListener = listener;
		loginParams = params;
		
	}

	/**
	 * Clears the session, so getToken returns "" afterwards, and tells the listener if one is set.
	 */
	public void logout() {
		Log.d(TAG, "===logout!!");
		mIsLogined = false;
		Session = null;
		mIsLogout = true;
		if (userListener != null) userListener.onLogout(loginParams);
	}

	/**
	 * Stores the two ids as the session JSON and then reports status 1 through loginCallBack.
	 */
	public void loginSuccess(String FirebaseID,String identityToken) {
		Log.d(TAG, "loginSuccess");
		mIsLogined = true;
		loginStatus=1;
		Log.d(TAG, "setSession==uid="+FirebaseID+"idToken=="+identityToken);
		Session =getJsonStr("googlenew",FirebaseID, identityToken);
		Log.d(TAG, "setSession finish  session===" + Session);
		loginCallBack(loginStatus);
	}
	
	public void loginFaild() {
		Log.d(TAG, "loginFaild");
		mIsLogined = false;
		loginStatus=0;
		loginCallBack(loginStatus);
	}
	
	/**
	 * Builds a flat JSON object with type, uid, token and a fixed sign value; the session string
	 * returned by getToken has this form.
	 */
	private String getJsonStr(String type, String uid, String token) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("uid", uid);
			jo.put("token", token);
			jo.put("sign", "d61");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();

	}
	
	/**
	 * Status 1 or 2 builds a KZUser from the session token, stores it globally and reports
	 * success; 0 reports failure; any other value notifies nobody. userListener must already be
	 * set by login.
	 */
	public void loginCallBack(int result) {
		if (result== 1) {
			KZUser user = new KZUser(
					KZUtils.getChannel(mActivity), getToken(), KZUtils.getProductCode(mActivity));
			user.setChannelUserId(getUserId());
			user.setChannelLabel(KZUtils.getChannelLabel(mActivity));
			Var.user = user;
			KZUtils.setLoginedUser(user);
			userListener.onLoginSuccess(user, loginParams);
			
		} else if (result==0) {
			// The message joins the SDKListening text with the status, for example
			// "abc--loginFailed0".
			userListener.onLoginFailed(SDKListening+"--loginFailed"+result, loginParams);
		} else if (result== 2) {
			KZUser user = new KZUser(
					KZUtils.getChannel(mActivity), getToken(), KZUtils.getProductCode(mActivity));
			user.setChannelUserId(getUserId());
			user.setChannelLabel(KZUtils.getChannelLabel(mActivity));
			Var.user = user;
			KZUtils.setLoginedUser(user);
			userListener.onLoginSuccess(user, loginParams);
		}
		// After a successful login, sets mStarted again so purchase results can be delivered.
		if (mIsLogined) {
			startPurchase();
		}
	}

	public boolean isLogined() {
		return mIsLogined;
	}

	/**
	 * Returns "" before login or after logout, so KZUser gets an empty token in those states.
	 */
	public String getToken() {
		Log.d(TAG, "===getToken");
		if (Session != null) {
			Log.d(TAG, "getSID===" + Session);
			return Session;
		} else {
			Log.d(TAG, "getSI=== kong");
			return "";
		}
	}

	/**
	 * Always returns "", so the channel user id on KZUser is empty.
	 */
	public String getUserId() {
		Log.d(TAG, "===getUserId");
		return "";
	}

	/**
	 * Last role snapshot passed to setInfo; the toString output is only for logging.
	 */
	class Info {
		public String ServerId = "";
		public String ServerName = "";
		public String RoleId = "";
		public String RoleName = "";
		public String RoleLevel = "";
		public String Balance = "";
		public String PartyName = "";
		public String VipLevel = "";

		@Override
		public String toString() {
			return "Info [ServerId=" + ServerId + ", ServerName=" + ServerName
					+ ", RoleId=" + RoleId + ", RoleName=" + RoleName
					+ ", RoleLevel=" + RoleLevel + ", Balance=" + Balance
					+ ", PartyName=" + PartyName + ", VipLevel=" + VipLevel
					+ "]";
		}
	}

	private Info roleInfo = null;
	/**
	 * The order being paid; each payPurchase replaces it, and the order listeners read its
	 * mUserData when they report a failure.
	 */
	private PayInfo mCurPayInfo = null;

	/**
	 * Copies role and server fields into roleInfo, creating it on first use; _id and roleCTime are
	 * only logged.
	 */
	public void setInfo(String _id, String roleId, String roleName,
			String roleLevel, String serverId, String serverName,
			String balance, String vip, String parytName, String roleCTime) {
		Log.d(TAG, "======setInfo///java_id=" + _id + ";roleId=" + roleId
				+ ";roleName=" + roleName + ";roleLevel=" + roleLevel
				+ ";serverId=" + serverId + ";serverName=" + serverName
				+ ";balance=" + balance + ";vip=" + vip + ";parytName="
				+ parytName + ";roleCTime=" + roleCTime);
		if (roleInfo == null) {
			roleInfo = new Info();
		}

		roleInfo.ServerId = serverId;// 区id
		roleInfo.ServerName = serverName;// 区名
		roleInfo.RoleId = roleId;// 角色id
		roleInfo.RoleName = roleName;// 角色名
		roleInfo.RoleLevel = roleLevel;// 角色等级
		roleInfo.Balance = balance;// 角色余额
		roleInfo.PartyName = parytName;// 帮派名
		roleInfo.VipLevel = vip;// Vip等级
	}

	/**
	 * Product-details outcome: the done flag is set once a query ends, the result is 1 or 0, and
	 * the infos array holds four strings per product.
	 */
	boolean mIsRequestDetailsDone;
	int mRequestDetailsResult;
	String[] mRequestDetailsInfos;

	/**
	 * Orders that already had an order id when the user cancelled the progress dialog, keyed by
	 * that id.
	 */
	private Hashtable<String, PayInfo> mOrderList = new Hashtable<String, PayInfo>();


	/**
	 * Sets the gate that lets notifyResult deliver results; stopPurchase closes it and results
	 * wait in mNotifyList.
	 */
	public void startPurchase() {
		Log.d(TAG, "===startPurchase");
		mStarted = true;
	}

	public void stopPurchase() {
		Log.d(TAG, "===stopPurchase");
		mStarted = false;
	}

	/**
	 * Consumes the stored Play purchase for this server order id. An unknown or empty id, such as
	 * one from a failed payload, does nothing.
	 */
	public void finishPurchase(String orderID) {
		Log.d(TAG, "doFinishPurchase orderid:" + orderID);
		Purchase purchase = mPurchaseList.get(orderID);
		if (purchase != null) {
			consumeAsync(purchase);
			synchronized (mPurchaseList) {
				mPurchaseList.remove(orderID);
			}
		}
	}

	/**
	 * Posts to mHandler, so doRequestDetails runs on the handler's thread and not on the caller's.
	 */
	public void requestProductsInfo(String[] pids) {
		mHandler.obtainMessage(kDetails, pids).sendToTarget();
	}

	/**
	 * Maps each package-prefixed SKU back to the short id the caller gave, so results use the
	 * caller's ids.
	 */
	private Hashtable<String, String> mSkus = new Hashtable<String, String>();

	/**
	 * Sends the SKU list to Play asynchronously; a null or empty array, or an exception, records a
	 * failed result at once.
	 */
	private void doRequestDetails(String[] pids) {
		try {
			if (pids != null && pids.length > 0) {
				ArrayList<String> skulist = new ArrayList<String>();
				mSkus.clear();
				for (String _pid : pids) {

					String pid = _pid;
					// Ids without a dot get the package name in front, for example "gem60" in
					// package "com.a.b" becomes "com.a.b.gem60", and the short form is remembered.
					if (pid.indexOf(".") < 0) {
						pid = mPackageName + "." + pid;
						mSkus.put(pid, _pid);
					}

					skulist.add(pid);

				}
				mHelper.querySkuDetailsAsync(skulist,
						mQuerySkuDetailsFinishedListener);

				return;
			}
		} catch (Exception ex) {

		}

		// 返回失败;

		mIsRequestDetailsDone = true;
		// Failure outcome: done with result 0 and no infos.
		mRequestDetailsResult = 0;
		mRequestDetailsInfos = null;
	}

	/**
	 * Flattens the details into groups of pid, title, price and description, and maps SKUs back to
	 * their short ids.
	 */
	IabHelper.QuerySkuDetailsFinishedListener mQuerySkuDetailsFinishedListener = new IabHelper.QuerySkuDetailsFinishedListener() {
		public void onQuerySkuDetailsFinished(int resultCode,
				ArrayList<SkuDetails> detailList) {
			Log.d(TAG, "Query sku details finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Did the query succeed?
			if (resultCode == 0) {

				mRequestDetailsResult = 1;
				// Two products give an array of 8: the first takes slots 0 to 3 and the second
				// takes slots 4 to 7.
				mRequestDetailsInfos = new String[4 * detailList.size()];

				for (int i = 0; i < detailList.size(); i++) {

					// pid,名称，价格，描述
					String realpid = detailList.get(i).getSku();
					// SKUs that were given with a dot were never put in mSkus, so they keep their
					// full id.
					String mypid = mSkus.get(realpid);
					if (mypid != null) {
						realpid = mypid;
					}

					mRequestDetailsInfos[4 * i] = realpid;
					mRequestDetailsInfos[4 * i + 1] = detailList.get(i)
							.getTitle();
					mRequestDetailsInfos[4 * i + 2] = detailList.get(i)
							.getPrice();
					mRequestDetailsInfos[4 * i + 3] = detailList.get(i)
							.getDescription();
				}

				// Clears the mapping so the next query starts from empty.
				mSkus.clear();

				// 返回结果
				mIsRequestDetailsDone = true;

				return;

			}

			// 返回失败;

			mIsRequestDetailsDone = true;
			// A non-zero result code gives the same failure outcome as doRequestDetails.
			mRequestDetailsResult = 0;
			mRequestDetailsInfos = null;

		}
	};

	/**
	 * Stores the order details and callback, then lets the handler start the server order request.
	 * The callback receives every later notifyResult delivery.
	 */
	public void payPurchase(final String productId, final String name,
			final String productDesc, final String count, final String price,
			final String uid, final String url, final String userData,PayCallBack Callback) {
		this.callBack=Callback;
		Log.v(TAG, "payPurchase");
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productId;
		mCurPayInfo.mName = name;
		// The price arrives in fen as a decimal string: "600" becomes "6" and "599" becomes
		// "5.99". A non-numeric string throws NumberFormatException.
		mCurPayInfo.mPrice = valueOfRMBYuan(new BigDecimal(price)).toString();
		mCurPayInfo.mCBURL = url;
		mCurPayInfo.mDesc = productDesc;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannelID = KZUtils.getManifestMeta(mActivity,
				"KZGAME_CHANNEL_CODE");
		mCurPayInfo.mUserData = userData;
		
		// Handing off to mHandler means doRequestOrderId and its progress dialog run on the
		// handler thread.
		mHandler.sendEmptyMessage(kPay);
	}

	/**
	 * 将CNY分为单位的转换为元（ 除100）
	 * 
	 * @return 以元为单位的CNY金额，单位为元
	 */
	public BigDecimal valueOfRMBYuan(BigDecimal Fee) {
		// Dividing by 100 always gives an exact decimal, so this divide never throws for a
		// non-terminating result; 1250 gives 12.5.
		return Fee.divide(new BigDecimal(100));
	}

	// 购买物品
	// 服务器通信部分
	private JSONHttpRequest mJSONHttpRequest;
	/**
	 * Defaults are 20000 ms and 10 tries; setIntervalAndCount replaces both.
	 */
	private int mRequestInterval = 20000;
	private int mTryRequestCount = 10;

	// //////////////订单////////////////
	private JSONHttpRequestStub mRequestOrder = null;

	/**
	 * Asks the payment server to create an order for mCurPayInfo and shows the progress dialog
	 * until it answers.
	 */
	private void doRequestOrderId() {
		// Only one order request is kept, and a new payment cancels the earlier one.
		if (mRequestOrder != null) {
			mJSONHttpRequest.cancel(mRequestOrder);
		}

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

		// model is "1" here and "receipt" in doRequestOrderStatus; both requests go to
		// Constants.PayURL.
		paramPairs.add(new BasicNameValuePair("model", "1"));

		paramPairs.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		paramPairs.add(new BasicNameValuePair("productid",
				mCurPayInfo.mProductId));
		paramPairs.add(new BasicNameValuePair("name", mCurPayInfo.mName));

		paramPairs.add(new BasicNameValuePair("price", mCurPayInfo.mPrice));
		paramPairs.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		paramPairs.add(new BasicNameValuePair("channel", mCurPayInfo.mChannelID));

		paramPairs.add(new BasicNameValuePair("device_type", "ANDK"));
		paramPairs.add(new BasicNameValuePair("pkgid", mPackageName));
		paramPairs.add(new BasicNameValuePair("imei", mIMEI));
		paramPairs.add(new BasicNameValuePair("gversion", mGVersion));
		paramPairs.add(new BasicNameValuePair("device_id", Build.MODEL));
		paramPairs.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
		Log.d(TAG, "PayURL=" + Constants.PayURL + ";paramPairs==="
				+ paramPairs.toString());
		// mCurPayInfo travels as the stub's user data, so the listener writes the payId into the
		// same object.
		mRequestOrder = mJSONHttpRequest.request(Constants.PayURL, paramPairs,
				mRequestOrderListener, mCurPayInfo);
		showProgressDialog();
	}

	/**
	 * Handles the order-creation reply: a payId starts the Play purchase, and a missing payId,
	 * error or cancel ends the attempt.
	 */
	private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {

		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			Log.d(TAG, "===OnJSONRequestDone");
			// A reply whose stub is not the current request was replaced or cancelled and is
			// ignored.
			if (mRequestOrder == stub) {
				Log.d(TAG, "mRequestOrder == stub");
				mRequestOrder = null;

				JSONObject mOrderRespondJSON = stub.mJSONObject;
				if (mOrderRespondJSON != null
						&& mOrderRespondJSON.has("payId")) {

					PayInfo info = (PayInfo) stub.mUserData;
					try {
						// has("payId") passed, but getString can still throw when the value is
						// JSON null; that case is reported as a failure.
						info.mOrderID = mOrderRespondJSON.getString("payId");
						Log.d(TAG, "mOrderID===" + info.mOrderID);
					} catch (JSONException e) {
						Log.d(TAG, "===payFailed///" + e);
						payFailed("", mCurPayInfo.mUserData);
						return;
					}

					// The dialog is closed before the Play purchase screen opens.
					hideProgressDialog();
					// 到此订单生成，可以去充值
					doPay(info);

					return;
				} else {
					Log.d(TAG, "===payFailed///payId=null");
					payFailed("", mCurPayInfo.mUserData);
				}

			}

	}

	@Override
	public void OnJSONRequestError(JSONHttpRequestStub stub,
			int httpReturnCode) {
		Log.d(TAG, "===OnJSONRequestError");
		// The error path shows the network toast, records the order through cancel and reports a
		// failure with the current user data.
		mRequestOrder = null;
	
		hideProgressDialog();

		onError();

		payFailed("", mCurPayInfo.mUserData);

	}

	@Override
	public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
		Log.d(TAG, "===OnJSONRequestCancel");
		// A cancel only clears the state and dialog and does not report a failure to the callback.
		mRequestOrder = null;
	
		hideProgressDialog();
	}

};

/**
 * One payment record. mStatus is -1 until it is set to STATUS_FAILED or STATUS_SUCCESSFUL for
 * mNotifyList entries.
 */
private class PayInfo {
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESSFUL = 1;

	public int mStatus = -1;
	public int mServerStatus = -1;
	public String mProductId = "";
	public String mPrice = "";
	public String mUID = "";
	public String mCBURL = "";
	public String mDesc = "";
	public String mChannelID = "";
	public String mName = "";
	public String mUserData="";
	public String mOrderID = "";
	public String mCount = "";
	public int mRequestCount = -1;

	@Override
	public String toString() {
		return "PayInfo [mStatus=" + mStatus + ", mServerStatus="
				+ mServerStatus + ", mOrderID=" + mOrderID + ", mProductId="
				+ mProductId + ", mPrice=" + mPrice + ", mUID=" + mUID
				+ ", mCBURL=" + mCBURL + ", mChannelID=" + mChannelID
				+ ", mCount=" + mCount + ", mUserData=" + mUserData
				+ ", mName=" + mName + "]";
	}

}

/**
 * Starts the Play purchase with a JSON payload of server order id and user data; getPayload reads
 * it back later to match Play's receipt to the server order.
 */
public void doPay(PayInfo info) {
	Log.d(TAG, "===doPay");

	JSONObject obj = new JSONObject();
	try {
		
		obj.put("orderid", info.mOrderID);
		obj.put("userdata", info.mUserData);
		Log.d(TAG, "orderid===" + info.mOrderID + ";userdata=" + info.mUserData);
		
	} catch (JSONException e) {
		Log.e(TAG, "doPay", e);
	}

	String payload = obj.toString();
	// Short product ids get the package prefix, the same rule doRequestDetails uses.
	if (info.mProductId.indexOf(".") < 0) {
		info.mProductId = mActivity.getPackageName() + "." + info.mProductId;
	}

	Log.d(TAG, "mHelperAsyncInProgress===" + mHelperAsyncInProgress);
	// The helper runs one async job at a time, so a payment started during a consume or another
	// purchase is reported as failed at once.
	if (mHelperAsyncInProgress) {
		payFailed(info.mOrderID, info.mUserData);
	} else {

		try {
			Log.d(TAG, "mProductId===" + info.mProductId + ";RC_REQUEST="
					+ Constants.RC_REQUEST + ";payload=" + payload);
			// Set before launching so that consumes queued meanwhile wait until
			// mPurchaseFinishedListener clears it.
			mHelperAsyncInProgress = true;
			mHelper.launchPurchaseFlow(mActivity, info.mProductId,
					Constants.RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception ex) {
			Log.d(TAG, "===payFailed///ddd");
			// Resets the flag and lets queued consumes start, because the flow never began.
			mHelperAsyncInProgress = false;
			checkHelperAsyncInProgress();
			payFailed(info.mOrderID, info.mUserData);

			complain(ex.getLocalizedMessage());
		}

	}

}

/**
 * Order id and user data read back from a purchase's developer payload.
 */
private class Payload {
	String orderid;
	String userdata;
}

/**
 * Returns null when the payload is not valid JSON or lacks either key.
 */
private Payload getPayload(Purchase purchase) {
	Payload payload = null;
	try {
		JSONObject obj = new JSONObject(purchase.getDeveloperPayload());

		payload = new Payload();
		payload.orderid = obj.getString("orderid");
		payload.userdata = obj.getString("userdata");
	} catch (JSONException e) {
		Log.e(TAG, "", e);
		payload = null;
	}
	return payload;
}

/**
 * Sends Play's signed receipt to the payment server; mGetOrdersStatusListener acts on the answer.
 */
private void doRequestOrderStatus(final Purchase purchase) {
	Payload pl = getPayload(purchase);
	Log.d(TAG, "===doRequestOrderStatus;pl="+pl);
	// Only purchases with a readable payload are stored by order id, so finishPurchase can find
	// only those.
	if (pl != null) {
		mPurchaseList.put(pl.orderid, purchase);
	}

	List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();


	paramPairs.add(new BasicNameValuePair("model", "receipt"));

    // The server gets the original JSON and signature, so it can check them itself.
    paramPairs.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
    paramPairs.add(new BasicNameValuePair("signature", purchase.getSignature()));

	Log.d(TAG, "===doRequestOrderStatus;paramPairs===" + paramPairs.toString()+";GoogleOrderId="+purchase.getOrderId());
	mJSONHttpRequest.request(Constants.PayURL, paramPairs,
				mGetOrdersStatusListener, purchase);
}

/**
*订单信息查询
*发货
*/
private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
// Reads only the first element of the reply array: status 1 reports success, 2 reports failure and
// 4 consumes without a callback. Other statuses and parse errors do nothing.
public void OnJSONRequestDone(JSONHttpRequestStub stub) {
		Log.d(TAG, "===OnJSONRequestDone;stub="+stub.toString());
		Purchase purchase = (Purchase) stub.mUserData;
		if (stub.mJSONArray != null ) {
			JSONArray jsarray = stub.mJSONArray;
			if (jsarray.length() >= 1) {
				try {
					JSONObject item = jsarray.getJSONObject(0);
					if (item.has("status")) {
						switch (item.getInt("status")) {
						case 1:
							paySuccess(purchase);
							break;
						case 2:
							payFailed(purchase);
							break;
						case 4:
							payFinish(purchase);
							break;
						}
					}
				} catch (Exception ex) {

				}

			}
		}
}

// An error or cancel leaves the purchase unconsumed, so the inventory query at the next init sends
// it for checking again.
@Override
public void OnJSONRequestError(JSONHttpRequestStub stub,
 int httpReturnCode) {

			}

@Override
public void OnJSONRequestCancel(JSONHttpRequestStub stub) {

			}

};

/**
 * Play purchases waiting to be consumed, keyed by server order id; doRequestOrderStatus fills it
 * and finishPurchase drains it.
 */
private Hashtable<String, Purchase> mPurchaseList = new Hashtable<String, Purchase>();


/**
 * Results waiting for delivery; notifyResult sends them only while mStarted is set.
 */
private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();


/**
 * Queues a failure record and tries to deliver it at once.
 */
private void payFailed(String orderid, String userdata) {
	Log.d(TAG, "===payFailed");
	PayInfo info = new PayInfo();
	info.mStatus = PayInfo.STATUS_FAILED;
	info.mOrderID = orderid;
	info.mUserData = userdata;

	synchronized (this.mNotifyList) {
		this.mNotifyList.add(info);
	}
	notifyResult();
}

/**
 * Queues a success record and tries to deliver it at once.
 */
private void paySuccess(String orderid, String userdata) {
	Log.d(TAG, "===paySuccess");
	PayInfo info = new PayInfo();
	info.mStatus = PayInfo.STATUS_SUCCESSFUL;
	info.mOrderID = orderid;
	info.mUserData = userdata;

	synchronized (this.mNotifyList) {
		this.mNotifyList.add(info);
	}
	notifyResult();
}

/**
 * Without a readable payload, the failure is reported with an empty order id and user data.
 */
private void payFailed(Purchase purchase) {
	Payload pl = getPayload(purchase);
	if (pl == null) {
		payFailed("", "");
	} else {
		payFailed(pl.orderid, pl.userdata);
	}
}

/**
 * A verified purchase whose payload cannot be read is reported as a failure with empty ids, and
 * nothing is consumed for it.
 */
private void paySuccess(Purchase purchase) {
	Payload pl = getPayload(purchase);
	if (pl == null) {
		payFailed("", "");
	} else {
		paySuccess(pl.orderid, pl.userdata);
	}
}


/**
 * Status 4 consumes the purchase directly through the queue, with no callback.
 */
private void payFinish(Purchase purchase) {
	consumeAsync(purchase);
}


/**
 * True while the helper runs a purchase flow or a consume; no other helper job is started until it
 * clears.
 */
private boolean mHelperAsyncInProgress = false;
private List<Purchase> mActionListConsumeAsync = new ArrayList<Purchase>();

/**
* Queues the purchase for consumption and starts consuming once the helper is idle.
*/
private void consumeAsync(Purchase purchase) {
	mActionListConsumeAsync.add(purchase);
	checkHelperAsyncInProgress();
}

/**
 * Takes the whole pending list and puts a fresh one in its place, so purchases queued during this
 * consume go into the next batch.
 */
private void checkHelperAsyncInProgress() {
	Log.d(TAG, "checkHelperAsyncInProgress mHelperAsyncInProgress:"
				+ mHelperAsyncInProgress);
	if (!mHelperAsyncInProgress && !mActionListConsumeAsync.isEmpty()) {
		mHelperAsyncInProgress = true;
		List<Purchase> purchases = mActionListConsumeAsync;
		mActionListConsumeAsync = new ArrayList<Purchase>();
		mHelper.consumeAsync(purchases, mConsumeFinishedListener);
		}
}

/**
 * Delivers each queued record as "status:productId:orderId:userData" and then empties the queue.
 * The product id is always "" for these records, so a success looks like "1::A12:xyz".
 */
public void notifyResult() {
Log.d(TAG, "===notifyResult///mStarted="+mStarted);
	if (mStarted) {
			synchronized (this.mNotifyList) {
				for (int i = 0; i < mNotifyList.size(); i++) {
					PayInfo payinfo = mNotifyList.elementAt(i);
					String paramString = payinfo.mStatus + ":" + payinfo.mProductId + ":" + payinfo.mOrderID+":"+payinfo.mUserData;
					// Consumes the purchase that belongs to this order, if one was stored, before
					// reporting it.
					finishPurchase(payinfo.mOrderID);
					if (payinfo.mStatus == PayInfo.STATUS_SUCCESSFUL) {
						callBack.onSuccess(paramString);
					} else {
						callBack.onFail(paramString);
					}
				}
				mNotifyList.clear();
				}
		}
}

// IabHelper.OnIabPurchaseFinishedListener
IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	// Frees the helper first, then sends a successful purchase to the server for verification and
	// reports a failed one with empty ids.
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		Log.d(TAG, "mHelper===" + mHelper);
		if (mHelper != null) {

			// Clearing the flag before anything else lets consumes that were queued during the
			// purchase start now.
			mHelperAsyncInProgress = false;
			checkHelperAsyncInProgress();

			if (result.isFailure()) {
				payFailed("", "");
			} else {
				// 正常购买流程，提交服务器验证购买凭证
				doRequestOrderStatus(purchase);
			}
		}
	}
};

/**
 * The consume results are not checked here; the listener only frees the helper and starts the next
 * queued batch.
 */
IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
	public void onConsumeMultiFinished(List<Purchase> purchases,
			List<IabResult> results) {
		Log.d(TAG, "Consumption finished. Purchases: " + purchases
				+ ", results: " + results);
		if (mHelper != null) {

			
			mHelperAsyncInProgress = false;
			checkHelperAsyncInProgress();

		}
	}
};

// We're being destroyed. It's important to dispose of the helper here!
public void free() {
	// Disposes the helper; errors during dispose are ignored.
	Log.d(TAG, "Destroying helper.");
	if (mHelper != null) {
		try {
			mHelper.dispose();
		} catch (Exception ex) {

		}
		// A null helper makes the billing listeners return early and makes onActivityResult return
		// false.
		mHelper = null;
	}
}

// //////////////工具函数////////////////

// ////////////////////////////////////
private void showProgressDialog() {
	// Shows at most one dialog; cancelling it clears the reference and calls cancel.
	if (null == mProgressDialog) {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog
				.setMessage(GooglePlayPlatform.strings.Connecting);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cleared first so that a later hideProgressDialog does nothing for a dialog that
				// is already closed.
				mProgressDialog = null;
				cancel();
			}
		});
		mProgressDialog.show();
	}
}

/**
 * Safe to call when no dialog is open.
 */
private void hideProgressDialog() {
	if (null != mProgressDialog) {
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}
}
// /////////////提示函数/////////////////////////
public void ShowToast(String message) {
	// Short toast on the stored Activity.
	Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
}

// ////////////////////////////////////////////
// Helper methods
void complain(String message) {
	// Logs the message as an error and shows it to the user as a toast.
	Log.e(TAG, message);
	alert("Error: " + message);
}

void alert(String message) {
	// Uses the application context, so the toast does not need the Activity to be in the
	// foreground.
	Toast.makeText(mActivity.getApplicationContext(), message,
			Toast.LENGTH_SHORT).show();

}

private void cancel(){
	// Records the current order if the server had already given it an id, then cancels any order
	// request still pending.
	if (mCurPayInfo != null && !mCurPayInfo.mOrderID.equals("")) {
			synchronized (mOrderList) {
				mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
			}
		}
	// Clears the stub after cancelling, so a late reply fails the mRequestOrder check and is
	// ignored.
	if (mRequestOrder != null) {
			mJSONHttpRequest.cancel(mRequestOrder);
			mRequestOrder = null;
		}
}

private void onError(){
	// Shows the network-error toast, then runs the same cleanup as a user cancel.
	ShowToast(strings.NetworkError);
	cancel();

}
//SDK Activity 回调

public void onStart() {
	// Lifecycle hook that only logs.
	Log.d(TAG, "===Platform///onStart");
}

public void onPause() {
	
}

public void onResume() {
	

}

public void onStop() {
	
}

public void onDestroy() {
	// Does the same disposal as free.
	Log.d(TAG, "Destroying helper.");
	if (mHelper != null) {
		try {
			mHelper.dispose();
		} catch (Exception ex) {

		}
		mHelper = null;
	}

}

public void onRestart() {
	
}

public void onNewIntent(Intent data) {
	
}
/**
 * The host Activity must forward its results here; the helper reports whether the request code was
 * its own purchase request.
 */
public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode + ","
			+ data);
	// After disposal no result is handled, and false tells the caller to process it itself.
	if (mHelper == null)
		return false;
	// Pass on the activity result to the helper for handling
	return mHelper.handleActivityResult(requestCode, resultCode, data);
}

}
