/*
 * Shows a registration dialog that checks the typed account, password, confirmation and optional
 * email, then posts them as a form to a register endpoint on a background thread. The worker
 * thread stores an error code in mReturnMsg and sends a message to myMessageHandler, which runs on
 * the main looper and either shows an error toast or saves the new account locally and opens
 * LoginingDialog. An optional previous dialog is hidden on construction and shown again when the
 * user leaves through the existing-account label or the back key. A terms panel, filled from a
 * bundled HTML page in a WebView, overlays the form and is sized to it once layout is done.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.util.Utils;
import com.vellavik.usercentersdk.widget.WrapperActivity;
import com.linekong.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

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

public class OverseasRegister extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Message codes for myMessageHandler; the worker thread sends only GUI_STOP_FAILE or
	 * GUI_STOP_START_DIALOG.
	 */
	protected static final int GUI_STOP_FAILE = 262;
	protected static final int GUI_STOP_NOTIFIER = 264;
	protected static final int GUI_STOP_START_DIALOG = 263;
	protected static final int GUI_THREADING_NOTIFIER = 265;

	private String TAG = "OverseasRegister";
	private EditText mUserid, mUserPassword, mConfirmUserPassword, mUserEmail;
	private Button mQuickRegister;
	private TextView mExistingAccount;
	private ProgressBar mProgressBar;
	private ImageView mCheckBox;
	private WebView mRegulationsWebView;
	private View mRegulationContainer;
	private View mServiceItem;
	private View mContentContainer;
	private WrapperActivity mWrapperActivity;
	private Dialog mLastDialog;
	/**
	 * Snapshot of the fields taken when register is tapped; the success branch of the handler
	 * stores mUsername and mPassword.
	 */
	private String mUsername = "", mPassword = "", mConfirmPassword = "", mEmail = "";
	/**
	 * Codes compared with mReturnMsg: -1407 and -100 arrive as the server's resultCode, while -202
	 * is set locally for a non-200 status, an empty reply or any exception.
	 */
	protected final int ACCOUNT_IS_EXITS = -1407;// 帐号已经存在
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;// 帐号不合法
	protected final int CAN_NOT_CONNECT_HOST = -202;// 连接服务器错误
	/**
	 * Written by the worker thread just before it sends GUI_STOP_FAILE and read by the handler to
	 * choose the toast text.
	 */
	private int mReturnMsg = 0;
	/**
	 * Starts true so the terms box begins ticked; the register button only shows a toast while it
	 * is false.
	 */
	private boolean mRegulationChecked = true;
	
	public OverseasRegister(Activity context, Dialog dialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		// The caller is hidden at once, and the reference is kept so the existing-account label
		// and the back key can show it again.
		mLastDialog.dismiss();
		// The context must be a WrapperActivity or this cast throws ClassCastException.
		mWrapperActivity = (WrapperActivity) context;
	}
	public OverseasRegister(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}

	protected void onCreate(Bundle savedInstanceState) {

		this.setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = getLayoutInflater().inflate(
				ResourceManager.kz_sdk_overseas_register_dialog_xml,
				null);

		// Width comes from the orientation recorded in the UserInforApplication singleton, not
		// from the current configuration.
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(
					root,
					new LayoutParams(
							ResourceManager.kz_sdk_dialog_layout_width,
							LayoutParams.WRAP_CONTENT));
		} else {

			this.setContentView(
					root,
					new LayoutParams(
							ResourceManager.kz_sdk_hint_dialog_layout_width_orientation,
							LayoutParams.WRAP_CONTENT));
		}

		mUserid = (EditText) root
				.findViewWithTag("kz_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));

		mUserPassword = (EditText) root
				.findViewWithTag("kz_sdk_login_dialog_password_edittext");
		mConfirmUserPassword = (EditText) root
				.findViewWithTag("kz_sdk_login_dialog_confirm_password_edittext");

		mUserEmail = (EditText) root
				.findViewWithTag("kz_sdk_email_register_hint_edittext");

		mProgressBar = (ProgressBar) root.findViewWithTag("kz_sdk_overseas_register_progressbar");
		// Stays hidden until a request starts; both handler branches hide it again.
		mProgressBar.setVisibility(View.INVISIBLE);

		mCheckBox = (ImageView) root.findViewWithTag("kz_sdk_check_item");
		mCheckBox
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag and the background image are flipped together so the image
						// always shows the current state.
						mRegulationChecked = !mRegulationChecked;
						if (mRegulationChecked) {
							mCheckBox.setBackgroundResource(ResourceManager.kz_sdk_remember_account_imagebutton);
						} else {
							mCheckBox.setBackgroundResource(ResourceManager.kz_sdk_unremember_account_imagebutton);
						}

					}
				});
		mQuickRegister = (Button) root.findViewWithTag("kz_sdk_quick_register_button");
		mExistingAccount = (TextView) root.findViewWithTag("kz_sdk_existing_account_label");
		mQuickRegister.setOnClickListener(this);
		mExistingAccount.setOnClickListener(this);
		mUserid.requestFocus();

		mRegulationsWebView = (WebView) root
				.findViewWithTag("kz_sdk_regulations_item");
		mRegulationsWebView.setVerticalScrollBarEnabled(false);
		mRegulationsWebView.setHorizontalScrollBarEnabled(false);
		mRegulationsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		mRegulationsWebView.setBackgroundColor(Color.TRANSPARENT);
		mRegulationContainer = root
				.findViewWithTag("kz_sdk_regulations_container");
		// The panel starts GONE; showRegulations makes it visible and the close button, back key
		// or a touch hides it.
		mRegulationContainer.setVisibility(View.GONE);
		mServiceItem = root.findViewWithTag("kz_sdk_service_item");
		mServiceItem.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRegulations();
			}
		});

		mContentContainer = root.findViewWithTag("kz_sdk_content_container");

		mContentContainer
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								int height = mContentContainer.getHeight();
								LayoutParams params = (LayoutParams) mRegulationContainer
										.getLayoutParams();
								// Makes the terms panel as tall as the form plus the
								// kz_sdk_top_padding dimension, so it covers the form when shown.
								params.height = height
										+ getContext()
												.getResources()
												.getDimensionPixelSize(
														getContext()
																.getResources()
																.getIdentifier(
																		"kz_sdk_top_padding",
																		"dimen",
																		getContext()
																				.getPackageName()));
								mRegulationContainer.setLayoutParams(params);
								// Early callbacks can come before layout with a height of 0, so
								// the listener stays until a real height is applied; for example a
								// 400 px form plus 20 px padding gives a 420 px panel, and the
								// listener is then removed.
								if (height > 0) {
									mContentContainer
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(
													this);
								}
							}
						});

		View closeBtn = root.findViewWithTag("kz_sdk_regulation_close");
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// INVISIBLE rather than GONE still fails the VISIBLE check in onKeyDown, so the
				// back key again leaves the dialog.
				mRegulationContainer.setVisibility(View.INVISIBLE);
			}
		});

		View deleteContentBtn = root.findViewWithTag("kz_sdk_delete_content_text");
		deleteContentBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUserid.setText("");
			}
		});
	}

	/**
	 * 显示服务条款
	 */
	private void showRegulations() {
		// Settings are applied each time the panel opens, before the page is loaded.
		mRegulationContainer.setVisibility(View.VISIBLE);
		WebSettings webSettings = mRegulationsWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(TextSize.SMALLER);

		// A failure to load is only logged; the panel stays visible and empty.
		try {
			mRegulationsWebView
			        .loadUrl("file:///android_asset/linekong-regulations.html");
		} catch (Exception e) {
			Log.d(TAG, "显示条款出现异常："+e.getMessage());
		}
	}
	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing each view's tag string with the tags used in onCreate.
		if (v.getTag().equals("kz_sdk_existing_account_label")) {
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			// Dismissed even when there is no previous dialog, so the user simply closes
			// registration.
			dismiss();
		}

		if (v.getTag().equals("kz_sdk_quick_register_button")) {

			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();
			mConfirmPassword = mConfirmUserPassword.getText().toString();
			mEmail = mUserEmail.getText().toString();
			// Checks run in a fixed order and each failure shows one toast and stops: terms
			// ticked, both fields filled, lengths, network, password characters, confirmation,
			// email.
			if (mRegulationChecked) {
				if (!mUsername.equals("") && !mPassword.equals("")) {
					// Length bounds are inclusive: a 5-character account shows the
					// username-illegal toast, and a 21-character password shows the
					// password-illegal toast.
					if (mUsername.length() >= 6 && mUsername.length() <= 30) {// 帐号是否在6-30
						if (mPassword.length() >= 6 && mPassword.length() <= 20) {// 密码是否在6-20
							if (!PublicToolUtil
								.isNetworkAvailable(mWrapperActivity)) {// 是否有可用网络
								Toast.makeText(
										mWrapperActivity,
										mWrapperActivity.getResources()
												.getString(
														ResourceManager.kz_sdk_network_hint), Toast.LENGTH_SHORT).show();
								return;
							}
							// A password with any space or Chinese character is refused before it
							// is compared with the confirmation.
							if (mPassword.contains(" ")// 密码是否合法
									|| PublicToolUtil.isChinese(mPassword)) {
								Toast.makeText(
										mWrapperActivity,
										mWrapperActivity.getResources()
												.getString(
														ResourceManager.kz_sdk_username_input_illegal), Toast.LENGTH_SHORT).show();
								return;
							}
							if (mConfirmPassword.equals(""))// 验证密码为空则提示
							{
								Toast.makeText(
										mWrapperActivity,
										mWrapperActivity.getResources()
												.getString(
														ResourceManager.kz_sdk_input_confirm_password_text), Toast.LENGTH_SHORT).show();
								return;
							}
							if (!mConfirmPassword.equals(mPassword.toString()))// 验证密码是否与密码一致
							{
								Toast.makeText(
										mWrapperActivity,
										mWrapperActivity.getResources()
												.getString(
														ResourceManager.kz_sdk_password_atypism_text), Toast.LENGTH_SHORT).show();
								return;
							}

							// Email is optional; it is checked only when the field is not empty,
							// and an empty string is still posted.
							if (!mEmail.equals("")) {
								if (!PublicToolUtil.isEmail(mEmail)) {
									Toast.makeText(
											mWrapperActivity,
											mWrapperActivity
													.getResources()
													.getString(
															ResourceManager.kz_sdk_email_format_error_text), Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// After this point all results come back through myMessageHandler,
							// because the worker thread must not touch views.
							mProgressBar.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {

								public void run() {

									try {
										String path = "https://usercenter.example/PayCenter/user/register";
										HttpClient client = new DefaultHttpClient();
										HttpPost post = new HttpPost(path);// 生成一个Post请求方式的HttpPost对象

										List<NameValuePair> params = new ArrayList<NameValuePair>();

										// The account is read again from the field at run time and
										// lowercased, while mUsername, saved on success, keeps the
										// typed case.
										params.add(new BasicNameValuePair(
												"passportName",
												mUserid.getText().toString()
														.toLowerCase()));
										params.add(new BasicNameValuePair(
												"password", mUserPassword.getText()
														.toString()));
										// Device identifier from Utils.id, posted under the
										// userMAC field.
										params.add(new BasicNameValuePair(
												"userMAC", Utils.id(mWrapperActivity)));
										params.add(new BasicNameValuePair(
												"email", mEmail));
										HttpEntity entity = new UrlEncodedFormEntity(
												params, "utf-8");
										post.setEntity(entity);
										HttpResponse response = client
												.execute(post);
										if (response.getStatusLine()
												.getStatusCode() == 200) {
											String resp = EntityUtils
													.toString(response
															.getEntity());
											String dec_resp = URLDecoder
													.decode(resp, "utf-8");
											Log.i(TAG, "commit register:" + dec_resp);
											// An empty body or "{}" is treated like an unreachable
											// host, so the generic failure toast is shown.
											if (TextUtils.isEmpty(dec_resp)
													|| dec_resp.equals("{}")) {
												mReturnMsg = CAN_NOT_CONNECT_HOST;
												Message msg = new Message();
												msg.what = GUI_STOP_FAILE;
												myMessageHandler.sendMessage(msg);
											} else {
												JSONObject jo = new JSONObject(
														dec_resp);
												String result = jo
														.optString("resultCode");
												// Only resultCode 1 counts as success; any other
												// number becomes mReturnMsg, and a missing or
												// non-numeric code makes Integer.valueOf throw,
												// which lands in the catch below.
												if (Integer.valueOf(result) == 1) {// 注册成功

													Message msg = new Message();
													msg.what = GUI_STOP_START_DIALOG;

													myMessageHandler
															.sendMessage(msg);

												} else {

													mReturnMsg = Integer
															.valueOf(result);
													Message msg = new Message();
													msg.what = GUI_STOP_FAILE;
													myMessageHandler
															.sendMessage(msg);
												}
											}

										} else {
											mReturnMsg = CAN_NOT_CONNECT_HOST;
											Message msg = new Message();
											msg.what = GUI_STOP_FAILE;
											myMessageHandler
													.sendMessage(msg);

										}
										// Reached only when no exception was thrown inside the try
										// block.
										client.getConnectionManager().shutdown();

									} catch (Exception e) {
										// Network, decoding, JSON and number parse errors all end
										// here and are reported as a connection failure.
										mReturnMsg = CAN_NOT_CONNECT_HOST;
										Message msg = new Message();
										msg.what = GUI_STOP_FAILE;
										myMessageHandler.sendMessage(msg);
									}

								}

							}).start();

						} else {
							Toast.makeText(
									mWrapperActivity,
									mWrapperActivity.getResources()
											.getString(
													ResourceManager.kz_sdk_password_illegal), Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(
								mWrapperActivity,
								mWrapperActivity
										.getResources()
										.getString(
												ResourceManager.kz_sdk_username_illegal), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (mUsername.equals("") || mPassword.equals("")) {
					Toast.makeText(mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						mWrapperActivity,
						mWrapperActivity.getResources().getString(
								ResourceManager.kz_sdk_observe_term), Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the terms panel is visible every key is consumed, and only a first back press, not
		// a repeat, hides it.
		if ((mRegulationContainer != null)
				&& (mRegulationContainer.getVisibility() == View.VISIBLE)) {

			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				mRegulationContainer.setVisibility(View.GONE);
			}
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// With the panel hidden, back behaves like the existing-account label: the previous
			// dialog is shown and this one dismissed.
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			dismiss();
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mRegulationContainer.getVisibility() == View.VISIBLE) {
			
		}
		// Any touch that reaches the dialog itself hides the terms panel, and false leaves the
		// event unconsumed.
		mRegulationContainer.setVisibility(View.GONE);
		return false;
	}
	/**
	 * Bound to the main looper so the worker thread's messages update views on the UI thread.
	 */
	Handler myMessageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GUI_STOP_FAILE:
				Log.d(TAG, "===GUI_STOP_FAILE///mReturnMsg==="+mReturnMsg);
				mProgressBar.setVisibility(View.GONE);
				String errMsg="";
				// Known server codes get their own text; anything else, including -202, gets the
				// general register-failure text.
				if (mReturnMsg == ACCOUNT_IS_EXITS) {
					errMsg=mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_account_is_exist);
				} else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
					errMsg=mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_input_illegal_hint);
				} else {
					errMsg=mWrapperActivity.getResources().getString(
							ResourceManager.kz_sdk_register_fail);
				}
				Toast.makeText(mWrapperActivity, errMsg, Toast.LENGTH_SHORT)
				.show();
				break;
			case GUI_STOP_START_DIALOG:
				mProgressBar.setVisibility(View.GONE);
				Log.d(TAG,"===注册成功");
				// The new credentials are put into the app singleton before LoginingDialog is
				// created.
				UserInforApplication.getInstance()
				.setmPassportName(mUsername);
				UserInforApplication.getInstance()
				.setPassword(mPassword);
				DBManager dbManager = new DBManager(mWrapperActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(mUsername);
				// The password is stored in the history table Base64-encoded, and the account is
				// recorded with a random-password flag of 1, status 1 and the current time.
				userHistory.setPassword(Base64
						.encodeObject(mPassword));
				userHistory.setIsRandomPassword(1);
				userHistory.setStatus(1);
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				dbManager.add(userHistory);
				// The database is closed right after the single insert, so each success opens a
				// fresh DBManager.
				dbManager.closeDB();
				
				LoginingDialog loginingDialog = new LoginingDialog(
						mWrapperActivity);				
				loginingDialog.show();				
				// The previous dialog is dismissed again before this one closes, so only
				// LoginingDialog remains.
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				dismiss();
				break;

			default:
				break;
			}
		}
	};

}
