/*
 * Runs an automatic guest sign-in behind a progress dialog. One second after onCreate, a worker
 * thread posts a form-encoded request: a registration when there is no saved cookie and no device
 * id, otherwise a login. It then parses the JSON reply. Results reach the UI thread as messages on
 * myMessageHandler; on success it stores the returned cookie and user type, saves a login history
 * row and calls the login listener. A login reply with statusCode "201" starts a second,
 * registration request through the same handler. Failures show a toast chosen from mReturnMsg,
 * which worker threads set before posting each failure message.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.widget.WrapperActivity;
import com.linekong.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录操作
 */
public class VisitorLoginingDialog extends Dialog implements View.OnClickListener {
	protected static int SDK_NOT_INIT = 65537;

	/**
	 * Compared with loginState in the success and failure branches of myMessageHandler; a match
	 * there turns the result into a cancel.
	 */
	protected static int LOGIN_CANCEL = 2;
	public String mAccount = "";
	public String mPassword = "";
	public String mPhone = "";
	public String mEmail = "";
	public String mThirdPartyAccount = "";
	public String mDeviceId = "";
	public String mDeviceType = "";
	public String mSystemVersion = "";
	public String mSystemType = "";
	public String mOtherInfo = "";
	public String mChannel = "";
	public String mGame = "";
	public String mIp = "";
	public String mRegisterAccount = "";

	/**
	 * Loaded from the "kz_sdk_configuration" preferences in onCreate; when it is empty (and there
	 * is no device id) the first request is a registration instead of a login.
	 */
	public String mCookie = "";
	/**
	 * Holds the userType value sent with the request: "guest1"/"guest2" for registrations and
	 * "3"/"0" for logins, depending on whether PublicToolUtil.getSID returns non-null. It is
	 * overwritten with "3" on success before being saved.
	 */
	public String mUserType = "";
	/**
	 * Reset to "guest" in onCreate and sent as the registerType field of every registration
	 * request.
	 */
	public String registerType = "guest";
	private WrapperActivity mWrapperActivity;
	
	/**
	 * Used both as the statusCode value that triggers registration and as a message code for
	 * myMessageHandler; it does not collide with the codes 1, -1 and -2 below.
	 */
	public static final int ACCOUNT_NO_EXIST = 201;
	public static final int PASSWORD_NOT_MATCH_ACCOUNT=29;
	public static final int ACCOUNT_IS_NOT_LEGAL=-1202;
	/** 帐号已经存在 */
	protected final int ACCOUNT_IS_EXITS = 14;
	private SharedPreferences mSp;
	public ProgressBar mProgressBar;
	private String TAG = "tordevan";
	/**
	 * Written by the worker threads just before they post a failure message, and read by the
	 * handler to pick the toast text. -202 marks HTTP, empty-body and parse failures, so it always
	 * falls through to the generic text.
	 */
	private int mReturnMsg = 0;
	private Dialog mLastDialog;
	/**
	 * Starts at 0 and is reset to 0 whenever a handler branch finds it equal to LOGIN_CANCEL.
	 */
	private int loginState = 0;
	protected static final int GUI_STOP_START_DIALOG = 1;
	protected static final int GUI_STOP_FAILE = -1;
	protected static final int GUI_REGISTER_FAILE = -2;
	/**
	 * The activity must be a WrapperActivity, otherwise the cast below throws ClassCastException;
	 * it supplies preferences, resources and the activity that is finished on success.
	 */
	public VisitorLoginingDialog(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}

	/**
	 * 带上一级对话框，显示时将其关闭
	 */
	public VisitorLoginingDialog(Activity context, Dialog dialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		// Kept so onCreate can dismiss it when this dialog is built, and so the success path can
		// dismiss it once more after notifying the listener.
		mLastDialog = dialog;
		mWrapperActivity = (WrapperActivity) context;
	}

