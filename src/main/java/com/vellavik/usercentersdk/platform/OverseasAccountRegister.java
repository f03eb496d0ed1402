/*
 * Shows a registration dialog for an overseas account. It checks the user name, password,
 * confirmation and optional email on the UI thread, then posts the form to a register endpoint on
 * a worker thread. The worker stores a status code in mReturnMsg and sends a message to
 * myMessageHandler, which runs on the main looper and either shows a failure toast or completes
 * the success path. On success the handler saves the session data in the UserInforApplication
 * singleton and in SharedPreferences, closes the dialog, notifies the register and login
 * listeners, records the account in the history database and shows the floating bar. A dialog
 * passed to the constructor is hidden while this one is open and is shown again on back or when
 * the existing-account label is clicked.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.util.CharsWatcher;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 海外用户中心---帐号注册页面
 */
public class OverseasAccountRegister extends Dialog implements OnClickListener{

	
	/**显示错误消息*/
	protected static final int GUI_STOP_FAILE = 0x106;
	/**注册成功*/
	protected static final int GUI_STOP_START_DIALOG = 0x107;
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;
	
	/**调试TAG*/
	private String TAG = "tordevan";
	protected static int LOGIN_CANCEL = 2;
	/**
	 * Host Activity, used for resources, toasts, network checks, SharedPreferences and the history
	 * database.
	 */
	private Activity mActivity;
	/**
	 * Dialog that opened this one, or null with the one-argument constructor. It is shown again on
	 * back or the existing-account label, and it is dismissed after a successful registration.
	 */
	private Dialog mLastDialog;
	// 帐号
	private EditText mUserid;
	// 密码
	private EditText mUserPassword;
	// 确认密码
	private EditText mConfirmUserPassword;
	// 邮箱
	private EditText mUserEmail;
	// 已有帐号
	private TextView mExistingAccount;
	// 快速注册--
	private Button mQuickRegister;
	private ProgressBar mProgressBar;
	private SharedPreferences mSp;
	/**
	 * Snapshots of the four inputs, taken on each register click and used by the checks. The
	 * worker thread reads the EditText views again instead of these fields.
	 */
	private String mUsername = "";
	private String mPassword = "";
	private String mConfirmPassword = "";
	private String mEmail = "";
	// 是否以Activity方式运行
	private boolean bmActivity = false;
	/**
	 * Set only when the host is a WrapperActivity, which is then finished after a successful
	 * registration.
	 */
	private WrapperActivity mWrapperActivity;
	public String mAccount="";
	public String mPhone="";
	public String mThirdPartyAccount="";

	public String mDeviceId="";         
	public String mDeviceType=""; 
	public String mSystemVersion="";
	public String mSystemType="";
	
	public String mOtherInfo="";
	public String mChannel="";
	public String mGame="";
	public String mIp="";
	public String mRegisterAccount="";   
	// 注册——已存在游戏帐号---提示语
	protected final int ACCOUNT_IS_EXITS = 14;
	// 注册——不规范帐号---提示语
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	// 无法连接到主机/网络
	protected final int CAN_NOT_CONNECT_HOST = -202;
	// 注册帐号类型
	public String mUserType = "account";
	// 注册类型
	public String registerType = "office";
	/**
	 * Status code the worker thread writes before it sends GUI_STOP_FAILE. The handler reads it to
	 * pick the failure text: 14 and -100 have their own messages, and every other value gets the
	 * generic failure text.
	 */
	private int mReturnMsg = 0;
	
	private WebView mRegulationsWebView;
	/**
	 * Starts true, so registration is allowed before the checkbox is touched. The register click
	 * refuses to go on while this is false.
	 */
	private boolean mRegulationChecked = true;
	private CheckBox mCheckBox;
	private View mRegulationContainer;
	private TextView mServiceItem;
	// 内容容器
	private View mContentContainer;
	
