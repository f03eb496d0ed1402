/*
 * Runs a password login behind a progress dialog. onCreate shows a spinner and hides any earlier
 * dialog, then one second later a background thread posts form fields, taken mostly from the
 * UserInforApplication and KZAppInfor singletons, to the login endpoint. The worker parses the
 * JSON reply, stores the token, guid, cookie and account type in UserInforApplication, and sends
 * GUI_STOP_START_DIALOG or GUI_STOP_FAILE to myMessageHandler. On success the handler saves the
 * session, notifies the login listener, records the account in the local history database and
 * finishes the host activity. On failure it reopens a login dialog or shows a quit prompt, chosen
 * by the status in mReturnMsg.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class AccountLoginingDialog extends Dialog implements View.OnClickListener {

	/**
	 * Message code the worker sends after a successful login.
	 */
	protected static final int GUI_STOP_START_DIALOG = 1;
	/**
	 * Message code the worker sends for every kind of failure; the actual reason travels
	 * separately in mReturnMsg.
	 */
	protected static final int GUI_STOP_FAILE = -1;// 登录失败
	protected static int SDK_NOT_INIT = 0x10001;
	/**
	 * When loginState equals this, the handler treats the attempt as cancelled: a success is
	 * discarded and a failure is dropped silently.
	 */
	protected static int LOGIN_CANCEL = 2;
	/**
	 * Static, so shared by every instance. When true, generic failures end in the quit prompt;
	 * when false, the login dialog is shown again instead.
	 */
	public static boolean mShowDialog = true;

	/**
	 * Looked up in onCreate, so the handler can only touch it after onCreate has run.
	 */
	public ProgressBar mProgressBar;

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
	public String mUserType = "2";
	public String registerType = "";
	/**
	 * Server status codes compared against mReturnMsg to choose the failure branch.
	 */
	public static final int PASSWORD_NOT_MATCH_ACCOUNT = 29;
	public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
	public static final int ACCOUNT_NO_EXIST = 201;
	private SharedPreferences mSp;
	
	private String TAG = "tordevan";
	/**
	 * Written on the worker thread and read in the handler. It holds -202 for an empty reply, a
	 * non-200 response or any exception; otherwise it holds the server's statusCode.
	 */
	private int mReturnMsg = 0;
	private int loginState = 0;
	/**
	 * The dialog that opened this one. It is hidden in onCreate, shown again on credential errors
	 * and dismissed after a success; it is null when the one-argument constructor is used.
	 */
	private Dialog mLastDialog;
	/**
	 * Both constructors cast their context to this type, so any other Activity throws
	 * ClassCastException.
	 */
	private WrapperActivity mWrapperActivity;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the UI
	 * work below runs there and not on the worker thread.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GUI_STOP_START_DIALOG:// 登陆成功转向下一个页面
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.kz_sdk_login_success), Toast.LENGTH_SHORT)
						.show();
				// User type "2" is written both to the singleton and to preferences, so the next
				// request sends it back.
				mUserType = "2";
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);

				// Saves the cookie and user type that the worker just stored in the singleton.
				// commit() writes synchronously on this thread.
				mSp = mWrapperActivity.getSharedPreferences(
						"kz_sdk_configuration", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSp.edit();

				Log.d(TAG,
						"cookie saved");
				Log.d(TAG,
						"userType==="
								+ UserInforApplication.getInstance()
										.getmUserType());
				editor.putString("cookie", UserInforApplication.getInstance()
						.getmCookie());
				editor.putString("userType", UserInforApplication.getInstance()
						.getmUserType());
				editor.commit();
				Log.d(TAG, "loginstatesuccess:" + loginState);
				Log.d(TAG, "loginstatesuccess:" + LOGIN_CANCEL);
				mProgressBar.setVisibility(android.view.View.INVISIBLE);
				// In the cancelled case, the login flag, account name and password are cleared so
				// that a success arriving late leaves no session behind.
				if (loginState == LOGIN_CANCEL) {
					UserInforApplication.getInstance().setLogin(false);
					UserInforApplication.getInstance().setmPassportName("");
					UserInforApplication.getInstance().setPassword("");
					loginState = 0;
					dismiss();

				} else {
					UserInforApplication.getInstance().setLogin(true);
					dismiss();// 让进度条消失
					// The host activity is finished before the listener hears of the success.
					mWrapperActivity.finish();// 关闭wrapperactivity
					Log.d(TAG, "===登陆成功");
					// Both branches hand the same callback data to the listener; with an earlier
					// dialog, that dialog is dismissed after the callback.
					if (mLastDialog != null) {
						if (UserInforApplication.getInstance()
								.getmLoginListener() != null) {
							UserInforApplication
									.getInstance()
									.getmLoginListener()
									.onSuccess(
											UserInforApplication.getInstance()
													.getmCallBackData());
						}
						mLastDialog.dismiss();
					} else {
						if (UserInforApplication.getInstance()
								.getmLoginListener() != null) {
							UserInforApplication
									.getInstance()
									.getmLoginListener()
									.onSuccess(
											UserInforApplication.getInstance()
													.getmCallBackData());
						}
					}
					
					
					mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);

					// The history row holds the account name, the current time, status 1 and the
					// Base64-encoded password. It is updated if it already exists and added
					// otherwise, and the database is closed in both branches.
					DBManager dbmanager = new DBManager(mWrapperActivity);
					UserHistory user = new UserHistory();
					user.setUsername(UserInforApplication.getInstance().getmPassportName());
					user.setLastLoginTime(PublicToolUtil.getNowTime());
					user.setStatus(1);
					user.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword())); 
					if(dbmanager.isExist(user)){

						Log.i(TAG, "保存密码成功");
						dbmanager.updateUserHistory(user);
						dbmanager.closeDB();
					}else{

						Log.i(TAG, "保存密码成功");
						dbmanager.add(user);
						dbmanager.closeDB();
					}
					KZSdkPlatform.getInstance().showFloatingBar();

								
				}
				break;
			case GUI_STOP_FAILE://登录失败
				mProgressBar.setVisibility(android.view.View.GONE);
				Log.i(TAG, "loginstate:" + loginState);
				Log.i(TAG, "loginstate:" + LOGIN_CANCEL);
				// A cancelled attempt returns here without a toast and without dismissing the
				// dialog; only the progress bar has been hidden.
				if (loginState == LOGIN_CANCEL) {
					loginState = 0;
					break;

				}

				String info = "";
				// Credential errors reopen the earlier dialog, or a new LoginDialog if there is
				// none, so the user can retry. Example: statusCode "29" gives mReturnMsg 29, the
				// password-mismatch toast and no quit prompt.
				if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {// 用户名与密码不匹配
					if (mLastDialog != null) {
						mLastDialog.show();
					} else {
						LoginDialog dialog = new LoginDialog(mWrapperActivity);
						dialog.show();
					}
					
					info = mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_account_password_not_match);
				} else if (mReturnMsg == ACCOUNT_NO_EXIST) {// 用户名不存在
					if (mLastDialog != null) {
						mLastDialog.show();
					} else {
						LoginDialog dialog = new LoginDialog(mWrapperActivity);
						dialog.show();
					}
					info = mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_account_no_exist);
				} else {
					// Any other code, such as -202, reopens the login dialog only when mShowDialog
					// is false; when it is true, the quit prompt below is shown instead.
					if (!mShowDialog) {
						if (mLastDialog != null) {
							mLastDialog.show();
						} else {
							LoginDialog dialog = new LoginDialog(mWrapperActivity);
							dialog.show();
						}
					}
					info = mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_login_fail);
				}
				Toast.makeText(mWrapperActivity, info, Toast.LENGTH_SHORT)
						.show();
				dismiss();
				// The quit prompt is shown only for generic failures and only when mShowDialog is
				// set.
				if (mShowDialog && mReturnMsg != PASSWORD_NOT_MATCH_ACCOUNT && mReturnMsg != ACCOUNT_NO_EXIST) {
					ShowDialog(mWrapperActivity);
				}
				break;
			}
		}
	};

	// 构造方法
	public AccountLoginingDialog(Activity context,Dialog dialog) {
		// Constructor used when another dialog started the login; that dialog is reused on
		// failure.
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mWrapperActivity = (WrapperActivity) context;
	}
	/**
	 * With no earlier dialog, failures build a fresh LoginDialog.
	 */
	public AccountLoginingDialog(Context context) {
		super(context, ResourceManager.kz_sdk_dialog_style);		
		mWrapperActivity = (WrapperActivity)context;
	}
	

	@Override
	public void onClick(View v) {

	}

	// 加载对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);// 点击对话框外不消失
		View view = getLayoutInflater().inflate(
				ResourceManager.kz_sdk_logining_dialog_xml, null);
		if (UserInforApplication.getInstance().getmScreenOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.kz_sdk_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.kz_sdk_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// The progress bar is found by tag rather than id, so the inflated layout must carry this
		// tag.
		mProgressBar = (ProgressBar) view
				.findViewWithTag("kz_sdk_logining_progressbar");
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(android.view.View.VISIBLE);
		// The earlier dialog is hidden, not dropped, while the request runs, so it can be shown
		// again on failure.
		if(mLastDialog != null){
			mLastDialog.dismiss();
		}
		
		
		// 延迟一秒后在后台线程中发起登录请求
		Handler handle = new Handler();
		// After a 1000 ms delay the request runs on a new thread, because Android forbids network
		// calls on the main thread.
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {

				new Thread() {
					public void run() {
						super.run();
						// A new client is made for each attempt and shut down in the finally
						// block.
						HttpClient client = new DefaultHttpClient();
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						String url = "https://usercenter.example/PayCenter/user/userload";
						HttpPost request = new HttpPost(url);
						// Game and channel IDs come from KZAppInfor, device details from
						// PublicToolUtil, and the credentials, cookie, user type, third-party
						// account and token from UserInforApplication.
						list.add(new BasicNameValuePair("game", KZAppInfor
								.getInstance().getmGameID()));
						list.add(new BasicNameValuePair("account",
								UserInforApplication.getInstance()
										.getmPassportName()));
						list.add(new BasicNameValuePair("password",
								UserInforApplication.getInstance().getPassword()));
						list.add(new BasicNameValuePair("deviceId",
								PublicToolUtil.getSID(mWrapperActivity)));
						list.add(new BasicNameValuePair("deviceType",
								PublicToolUtil.getDeviceType()));
						list.add(new BasicNameValuePair("systemVersion",
								PublicToolUtil.getSystemVersion()));
						list.add(new BasicNameValuePair("systemType",
								PublicToolUtil.getSystemType()));
						list.add(new BasicNameValuePair("otherInfo",
								PublicToolUtil.getOtherInfo()));
						list.add(new BasicNameValuePair("channel", KZAppInfor
								.getInstance().getmChannelID()));
						list.add(new BasicNameValuePair("cookie",
								UserInforApplication.getInstance().getmCookie()));
						list.add(new BasicNameValuePair("userType",
								UserInforApplication.getInstance().getmUserType()));
						list.add(new BasicNameValuePair("thirdPartyAccount",
								UserInforApplication.getInstance()
										.getmThirdPartyAccount()));
						list.add(new BasicNameValuePair("token",
								UserInforApplication.getInstance().getmToken()));
						Log.d(TAG, "list size===" + list.size());
						HttpEntity httpentity;
						try {
							// An encoding failure is only printed; the request is then sent
							// without a form body.
							httpentity = new UrlEncodedFormEntity(list, "utf-8");
							request.setEntity(httpentity);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							// 携带cookie发送请求,获取响应信息
							HttpResponse response = client.execute(request);
							Log.i(TAG,
									"===response code:"
											+ response.getStatusLine()
													.getStatusCode());
							Log.i(TAG,
									"===response getAllHeaders:"
											+ response.getAllHeaders());
							Log.i(TAG,
									"===response.getStatusLine():"
											+ response.getStatusLine());
							// 处理响应信息
							if (response.getStatusLine().getStatusCode() == 200) {
								// 读取内容
								String result = EntityUtils.toString(response
										.getEntity());
								// The body is URL-decoded before it is parsed as JSON.
								result = URLDecoder.decode(result, "utf-8");
								Log.i(TAG, "kzsdk_http result received");
								// An empty body or "{}" is treated as a generic failure with code
								// -202.
								if (TextUtils.isEmpty(result)
										|| result.equals("{}")) {
									mReturnMsg = -202;
									Message msg = new Message();
									msg.what = GUI_STOP_FAILE;
									myMessageHandler.sendMessage(msg);

								} else {
									JSONObject jsonobject;
									jsonobject = new JSONObject(result);
									// getString throws if "data" is missing; the catch below turns
									// that into -202.
									String data = jsonobject.getString("data");
									String loginResult = jsonobject
											.optString("isSuccess");
									String mMessage = jsonobject
											.optString("message");
									String statusCode = jsonobject
											.optString("statusCode");
									UserInforApplication.getInstance()
											.setmCallBackMessage(mMessage);
									Log.i(TAG, "loginResult:" + loginResult
											+ ";mMessage=" + mMessage
											+ ";statusCode=" + statusCode);
									// Success is recognised by the text "true"; any other value,
									// including an empty one, goes to the failure branch.
									if (loginResult.equals("true")) {
										JSONObject obj = new JSONObject(
												data);
										UserInforApplication
												.getInstance()
												.setmToken(
														obj.optString("token"));
										UserInforApplication.getInstance()
												.setmGuid(obj.optString("guid"));
										UserInforApplication
												.getInstance()
												.setmCookie(
														obj.optString("cookies"));
										UserInforApplication
												.getInstance()
												.setmAccountType(
														obj.optString("type"));
										Log.e(TAG, "guid="
												+ obj.optString("guid")
												+ ";type="
												+ obj.optString("type"));
										// The listener's success payload is a JSON object with two
										// keys, "type" and "token", and the token is the one just
										// returned.
										Map<String, String> datas = new HashMap<String, String>();
										datas.put("type", "kongzhongpaycenter");
										datas.put("token",
												obj.optString("token"));
										JSONObject JSONOBJ = new JSONObject(
												datas);
										UserInforApplication.getInstance()
												.setmCallBackData(
														JSONOBJ.toString());
										Message msg = new Message();
										msg.what = GUI_STOP_START_DIALOG;
										myMessageHandler.sendMessage(msg);
									} else {
										// A missing or non-numeric statusCode makes
										// Integer.valueOf throw; the catch then sets -202 instead.
										mReturnMsg = Integer
												.valueOf(statusCode);
										Message msg = new Message();
										msg.what = GUI_STOP_FAILE;
										myMessageHandler.sendMessage(msg);
									}
								}

							} else {// 登录失败
								mReturnMsg = -202;
								Message msg = new Message();
								msg.what = GUI_STOP_FAILE;
								myMessageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mReturnMsg = -202;
							Message msg = new Message();
							msg.what = GUI_STOP_FAILE;
							myMessageHandler.sendMessage(msg);
						} finally {
							// Runs on every outcome and releases the client's connections.
							client.getConnectionManager().shutdown();
						}
					};
				}.start();
			}
		}, 1000);

	}

	/**
	 * Left empty so that Back cannot cancel the dialog while the request is pending.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the back key reaches Dialog's own handling; all other keys are reported as
			// unhandled. With the empty onBackPressed and the onKeyUp override, Back does not
			// close this dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {// 只有返回键交给父类处理
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Builds the quit prompt. It cannot be cancelled, and its OK button finishes the host activity
	 * and the platform activity, then ends the process with System.exit(0).
	 */
	private void ShowDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("Current network is not stable, please quit game and log in again");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						mWrapperActivity.finish();
						KZSdkPlatform.getInstance().mActivity.finish();
						System.exit(0);
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		// Consumes the search key; Back is already blocked by setCancelable(false).
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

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