	/**
	 * Builds the progress view, restores the saved cookie and schedules the network request. The
	 * result is delivered later through myMessageHandler, not returned from here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the content setup below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		final View view = getLayoutInflater().inflate(
				ResourceManager.kz_sdk_logining_dialog_xml, null);
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(
					view,
					new RelativeLayout.LayoutParams(
							ResourceManager.kz_sdk_dialog_layout_width,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(
					view,
					new RelativeLayout.LayoutParams(
							ResourceManager.kz_sdk_dialog_layout_width,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mUserType = "";
		registerType = "guest";
		SharedPreferences sharedPreferences = mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
		// Only a non-empty saved cookie replaces mCookie, so a missing preference leaves it at its
		// current value ("" for a fresh dialog).
		if(!sharedPreferences.getString("cookie", "").equals(""))
		{
			mCookie = sharedPreferences.getString("cookie", "");
		}
		// The request bodies read the cookie from the UserInforApplication singleton rather than
		// from mCookie, so it is pushed there first, even when empty.
		UserInforApplication.getInstance().setmCookie(mCookie);
		Log.d(TAG,"mCookie empty==="+TextUtils.isEmpty(mCookie));
		// The layout must contain a view tagged "kz_sdk_logining_progressbar"; otherwise this
		// returns null and the next line throws NullPointerException.
		mProgressBar = (ProgressBar) view.findViewWithTag("kz_sdk_logining_progressbar");
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(View.VISIBLE);
		if (mLastDialog != null) {
			mLastDialog.dismiss();
		}
		// Stored so that a later registration request, made after a login reply with statusCode
		// "201", can send it as registerAccount.
		UserInforApplication.getInstance().setmRegisterAccount(
				PublicToolUtil.getSID(mWrapperActivity));
		Handler handler = new Handler();
		// The Handler posts to the looper of the thread running onCreate. After the one-second
		// delay a new Thread does the HTTP work, because Android forbids network calls on the main
		// thread.
		handler.postDelayed(
						new Runnable() {
							public void run() {
								new Thread() {
									public void run() {
										super.run();
										HttpClient client = new DefaultHttpClient();
										HttpPost request;
										List<NameValuePair> list = new ArrayList<NameValuePair>();
										String baseUrl = "";
										
										// Example: with no saved cookie and getSID returning null,
										// this posts to the register endpoint. With a saved
										// cookie, or with any non-null device id, it posts to the
										// userload endpoint.
										if(TextUtils.isEmpty(mCookie) && PublicToolUtil.getSID(mWrapperActivity)==null)
										{
											baseUrl = "https://accounts.example/PayCenter/user/register";
											request = new HttpPost(baseUrl);
											list.add(new BasicNameValuePair("game",KZAppInfor.getInstance().getmGameID()));
											list.add(new BasicNameValuePair("account",UserInforApplication.getInstance().getmPassportName()));
											list.add(new BasicNameValuePair("password",UserInforApplication.getInstance().getPassword()));
											list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mWrapperActivity)));
											list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
											list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
											list.add(new BasicNameValuePair("systemType",PublicToolUtil.getSystemType()));
											list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
											list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
											list.add(new BasicNameValuePair("cookie",UserInforApplication.getInstance().getmCookie()));
											// getSID is called again here, and its result decides
											// the registration userType string.
											if(PublicToolUtil.getSID(mWrapperActivity)!=null)
											{
												mUserType = "guest1";
											}
											else
											{
												mUserType = "guest2";
											}
											
											list.add(new BasicNameValuePair("userType",mUserType));
											list.add(new BasicNameValuePair("thirdPartyAccount",UserInforApplication.getInstance().getmThirdPartyAccount()));
											list.add(new BasicNameValuePair("token",UserInforApplication.getInstance().getmToken()));
											list.add(new BasicNameValuePair("phone",UserInforApplication.getInstance().getmPhoneNumber()));
											list.add(new BasicNameValuePair("email",UserInforApplication.getInstance().getmEmail()));
											list.add(new BasicNameValuePair("registerType",registerType));
											Log.d(TAG,"list size==="+list.size());
										}
										else
										{
											baseUrl = "https://accounts.example/PayCenter/user/userload";
											request = new HttpPost(baseUrl);
											list.add(new BasicNameValuePair("game",KZAppInfor.getInstance().getmGameID()));
											list.add(new BasicNameValuePair("account",UserInforApplication.getInstance().getmPassportName()));
											list.add(new BasicNameValuePair("password",UserInforApplication.getInstance().getPassword()));
											list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mWrapperActivity)));
											list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
											list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
											list.add(new BasicNameValuePair("systemType",PublicToolUtil.getSystemType()));
											list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
											list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
											list.add(new BasicNameValuePair("cookie",UserInforApplication.getInstance().getmCookie()));
											// For logins, a device id gives userType "3" and none
											// gives "0". The success branch of the handler later
											// stores "3" either way.
											if(PublicToolUtil.getSID(mWrapperActivity)!=null)
											{
												mUserType = "3";
											}
											else
											{
												mUserType = "0";
											}
											list.add(new BasicNameValuePair("userType",mUserType));
											list.add(new BasicNameValuePair("thirdPartyAccount",UserInforApplication.getInstance().getmThirdPartyAccount()));
											list.add(new BasicNameValuePair("token",UserInforApplication.getInstance().getmToken()));
											Log.d(TAG,"list size==="+list.size());
										}
										

										try {
											// The parameters are sent as an
											// application/x-www-form-urlencoded body encoded in
											// UTF-8.
											HttpEntity entity = new UrlEncodedFormEntity(list,"utf-8");
											request.setEntity(entity);
										} catch (Exception e) {
											e.printStackTrace();
										}

										try {
											HttpResponse response = client.execute(request);
											Log.i(TAG, "===response code:"+ response.getStatusLine().getStatusCode() + "");
											Log.i(TAG, "===response getAllHeaders:"+ response.getAllHeaders());
											Log.i(TAG, "===response.getStatusLine():"+ response.getStatusLine());
											// Any status other than 200 is reported as failure
											// code -202, without reading the body.
											if (response.getStatusLine().getStatusCode() == 200) {
												String result = EntityUtils.toString(response.getEntity());
												// The whole body is URL-decoded before JSON parsing,
												// so "%7B%7D" becomes "{}" and is treated as an
												// empty reply. Any "+" in the body also turns into a
												// space.
												result = URLDecoder.decode(result, "utf-8");
												Log.i(TAG, "kzsdk_http result length:" + result.length());
												// An empty reply or an empty JSON object counts as a
												// failure; the return still runs the finally block,
												// so the connection manager is shut down.
												if (TextUtils.isEmpty(result)|| result.equals("{}")) {
													mReturnMsg = -202;
													Message message = new Message();
													message.what = GUI_STOP_FAILE;
													myMessageHandler.sendMessage(message);
													return;
												}
												JSONObject jsonObject = new JSONObject(result);
												// getString throws JSONException when "data" is
												// missing; the outer catch turns that into failure
												// code -202.
												String data = jsonObject.getString("data");
												String loginResult = jsonObject.optString("isSuccess");
												String mMessage = jsonObject.optString("message");
												String statusCode = jsonObject.optString("statusCode");
												UserInforApplication.getInstance().setmCallBackMessage(mMessage);
												Log.i(TAG, "loginResult:"+ loginResult
														+";mMessage="+mMessage+";statusCode="+statusCode);

												// optString returns "" for a missing key, so only
												// the literal string "true" counts as success.
												if (loginResult.equals("true")) {
													JSONObject obj = new JSONObject(data);
													// Token, guid, cookie and account type from the
													// reply go into the singleton; the success handler
													// persists the cookie from there.
													UserInforApplication.getInstance().setmToken(obj.optString("token"));
													UserInforApplication.getInstance().setmGuid(obj.optString("guid"));
													UserInforApplication.getInstance().setmCookie(obj.optString("cookies"));
													UserInforApplication.getInstance().setmAccountType(obj.optString("type"));
													Log.e(TAG, "guid="+ obj.optString("guid")
															+ ";type="+ obj.optString("type"));
													// The callback payload is a two-key JSON object, a
													// fixed type string and the token, later passed to
													// the listeners' onSuccess.
													Map<String, String> datas = new HashMap<String, String>();
													datas.put("type", "kongzhongpaycenter");
													datas.put("token",obj.optString("token"));
													JSONObject JSONOBJ = new JSONObject(
															datas);
													UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());
													Message message = new Message();
													message.what = GUI_STOP_START_DIALOG;
													myMessageHandler.sendMessage(message);
												}
												else if (statusCode.equals("201"))
												{
													Message message = new Message();
													message.what = ACCOUNT_NO_EXIST;
													myMessageHandler.sendMessage(message);
												}
												else
												{
													// Example: statusCode "29" makes mReturnMsg 29 and
													// shows the password-mismatch text. A non-numeric or
													// empty statusCode makes Integer.valueOf throw
													// NumberFormatException, which the catch below turns
													// into -202 and the generic login-failure text.
													mReturnMsg = Integer
															.valueOf(statusCode);
													Message message = new Message();
													message.what = GUI_STOP_FAILE;
													myMessageHandler
															.sendMessage(message);
												}

											} else {
												mReturnMsg = -202;
												Message message = new Message();
												message.what = GUI_STOP_FAILE;
												myMessageHandler.sendMessage(message);
											}
										} catch (Exception e) {
											e.printStackTrace();
											mReturnMsg = -202;
											Message message = new Message();
											message.what = GUI_STOP_FAILE;
											myMessageHandler.sendMessage(message);
										} finally {
											// Runs for every outcome, including the early return,
											// so each request's client is released.
											client.getConnectionManager().shutdown();
										}
									}
								}.start();
							}
						},
						1000L);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Left empty, so a back press never closes this dialog through onBackPressed.
	 */
	public void onBackPressed() {
		return;
	}