	/**
	 * The cast decides the mode. A WrapperActivity host leaves bmActivity false and keeps the
	 * reference so success can finish it. Any other Activity makes the cast throw, which sets
	 * bmActivity to true.
	 */
	public OverseasAccountRegister(Activity context) {
		super(context,ResourceManager.kz_sdk_dialog_style);
		try {
			mWrapperActivity = (WrapperActivity) context;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = context;

	}
	
	/**
	 * Dismisses the given dialog at once so only this one is visible. The dialog must not be null,
	 * or the dismiss call throws. The same cast as in the other constructor sets bmActivity.
	 */
	public OverseasAccountRegister(Activity context, Dialog dialog) {
		super(context,ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		try {
			mWrapperActivity = (WrapperActivity) context;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = context;

	}
	/**
	 * Inflates the layout, sizes the window from the saved screen orientation, finds each view by
	 * its tag and wires the listeners. Every tag looked up here is expected to exist in the
	 * inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(ResourceManager.kz_sdk_overseas_register_dialog_xml, null);
		// Portrait uses the normal dialog width and any other orientation uses the wider
		// hint-dialog width. The height always wraps the content.
		if(UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width,LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// These are sent as userType and registerType. The success path later replaces mUserType
		// with 2.
		mUserType="account";
		registerType="office";
		
		mUserid = (EditText) view.findViewWithTag("kz_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));//限制输入字符最大长度
		mUserPassword = (EditText) view.findViewWithTag("kz_sdk_login_dialog_password_edittext");
		mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));//限制输入字符最大长度
		mConfirmUserPassword = (EditText) view.findViewWithTag("kz_sdk_login_dialog_confirm_password_edittext");
		mConfirmUserPassword.addTextChangedListener(new CharsWatcher(mConfirmUserPassword));//限制输入字符最大长度
		mUserEmail = (EditText) view.findViewWithTag("kz_sdk_email_register_hint_edittext");
		mProgressBar = (ProgressBar)view.findViewWithTag("kz_sdk_overseas_register_progressbar");
		mProgressBar.setVisibility(View.INVISIBLE);
		mQuickRegister = (Button) view.findViewWithTag("kz_sdk_quick_register_button");
		mExistingAccount = (TextView) view.findViewWithTag("kz_sdk_existing_account_label");
		
		// 已有帐号
		if (bmActivity) {
			mExistingAccount.setVisibility(View.INVISIBLE);
		}
		// 复选框
		mCheckBox = (CheckBox)view.findViewWithTag("kz_sdk_check_item");
		mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mRegulationChecked = !mRegulationChecked;
			}
		});
		
		mQuickRegister.setOnClickListener(this);
		mExistingAccount.setOnClickListener(this);
		mUserid.requestFocus(); // 要求焦点

		/** 显示条款权限 */
		// 权限内容
		mRegulationsWebView = (WebView)view.findViewWithTag("kz_sdk_regulations_item");
		// Scrollbars are turned off and the background is transparent so the terms page sits on
		// the overlay. The page loads only when the terms item is clicked.
		mRegulationsWebView.setVerticalScrollBarEnabled(false);
		mRegulationsWebView.setHorizontalScrollBarEnabled(false);
		mRegulationsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		mRegulationsWebView.setBackgroundColor(Color.TRANSPARENT);  
		// 权限容器
		mRegulationContainer = view.findViewWithTag("kz_sdk_regulations_container");
		// The terms panel starts GONE so the form is seen first.
		mRegulationContainer.setVisibility(View.GONE);
		// 条款item
		mServiceItem = (TextView)view.findViewWithTag("kz_sdk_service_item");
		SpannableStringBuilder regulations = new SpannableStringBuilder(mActivity.getResources().getString(ResourceManager.kz_sdk_lkTerm_string));
		// Characters 0 to 24 are white and 25 to 41 are red. The term string must have at least 42
		// characters, because setSpan throws when an end index passes the text length.
		regulations.setSpan(new ForegroundColorSpan(Color.WHITE),0,25,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//第二个参数是开始的位置（0，开始）
		regulations.setSpan(new ForegroundColorSpan(Color.RED),25,42,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//第二个是开始字符索引位置，第三个是结束字符索引位置 

		mServiceItem.setText(regulations);
		mServiceItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRegulations();
			}
		});
		// 异步回调获取
		mContentContainer = view.findViewWithTag("kz_sdk_content_container");
		// Sets the terms panel height to the content container height plus the kz_sdk_top_padding
		// dimen, found by name at runtime, so the panel covers the form. Before the first measure
		// the height is 0, so the listener stays registered and runs again. It removes itself
		// after the first pass with a positive height. For example, 600px of content and 20px of
		// padding give a 620px panel.
		mContentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int height = mContentContainer.getHeight();
				LayoutParams params = (LayoutParams)mRegulationContainer.getLayoutParams();
				params.height = height + getContext().getResources().getDimensionPixelSize(getContext().getResources().getIdentifier(
						"kz_sdk_top_padding", "dimen", getContext().getPackageName()));
				mRegulationContainer.setLayoutParams(params);
				if(height>0)mContentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		// 权限关闭按钮
		View closeRegulation = view.findViewWithTag("kz_sdk_regulation_close");
		closeRegulation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This uses INVISIBLE, not GONE. The back-key check treats only VISIBLE as open,
				// so either state gives normal back handling again.
				mRegulationContainer.setVisibility(View.INVISIBLE);
			}
			
		});
		/** end 显示条款权限 */
		View deleteContent = view.findViewWithTag("kz_sdk_delete_content_text");
		
		// Clears only the account field; the password fields keep their text.
		deleteContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUserid.setText("");
				
			}
		});
	}
	
	/**
	 * Makes the terms panel visible first, then sets UTF-8, no zoom and smaller text, then loads
	 * the bundled asset page. If the load fails, the exception is logged and the panel stays
	 * visible.
	 */
	private void showRegulations() {
		mRegulationContainer.setVisibility(View.VISIBLE);
		WebSettings websettings = mRegulationsWebView.getSettings();
		websettings.setDefaultTextEncodingName("utf-8");
		websettings.setSupportZoom(false);
		websettings.setTextSize(WebSettings.TextSize.SMALLER);
		try {
			mRegulationsWebView.loadUrl("file:///android_asset/vellavik-en-regulations.html");
		} catch (Exception e) {
			Log.d(this.TAG, "显示条款出现异常："+e.getMessage());
		}
	}

	/**
	 * Handles the two views given this listener in onCreate, told apart by their tag strings, so
	 * v.getTag() must not be null. The register path runs its checks in a fixed order and shows
	 * only the toast of the first check that fails.
	 */
	public void onClick(View v) {
		/**
		 *  已有帐号点击按钮
		 */
		if (v.getTag().equals("kz_sdk_existing_account_label")) {

			// With no previous dialog, this only closes the register dialog.
			if(null!=mLastDialog){
				mLastDialog.show();
			}
			this.dismiss();
		}
		/******************************************************************************************************/
		// 注册
		if (v.getTag().equals("kz_sdk_quick_register_button")) {
			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();
			mConfirmPassword = mConfirmUserPassword.getText().toString();
			mEmail = mUserEmail.getText().toString();
			// The terms must be accepted before any field is checked.
			if(mRegulationChecked){
				
				
				// The account and password must both be non-empty. Otherwise the else-if below
				// always matches and shows the empty-field toast.
				if (!mUsername.equals("") && !mPassword.equals("")) {
					// The account must have 6 to 30 characters inclusive: 5 fails and 30 passes.
					if (mUsername.length() < 6 || mUsername.length() > 30) {
						 Toast.makeText(mActivity,
								 mActivity.getResources().getString(ResourceManager.kz_sdk_username_illegal),
									Toast.LENGTH_SHORT).show();
					}else {
						// Together with the next check, a password is accepted with 6 to 19
						// characters. Both 5 and 20 get the same password-illegal toast.
						if (mPassword.length() < 6) {
							Toast.makeText(mActivity,
								mActivity.getResources().getString(ResourceManager.kz_sdk_password_illegal),
								Toast.LENGTH_SHORT).show();
						}else{
							if (mPassword.length() >= 20) {
								Toast.makeText(mActivity,
									mActivity.getResources().getString(ResourceManager.kz_sdk_password_illegal),
									Toast.LENGTH_SHORT).show();
						}else {
							Log.d(this.TAG,"网络连接状态==="+PublicToolUtil.isNetworkAvailable(mActivity));
							// 判断是否有网络连接
							if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
								Toast.makeText(mActivity,
										mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
										Toast.LENGTH_SHORT).show();
							} else {
								// 判断是否有网络连接
								if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
									Toast.makeText(mActivity,
											mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
											Toast.LENGTH_SHORT).show();
								} else {
									// A password with a space or Chinese characters is rejected
									// with the input-illegal text.
									if (mPassword.contains(" ")||PublicToolUtil.isChinese(mPassword)) {
										Toast.makeText(mActivity,
												mActivity.getResources().getString(ResourceManager.kz_sdk_username_input_illegal),
												Toast.LENGTH_SHORT).show();
									} else {
										// 第二次输入密码是否为空
										if (mConfirmPassword.equals("")) {
											Toast.makeText(
													mActivity,
													mActivity.getResources().getString(ResourceManager.kz_sdk_input_confirm_password_text),
													Toast.LENGTH_SHORT).show();
										} else {
											// 密码第二次输入是否一致
											if (!mConfirmPassword.equals(mPassword.toString())) {
												Toast.makeText(
														mActivity,
														mActivity.getResources().getString(ResourceManager.kz_sdk_password_atypism_text),
														Toast.LENGTH_SHORT).show();
											} else {
												// 邮箱
												if (mEmail.equals("") || PublicToolUtil.isEmail(mEmail)) {
													// Name and password are stored in the singleton
													// before the request so the success handler can
													// write them to the history table. They are read
													// from the views, which match the snapshots checked
													// above.
													UserInforApplication.getInstance().setmPassportName(mUserid.getText().toString());
													UserInforApplication.getInstance().setPassword(mUserPassword.getText().toString());
													UserInforApplication.getInstance().setmConfirmPassword(mConfirmUserPassword.getText().toString());
													UserInforApplication.getInstance().setmRegisterAccount(mUserid.getText().toString());
													// The progress bar stays visible until the handler
													// gets a result message.
													mProgressBar.setVisibility(View.VISIBLE);
													// The request runs off the UI thread. Every path
													// through the worker, exceptions included, sends a
													// result message to myMessageHandler, and handling
													// that message hides the progress bar.
													new Thread(new Runnable() {
														public void run() {
															try {
																String url = "https://accounts.example/PayCenter/user/register";
																HttpClient httpClient = new DefaultHttpClient();
																HttpPost request = new HttpPost(url);
																List<NameValuePair> list = new ArrayList<NameValuePair>();
																list.add(new BasicNameValuePair("game",KZAppInfor.getInstance().getmGameID()));
																// The account is sent in lower case, while the
																// singleton and the history keep the text as typed.
																// For example, AbcDef is sent as abcdef.
																list.add(new BasicNameValuePair("account",mUserid.getText().toString().toLowerCase()));
																list.add(new BasicNameValuePair("password",mUserPassword.getText().toString()));
																list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
																list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
																list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
																list.add(new BasicNameValuePair("systemType",PublicToolUtil.getSystemType()));
																list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
																list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
																// Cookie, third-party account, token and phone come
																// from the singleton as earlier SDK calls left them,
																// and empty values are sent as they are.
																list.add(new BasicNameValuePair("cookie",UserInforApplication.getInstance().getmCookie()));
																list.add(new BasicNameValuePair("userType",mUserType));
																list.add(new BasicNameValuePair("thirdPartyAccount",UserInforApplication.getInstance().getmThirdPartyAccount()));
																list.add(new BasicNameValuePair("token",UserInforApplication.getInstance().getmToken()));
																list.add(new BasicNameValuePair("phone",UserInforApplication.getInstance().getmPhoneNumber()));
																list.add(new BasicNameValuePair("email", mUserEmail.getText().toString()));
																list.add(new BasicNameValuePair("registerType", registerType));
																list.add(new BasicNameValuePair("registerAccount", UserInforApplication.getInstance().getmRegisterAccount()));
																
																Log.d(TAG, "list==="+ list.size());
																// The form is URL-encoded as UTF-8 so non-ASCII
																// email or device text keeps its characters.
																HttpEntity entity = new UrlEncodedFormEntity(list,HTTP.UTF_8);
																request.setEntity(entity);

																HttpResponse response = httpClient.execute(request);
																Log.i(TAG, "===response code:"+ response.getStatusLine().getStatusCode());
																Log.i(TAG, "===response getAllHeaders:"+ response.getAllHeaders());
																Log.i(TAG, "===response.getStatusLine():"+ response.getStatusLine());
																// Only HTTP 200 reads the body. Any other status is
																// reported as -202, the same as a connection
																// failure.
																if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
																	String result = EntityUtils.toString(response.getEntity());
																	// The whole body is URL-decoded before JSON parsing,
																	// so percent escapes are expanded and plus signs
																	// become spaces.
																	result = URLDecoder.decode(result,"utf-8");
																	Log.i(TAG, "kzsdk_http result:"+ result);
																	// An empty body or an empty JSON object is reported
																	// as -202.
																	if(!TextUtils.isEmpty(result)&&!result.equals("{}")){

																		JSONObject jsonObject = new JSONObject(result);
																		// getString throws when data is missing, which ends
																		// in the catch block with -202. The other three
																		// fields use optString and fall back to empty
																		// strings.
																		String data = jsonObject.getString("data");
																		String loginResult = jsonObject.optString("isSuccess");
																		String mMessage = jsonObject.optString("message");
																		String statusCode = jsonObject.optString("statusCode");
																		//here set the CallBack message
																		UserInforApplication.getInstance().setmCallBackMessage(mMessage);
																		Log.i(TAG, "data==="+ data+ ";loginResult:"+ loginResult+ ";mMessage="+ mMessage+ ";statusCode="+ statusCode);
																		// isSuccess is compared as a string. A JSON boolean
																		// true also matches, because optString returns its
																		// text form.
																		if (loginResult.equals("true")) {
																			JSONObject obj = new JSONObject(data);
																			UserInforApplication.getInstance().setmToken(obj.optString("token"));
																			UserInforApplication.getInstance().setmGuid(obj.optString("guid"));
																			UserInforApplication.getInstance().setmCookie(obj.optString("cookies"));
																			UserInforApplication.getInstance().setmAccountType(obj.optString("type"));
																			Log.e(TAG, "token==="+ obj.optString("token")+ ";guid="+ obj.optString("guid")+ ";cookie="+ obj.optString("cookies")+ ";type="+ obj.optString("type"));
																			// The callback payload handed to the listeners is a
																			// JSON object holding a fixed type and the new
																			// token.
																			Map<String, String> datas = new HashMap<String, String>();
																			datas.put("type", "kongzhongpaycenter");
																			datas.put("token", obj.optString("token"));
																			JSONObject JSONOBJ = new JSONObject(datas);
																			Log.d(TAG, "JSONOBJ==="+ JSONOBJ.toString());
																			//here set the CallBack message
																			UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());
																			Message messageMsg = new Message();
																			messageMsg.what = GUI_STOP_START_DIALOG;
																			myMessageHandler.sendMessage(messageMsg);
																		} else {
																			// 注册失败，记录服务器返回的状态码
																			mReturnMsg = Integer.valueOf(statusCode);
																			Message messageMsg = new Message();
																			messageMsg.what = GUI_STOP_FAILE;
																			myMessageHandler.sendMessage(messageMsg);
																		}
																	}else{
																		mReturnMsg = CAN_NOT_CONNECT_HOST;
																		Message messageMsg = new Message();
																		messageMsg.what = GUI_STOP_FAILE;
																		myMessageHandler.sendMessage(messageMsg);
																	}
																} else {
																	mReturnMsg = CAN_NOT_CONNECT_HOST;
																	Message messageMsg = new Message();
																	messageMsg.what = GUI_STOP_FAILE;
																	myMessageHandler.sendMessage(messageMsg);
																}
																httpClient.getConnectionManager().shutdown();
															} catch (Exception e) {
																// Any network, decode or JSON exception thrown in
																// the worker is reported as -202.
																mReturnMsg = CAN_NOT_CONNECT_HOST;
																Message messageMsg = new Message();
																messageMsg.what = GUI_STOP_FAILE;
																myMessageHandler.sendMessage(messageMsg);
															}
														}// end 线程体
													}).start();
												} else {
													Toast.makeText(mActivity,
														mActivity.getResources().getString(ResourceManager.kz_sdk_email_format_error_text),
														Toast.LENGTH_SHORT).show();
												}

											}// end 密码第二次输入是否一致

										}// end 第二次输入密码是否为空

									}// end 判断密码是否合法
								}// end 判断是否有网络连接

							}// end 是否有网络连接
						}// end 检验密码超过20位
						}//end 判断密码长度

					}//end 帐号长度校验	

					
					
					
				}else if (mUsername.equals("") || mPassword.equals("")) {
					Toast.makeText(mActivity,
					mActivity.getResources().getString(ResourceManager.kz_sdk_username_password_no_null),
					Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mActivity,
				mActivity.getResources().getString(ResourceManager.kz_sdk_observe_term),
				Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * * 帐号注册，反馈结果处理 ****/
	// 定义Handler对象
	Handler myMessageHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so toasts, view changes and dismiss calls run on the UI thread
		// even though the worker thread sends the messages.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GUI_STOP_FAILE:
				Log.d(TAG, "===GUI_STOP_FAILE///mReturnMsg===" + mReturnMsg);

				mProgressBar.setVisibility(View.GONE);
				// 已存游戏帐号
				// 不合法

				String noticeMessage = "";
				// A statusCode of 14 shows the account-exists text, -100 shows the illegal-input
				// text, and -202 or any other code shows the generic failure text.
				if (mReturnMsg == ACCOUNT_IS_EXITS) {
					noticeMessage = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_exist);
				} else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
					noticeMessage = mActivity.getResources().getString(ResourceManager.kz_sdk_input_illegal_hint);
				} else {
					noticeMessage = mActivity.getResources().getString(ResourceManager.kz_sdk_register_fail);
				}

				Toast.makeText(mActivity, noticeMessage, Toast.LENGTH_SHORT).show();

				break;

			case GUI_STOP_START_DIALOG:
				Toast.makeText(mActivity,
						mActivity.getResources().getString(ResourceManager.kz_sdk_register_success), Toast.LENGTH_SHORT).show();
				// 注册成功后 mUserType = 2;
				mUserType = "2";
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);
				// Cookie and user type are written with commit, which saves them synchronously
				// before the dialog closes and the listeners run.
				mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = mSp.edit();
				Log.d(TAG, "cookie===" + UserInforApplication.getInstance().getmCookie());
				Log.d(TAG, "userType===" + UserInforApplication.getInstance().getmUserType());
				mEditor.putString("cookie", UserInforApplication.getInstance().getmCookie());
				mEditor.putString("userType", UserInforApplication.getInstance().getmUserType());
				mEditor.commit();
				Log.d(TAG, "loginstatesuccess:" + LOGIN_CANCEL);
				mProgressBar.setVisibility(View.INVISIBLE);
				// 登陆成功
				UserInforApplication.getInstance().setLogin(true);

				// A WrapperActivity host is finished together with the dialog, while other hosts
				// stay open.
				if (!bmActivity) {
					OverseasAccountRegister.this.dismiss();
					mWrapperActivity.finish();
				} else {
					OverseasAccountRegister.this.dismiss();
				}

				Log.d(TAG, "===登陆成功;mToken=" + UserInforApplication.getInstance().getmToken());
				// Both branches notify the register listener first and then the login listener,
				// with the same callback data. When a previous dialog exists, it is also
				// dismissed.
				if (null != mLastDialog) {
					if (null != UserInforApplication.getInstance().getmRegisterListener()) {
						UserInforApplication.getInstance().getmRegisterListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
					if (null != UserInforApplication.getInstance().getmLoginListener()) {
						UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
					mLastDialog.dismiss();
				} else {
					if (null != UserInforApplication.getInstance().getmRegisterListener()) {
						UserInforApplication.getInstance().getmRegisterListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
					if (null != UserInforApplication.getInstance().getmLoginListener()) {
						UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
					}
				}
				
				mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				/**
				 * 保存历史帐号
				 */
				DBManager dbManager = new DBManager(mActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());// 用户名
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				userHistory.setStatus(1);
				userHistory.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));// 密码

				if (!dbManager.isExist(userHistory)) {
					Log.i(TAG, "保存密码成功");
					dbManager.add(userHistory);
					dbManager.closeDB();
				} else {
					Log.i(TAG, "保存密码成功");
					dbManager.updateUserHistory(userHistory);
					dbManager.closeDB();
				}

				/** end 历史帐号 */

				KZSdkPlatform.getInstance().showFloatingBar();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * While the terms panel is visible, every key is consumed and only a first back press hides
	 * it. Otherwise a first back press shows the previous dialog, if there is one, and closes this
	 * one. Other keys and repeated presses return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mRegulationContainer != null && mRegulationContainer.getVisibility() == View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				mRegulationContainer.setVisibility(View.GONE);
			}
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if(null!=mLastDialog){
				mLastDialog.show();
			}
			this.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Receives touches that no child view consumed. Each one hides the terms panel, and the method
	 * returns false so the event still counts as unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRegulationContainer.getVisibility() == View.VISIBLE) {
		}
		mRegulationContainer.setVisibility(View.GONE);
		return false;
	}
}
