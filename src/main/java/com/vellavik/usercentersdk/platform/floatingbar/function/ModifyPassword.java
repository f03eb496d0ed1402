/*
 * Lets a logged-in user change their password. Field checks run on the UI thread. The passwords
 * are then posted, with game, cookie, device and channel data, from a worker thread, and the
 * outcome is handed back to myMessageHandler. Before a failure message the worker sets mReturnMsg,
 * which the handler reads to choose the toast. On success the handler saves the new password
 * Base64-encoded in the local history database and dismisses this dialog and any previous one.
 * bmActivity records whether the host is a WrapperActivity, which decides whether closing also
 * finishes it.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.widget.WrapperActivity;
import com.linekong.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** 
 * @ClassName: ModifyPassword 
 * @Description: 更改密码对话框
 */
public class ModifyPassword extends Dialog implements
		OnClickListener {
	/**
	 * If the cast fails, the exception sets bmActivity to true and leaves mWrapperActivity null.
	 * mWrapperActivity.finish() is called only when bmActivity is false.
	 */
	public ModifyPassword(Activity activity) {
		super(activity, ResourceManager.kz_sdk_dialog_style);

		try {
			mWrapperActivity = (WrapperActivity) activity;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = activity;
	}

	/**
	 * Same host check as above, and it also keeps the opening dialog: back re-shows it and success
	 * dismisses it.
	 */
	public ModifyPassword(Activity activity, Dialog dialog) {
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;

		try {
			mWrapperActivity = (WrapperActivity) activity;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = activity;
	}

	private String TAG = "tordevan";
	private WrapperActivity mWrapperActivity;
	private Activity mActivity;
	private TextView mLkId;
	private Button mConfirm;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	private ProgressBar mProgressBar;
	private ImageButton mCloseBtn;
	/**
	 * True when the host Activity is not a WrapperActivity.
	 */
	private boolean bmActivity = false;
	/**
	 * Null for the one-argument constructor; both uses check for null first.
	 */
	private Dialog mLastDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater
				.inflate(
						ResourceManager.kz_sdk_modify_password_dialog3_xml,
						null);
		// Uses different width resources from the other floating-bar dialogs in the
		// landscape/portrait choice.
		int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;// 布局高度
		int mLayoutWidth = 0;
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutWidth = ResourceManager.kz_sdk_dialog_layout_width;
		} else {
			mLayoutWidth = ResourceManager.kz_sdk_hint_dialog_layout_width_orientation;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight);
		setContentView(layout, params);
		mConfirm = (Button) layout
				.findViewWithTag("kz_sdk_modify_password2_confrim_button");
		mOldPassword = (EditText) layout.findViewWithTag("kz_sdk_old_password");
		mOldPassword.addTextChangedListener(new CharsWatcher(mOldPassword));
		mNewPassword = (EditText) layout
				.findViewWithTag("kz_sdk_modify_password2_newpassword");
		mNewPassword.addTextChangedListener(new CharsWatcher(mNewPassword));
		mConfirmPassword = (EditText) layout
				.findViewWithTag("kz_sdk_modify_password2_confirm_password");
		mConfirmPassword.addTextChangedListener(new CharsWatcher(
				mConfirmPassword));
		mProgressBar = (ProgressBar) layout
				.findViewWithTag("kz_sdk_modify_password_progressBar");
		// Hidden until a request starts. INVISIBLE keeps its layout space, and the handler later
		// sets it to GONE.
		mProgressBar.setVisibility(View.INVISIBLE);
		mCloseBtn = (ImageButton) layout.findViewWithTag("kz_sdk_close_btn");
		mConfirm.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: empty old, empty new, empty confirm,
		// mismatch, length, then network. For example, new and confirm both "abc12" pass the match
		// check but fail the length check at 5 characters.
		if (v.getTag().equals("kz_sdk_modify_password2_confrim_button")) {

			if (mOldPassword.getText().toString().equals("")) {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_input_old_password_text),
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (mNewPassword.getText().toString().equals("")) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_input_new_passwordHint_text),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mConfirmPassword.getText().toString().equals("")) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_input_confirm_passwordHint),
						Toast.LENGTH_SHORT).show();

				return;
			}
			if (!mNewPassword.getText().toString()
					.equals(mConfirmPassword.getText().toString())) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_input_unsame),
						Toast.LENGTH_SHORT).show();

				return;
			}
			// The accepted new-password length is 6 to 20 inclusive: 20 characters pass and 21
			// fail.
			if (mNewPassword.getText().toString().length() < 6
					|| mNewPassword.length() > 20) {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_input_limit),
						Toast.LENGTH_SHORT).show();

				return;

			}

			if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The request runs off the main thread because Android forbids network I/O there. All
			// UI changes go back through myMessageHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "https://usercenter.example/PayCenter/user/resetPasswordByAccount";
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
						// Form fields: the three passwords, game id, login cookie, device id and
						// type, system version and type, channel and other info, sent as a UTF-8
						// URL-encoded body.
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("oldPassword",mOldPassword.getText().toString()));
						list.add(new BasicNameValuePair("password", mNewPassword.getText().toString()));
						list.add(new BasicNameValuePair("rePassword", mConfirmPassword
								.getText().toString()));
						list.add(new BasicNameValuePair("game", KZAppInfor
								.getInstance().getmGameID()));
						list.add(new BasicNameValuePair("cookie", UserInforApplication
								.getInstance().getmCookie()));
						list.add(new BasicNameValuePair("deviceId", PublicToolUtil
								.getSID(mActivity)));
						list.add(new BasicNameValuePair("deviceType",
								PublicToolUtil.getDeviceType()));
						list.add(new BasicNameValuePair("systemVersion",
								PublicToolUtil.getSystemVersion()));
						list.add(new BasicNameValuePair("systemType",
								PublicToolUtil.getSystemType()));
						list.add(new BasicNameValuePair("channel", KZAppInfor
								.getInstance().getmChannelID()));
						list.add(new BasicNameValuePair("otherInfo",
								PublicToolUtil.getOtherInfo()));
						HttpEntity httpEntity = new UrlEncodedFormEntity(list,
								"utf-8");
						httpPost.setEntity(httpEntity);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						Log.i(TAG, "===httpResponse code:"
								+ httpResponse.getStatusLine().getStatusCode());
						Log.i(TAG, "===httpResponse getAllHeaders:"
								+ httpResponse.getAllHeaders());
						Log.i(TAG, "===httpResponse.getStatusLine():"
								+ httpResponse.getStatusLine());
						int code = httpResponse.getStatusLine().getStatusCode();
						if (code == HttpStatus.SC_OK) {
							String ret = EntityUtils.toString(httpResponse
									.getEntity());
							// The body is URL-decoded before parsing, and an empty result or "{}"
							// is treated as an unreachable host.
							String strResult = URLDecoder.decode(ret, "utf-8");
							Log.i("kz_sdk", "reset password:" + strResult);

							if (TextUtils.isEmpty(strResult)
									|| strResult.equals("{}")) {
								mReturnMsg = CAN_NOT_CONNECT_HOST;
								Message newmsg = new Message();
								newmsg.what = GUI_STOP_FAILE;
								myMessageHandler.sendMessage(newmsg);
							} else {
								JSONObject jObject = new JSONObject(strResult);
								String loginResult = jObject
										.optString("isSuccess");
								String mMessage = jObject.optString("message");
								String statusCode = jObject
										.optString("statusCode");
								// The server message is stored whatever the outcome.
								UserInforApplication.getInstance()
										.setmCallBackMessage(mMessage);

								Log.i(TAG, "loginResult===:" + loginResult
										+ ";mMessage=" + mMessage
										+ ";statusCode=" + statusCode);
								// optString gives "" for a missing key, so a response without
								// isSuccess counts as failure.
								if (loginResult.equals("true")) {
									UserInforApplication.getInstance()
											.setPassword(mConfirmPassword.getText().toString());
									UserInforApplication.getInstance().setLogin(true);
									Message newmsg = new Message();
									newmsg.what = GUI_STOP_START_DIALOG;
									myMessageHandler.sendMessage(newmsg);

								} else {
									// For example, statusCode "55" becomes PASSWORD_ERROR. A
									// non-numeric code throws NumberFormatException, which the
									// catch below turns into CAN_NOT_CONNECT_HOST.
									mReturnMsg = Integer.valueOf(statusCode);
									Message newmsg = new Message();
									newmsg.what = GUI_STOP_FAILE;
									myMessageHandler.sendMessage(newmsg);
								}
							}
						} else {
							mReturnMsg = CAN_NOT_CONNECT_HOST;
							Message newmsg = new Message();
							newmsg.what = GUI_STOP_FAILE;
							myMessageHandler.sendMessage(newmsg);
						}
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						mReturnMsg = CAN_NOT_CONNECT_HOST;
						Message newmsg = new Message();
						newmsg.what = GUI_STOP_FAILE;
						myMessageHandler.sendMessage(newmsg);
					}
				}
			}).start();
			// Runs on the UI thread right after the worker starts. Each handler branch hides the
			// bar again.
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// A WrapperActivity host is finished along with the dialog; any other host is left open.
		if (v.getTag().equals("kz_sdk_close_btn")) {
			if (!bmActivity) {
				dismiss();
				mWrapperActivity.finish();

			} else {
				dismiss();
			}
		}
	}

	/**
	 * Message what values that tell the handler which outcome the worker reached.
	 */
	protected static final int GUI_STOP_START_DIALOG = 0x107;
	protected static final int GUI_STOP_FAILE = 0x106;
	/**
	 * Only VERIFICATION_CODE_OVERTIME and PASSWORD_ERROR get their own toast; every other
	 * mReturnMsg value gets the generic failure text.
	 */
	protected final int PARAMETER_IS_NOT_LEGAL = -100;
	protected final int ACCOUNT_NO_EXITS = -1406;
	protected final int NO_BIND_PHONE = -1307;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	protected final int VERIFICATION_CODE_OVERTIME = 53;
	protected final int PASSWORD_ERROR = 55;
	/**
	 * Written by the worker just before it sends GUI_STOP_FAILE, and read when that message is
	 * handled.
	 */
	private int mReturnMsg = 0;
	/**
	 * A Handler built without a Looper binds to the looper of the constructing thread, so
	 * handleMessage runs on the thread that created the dialog.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUI_STOP_START_DIALOG:
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.kz_sdk_modify_password_hint_string),
						Toast.LENGTH_SHORT).show();

				// The history row is updated if one exists and added otherwise; the database is
				// closed before the dialog is torn down.
				DBManager dbManager = new DBManager(mActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance()
						.getmPassportName());
				userHistory.setPassword(Base64.encodeObject(mConfirmPassword
						.getText().toString()));
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				userHistory.setStatus(1);
				userHistory.setIsRandomPassword(1);
				if (dbManager.isExist(userHistory)) {
					dbManager.updateUserHistory(userHistory);
				} else {
					dbManager.add(userHistory);
				}
				dbManager.closeDB();
				UserInforApplication.getInstance().setPassword(
						mConfirmPassword.getText().toString());
				
				mProgressBar.setVisibility(View.GONE);
				// The previous dialog is dismissed too, so success does not return to the account
				// dialog.
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				dismiss();
				if (!bmActivity) {
					mWrapperActivity.finish();
				}
				break;
			case GUI_STOP_FAILE:
				mProgressBar.setVisibility(View.GONE);
				// Chooses the toast text from the code the worker stored.
				if (mReturnMsg == VERIFICATION_CODE_OVERTIME) {
					Toast.makeText(
							mActivity,
							mActivity
									.getResources()
									.getString(
											ResourceManager.kz_sdk_modify_password_fail_1),
							Toast.LENGTH_SHORT).show();
				} else if (mReturnMsg == PASSWORD_ERROR) {
					Toast.makeText(
							mActivity,
							mActivity
									.getResources()
									.getString(
											ResourceManager.kz_sdk_old_password_error_text),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getResources()
									.getString(
											ResourceManager.kz_sdk_modify_password_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back re-shows the previous dialog before dismissing this one. Unlike the close button,
		// it does not finish a WrapperActivity host.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if(mLastDialog != null) {
				mLastDialog.show();
			}
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