	/**
	 * Returns false without calling super, so Dialog's own key-up handling, where a tracked back
	 * press normally completes, is skipped.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The back key is passed to Dialog's handler; every other key is reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Created when the dialog is constructed, so messages run on that thread's looper. Every UI
	 * change after a request goes through here.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_STOP_START_DIALOG:

				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.kz_sdk_login_success), Toast.LENGTH_SHORT)
						.show();
				// Whatever userType was sent with the request, "3" is stored in the singleton and
				// in preferences after any successful login or registration.
				mUserType = "3";
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);
				// Saving the new cookie in the same "kz_sdk_configuration" file that onCreate
				// reads makes the next dialog take the login route. commit writes synchronously.
				mSp =  mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSp.edit();
				Log.d(TAG,"cookie empty==="+TextUtils.isEmpty(UserInforApplication.getInstance().getmCookie()));
				Log.d(TAG,"userType==="+UserInforApplication.getInstance().getmUserType());
				editor.putString("cookie", UserInforApplication.getInstance().getmCookie());
				editor.putString("userType", UserInforApplication.getInstance().getmUserType());
				editor.commit();
				Log.d(TAG,"loginstatesuccess:" + loginState);
				Log.d(TAG,"loginstatesuccess:" + LOGIN_CANCEL);
				mProgressBar.setVisibility(View.INVISIBLE);
				/** 登器未成功的时候，用户选择取消，则要做退出处理 */
				if (loginState == LOGIN_CANCEL) {
					UserInforApplication.getInstance().setLogin(false);
					UserInforApplication.getInstance().setmPassportName("");
					UserInforApplication.getInstance().setPassword("");
					loginState = 0;
					dismiss();
					return;
				}
				UserInforApplication.getInstance().setLogin(true);
				
				// The dialog is dismissed and the wrapper activity finished before the listener is
				// called, so the listener runs after both have been asked to close.
				dismiss();
				mWrapperActivity.finish();
				Log.d(TAG,"===登陆成功");
				// Both branches call the login listener with the same callback data; they differ
				// only in also dismissing mLastDialog.
				if (mLastDialog != null) {
					
					if(UserInforApplication.getInstance().getmLoginListener() != null)
					{
						UserInforApplication.getInstance().getmLoginListener()
								.onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
					mLastDialog.dismiss();
				} 
				else 
				{
					if(UserInforApplication.getInstance().getmLoginListener() != null)
					{
						UserInforApplication.getInstance().getmLoginListener()
								.onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
				}
				
				mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				// Saves the account in login history with status 1, the current time and the
				// password passed through Base64.encodeObject. An existing row is updated,
				// otherwise a row is added, and the database is closed either way.
				DBManager dbManager = new DBManager(mWrapperActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance()
						.getmPassportName());
				userHistory
						.setLastLoginTime(PublicToolUtil.getNowTime());
				userHistory.setStatus(1);
				userHistory.setPassword(Base64
						.encodeObject(UserInforApplication.getInstance()
								.getPassword()));
				if (dbManager.isExist(userHistory)) {
					Log.i(TAG, "保存密码成功");
					dbManager.updateUserHistory(userHistory);
					dbManager.closeDB();
				} else {
					Log.i(TAG, "保存密码成功");
					// 说明是新的用户，应该插入到数据库
					dbManager.add(userHistory);
					dbManager.closeDB();
				}
				// Shows the floating bar only after the history write, at the end of the success
				// path.
				KZSdkPlatform.getInstance().showFloatingBar();
				break;
			// Registration failures keep this dialog open with its progress bar hidden; only a
			// toast is shown.
			case GUI_REGISTER_FAILE:
				Log.d(TAG,"===GUI_REGISTER_FAILE///mReturnMsg==="+mReturnMsg);
				mProgressBar.setVisibility(View.GONE);
				String info1 = "";
				// Example: mReturnMsg 14 gives the account-exists text, -1202 the illegal-input
				// text, and -202 or any other code the generic registration-failure text.
				if (mReturnMsg == ACCOUNT_IS_EXITS) {
					info1 = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_account_is_exist);
				} else if(mReturnMsg == ACCOUNT_IS_NOT_LEGAL){
					info1 = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_input_illegal_hint);
				}else{
					info1 = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_register_fail);
				}
				Toast.makeText(mWrapperActivity,info1, Toast.LENGTH_SHORT).show();
				break;
			// Login failures hide the progress bar, show a toast, dismiss this dialog and then
			// open the blocking network alert; the cancel state skips all of this.
			case GUI_STOP_FAILE:
				mProgressBar.setVisibility(View.GONE);
				Log.i(TAG, "loginstate:" + loginState);
				Log.i(TAG, "loginstate:" + LOGIN_CANCEL);
				if (loginState == LOGIN_CANCEL) {
					loginState = 0;
					return;
				}
				String info = "";
				// A statusCode of "201" never reaches this branch, because it is routed to
				// registration instead, so most failures here show either the mismatch text or the
				// generic text.
				if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {
					info = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_account_password_not_match);
				} else if(mReturnMsg == ACCOUNT_NO_EXIST){
					info = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_account_no_exist);
				}else{
					info = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_login_fail);
				}
				Toast.makeText(mWrapperActivity, info, Toast.LENGTH_SHORT).show();
				dismiss();
				ShowDialog(mWrapperActivity);
				break;
				
			// Sent when the login reply has statusCode "201". After another one-second delay a
			// worker thread posts a registration request whose results come back through the same
			// success path or GUI_REGISTER_FAILE.
			case ACCOUNT_NO_EXIST:
				Handler handler = new Handler();
				handler.postDelayed(
								new Runnable() {
									public void run() {
										new Thread() {
											public void run() {
												super.run();
												HttpClient client = new DefaultHttpClient();
												HttpPost request;
												List<NameValuePair> list = new ArrayList<NameValuePair>();
												String baseUrl = "https://accounts.example/PayCenter/user/register";
												request = new HttpPost(baseUrl);
												
												list.add(new BasicNameValuePair("game",KZAppInfor.getInstance().getmGameID()));
												list.add(new BasicNameValuePair("account",UserInforApplication.getInstance().getmPassportName()));
												list.add(new BasicNameValuePair("password",UserInforApplication.getInstance().getPassword()));
												list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mWrapperActivity)));
												list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
												list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
												list.add(new BasicNameValuePair("systemType",PublicToolUtil.getSystemType()));
												list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
												list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
												list.add(new BasicNameValuePair("cookie",UserInforApplication.getInstance().getmCookie()));
												if(PublicToolUtil.getSID(mWrapperActivity)!=null)
												{
													mUserType = "guest1";
												}
												else
												{
													mUserType = "guest2";
												}
												list.add(new BasicNameValuePair("userType",mUserType));
												list.add(new BasicNameValuePair("thirdPartyAccount",UserInforApplication.getInstance().getmThirdPartyAccount()));
												list.add(new BasicNameValuePair("token",UserInforApplication.getInstance().getmToken()));
												list.add(new BasicNameValuePair("phone",UserInforApplication.getInstance().getmPhoneNumber()));
												list.add(new BasicNameValuePair("email",UserInforApplication.getInstance().getmEmail()));
												list.add(new BasicNameValuePair("registerType",registerType));
												// Unlike the registration in onCreate, this request
												// adds the device id stored in onCreate as
												// registerAccount.
												list.add(new BasicNameValuePair("registerAccount",UserInforApplication.getInstance().getmRegisterAccount()));
												Log.d(TAG,"list size==="+list.size());
												

												try {
													HttpEntity entity = new UrlEncodedFormEntity(list,"utf-8");
													request.setEntity(entity);
												} catch (Exception e) {
													e.printStackTrace();
												}

												try {
													HttpResponse response = client.execute(request);
													Log.i(TAG, "===response code:"+ response.getStatusLine().getStatusCode() + "");
													Log.i(TAG, "===response getAllHeaders:"+ response.getAllHeaders());
													Log.i(TAG, "===response.getStatusLine():"+ response.getStatusLine());
													if (response.getStatusLine().getStatusCode() == 200) {
														String result = EntityUtils.toString(response.getEntity());
														result = URLDecoder.decode(result, "utf-8");
														Log.i(TAG, "kzsdk_http result length:" + result.length());
														// Here an empty reply, a non-200 status or an
														// exception reports a registration failure with code
														// -202, not a login failure.
														if (TextUtils.isEmpty(result)|| result.equals("{}")) {
															mReturnMsg = -202;
															Message message = new Message();
															message.what = GUI_REGISTER_FAILE;
															myMessageHandler.sendMessage(message);
															return;
														}
														JSONObject jsonObject = new JSONObject(result);
														String data = jsonObject.getString("data");
														String loginResult = jsonObject.optString("isSuccess");
														String mMessage = jsonObject.optString("message");
														String statusCode = jsonObject.optString("statusCode");
														UserInforApplication.getInstance().setmCallBackMessage(mMessage);
														Log.i(TAG, "loginResult:"+ loginResult
																+";mMessage="+mMessage+";statusCode="+statusCode);

														if (loginResult.equals("true")) {
															JSONObject obj = new JSONObject(data);
															UserInforApplication.getInstance().setmToken(obj.optString("token"));
															UserInforApplication.getInstance().setmGuid(obj.optString("guid"));
															UserInforApplication.getInstance().setmCookie(obj.optString("cookies"));
															UserInforApplication.getInstance().setmAccountType(obj.optString("type"));
															Log.e(TAG, "guid="+ obj.optString("guid")
																	+ ";type="+ obj.optString("type"));
															Map<String, String> datas = new HashMap<String, String>();
															datas.put("type", "kongzhongpaycenter");
															datas.put("token",obj.optString("token"));
															JSONObject JSONOBJ = new JSONObject(
																	datas);
															UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());
															// The register listener is called on this worker
															// thread, before the success message is posted. The
															// success path then also calls the login listener,
															// so both receive the same callback data.
															if(UserInforApplication.getInstance().getmRegisterListener()!= null)
															{
																UserInforApplication.getInstance().getmRegisterListener()
																		.onSuccess(UserInforApplication.getInstance().getmCallBackData());
															}
															Message message = new Message();
															message.what = GUI_STOP_START_DIALOG;
															myMessageHandler.sendMessage(message);
														}
														else
														{
															// Example: statusCode "14" sets mReturnMsg to 14 and
															// shows the account-exists toast. A non-numeric code
															// throws, and the catch turns it into -202.
															mReturnMsg = Integer
																	.valueOf(statusCode);
															Message message = new Message();
															message.what = GUI_REGISTER_FAILE;
															myMessageHandler
																	.sendMessage(message);
														}

													} else {
														mReturnMsg = -202;
														Message message = new Message();
														message.what = GUI_REGISTER_FAILE;
														myMessageHandler.sendMessage(message);
													}
												} catch (Exception e) {
													e.printStackTrace();
													mReturnMsg = -202;
													Message message = new Message();
													message.what = GUI_REGISTER_FAILE;
													myMessageHandler.sendMessage(message);
												} finally {
													client.getConnectionManager().shutdown();
												}
											}
										}.start();
									}
								},
								1000L);
				break;

			}

		}

	};
	/**
	 * Shows a non-cancelable alert with a single OK button. Pressing it finishes the wrapper
	 * activity and the platform's stored activity, then ends the process with System.exit(0).
	 */
	private void ShowDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Current network is not stable, please quit game and log in again");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mWrapperActivity.finish();
				KZSdkPlatform.getInstance().mActivity.finish();
				System.exit(0);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		// Consumes the search key so it cannot act while the alert is up; other keys go to the
		// default handling, which cannot cancel the alert because setCancelable is false.
		alertDialog.setOnKeyListener(new AlertDialog.OnKeyListener() { // 屏蔽搜索键
			      
			   @Override
			   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			    
			    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			      return true;
			    } else {
			      return false;
			    }
			   }
			  });
		alertDialog.show();
	}
}
