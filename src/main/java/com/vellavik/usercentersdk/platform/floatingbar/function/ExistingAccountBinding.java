/*
 * Binds the current user's token to an account name and password entered in a dialog over the
 * given activity. A click on the bind button checks the inputs on the main thread. A worker thread
 * then posts a form to the binding endpoint and sends myMessageHandler a GUI_BINDING_SUCCESS or
 * GUI_BINDING_FAILE message. Before sending a failure, the worker leaves the failure code in
 * mReturnMsg, and the handler reads it to pick the toast text. On success the handler saves the
 * cookie and user type to preferences, records the account in the local history database and
 * notifies the binding listener held by UserInforApplication.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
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
 * 已有账号绑定
 */
public class ExistingAccountBinding extends Dialog implements View.OnClickListener {
	private String TAG = "tordevan";
	private Activity mActivity;
	// 输入框
	private EditText mUserid, mUserPassword, mConfirmUserPassword, mUserEmail;
	
	/**
	 * These are the message codes the worker thread sends to myMessageHandler to report the
	 * binding outcome.
	 */
	protected static final int GUI_BINDING_SUCCESS=0x02;
	protected static final int GUI_BINDING_FAILE=0x44;
	private String mUsername = "";
	private String mPassword = "";
	private String mConfirmPassword = "";
	private String mEmail = "";
	/**
	 * Starts as "account" and is replaced with "2" by the success handler, which then stores that
	 * value in the singleton and in preferences.
	 */
	public String mUserType = "account";
	private ImageView mCheckBox;
	private Button mImmediatelyBinding;
	private ImageButton mCloseBtn;
	private SharedPreferences mSp;
	private ProgressBar mProgressBar;
	public String registerType = "office";
	/**
	 * The dialog shown before this one. The second constructor dismisses it and a back press shows
	 * it again; it stays null with the first constructor.
	 */
	private Dialog mLastDialog;
	/**
	 * The server's statusCode is parsed as a decimal number, so these compare as 63, 67, 69, 610,
	 * 611 and 612. Any other code falls through to the generic bind hint.
	 */
	public static int GUI_BINDING_ACCOUNT_NO_EXIST = 0x3f;
	public static int GUI_ACCOUNT_ALREADY_BINDING = 0x43;
	public static int GUI_ACCOUNT_ALREADY_BINDING_2 = 0x45;
	public static int GUI_ACCOUNT_ALREADY_BINDING_5 = 0x262;
	public static int GUI_ACCOUNT_ALREADY_BINDING_6 = 0x263;
	public static int GUI_ACCOUNT_ALREADY_BINDING_7 = 0x264;
	protected static int LOGIN_CANCEL = 0x02;
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;
	/**
	 * Stored in mReturnMsg when the body is empty or "{}", the status is not 200, or the request
	 * throws. It matches none of the specific codes, so the generic hint is shown.
	 */
	protected final int CAN_NOT_CONNECT_HOST = -0xCA;
	private View mContentContainer;
	// 服务器返回信息
	private int mReturnMsg=0;
	
	public ExistingAccountBinding(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mActivity = context;
	}
	
	/**
	 * Dismisses the passed dialog at once so only this one is visible; the dialog must not be
	 * null.
	 */
	public ExistingAccountBinding(Activity context,Dialog dialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		mActivity = context;
	}
	
	/**
	 * Bound to the main looper so the toasts, view changes and dismissals below run on the UI
	 * thread even though the messages come from the worker thread.
	 */
	Handler myMessageHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
			
			// Dismisses this dialog and finishes the host activity first, then uses the activity
			// as a Context to persist the session.
			case GUI_BINDING_SUCCESS://绑定成功
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_bind_mobile_success_hint), Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.INVISIBLE);
				ExistingAccountBinding.this.dismiss();
				mActivity.finish();
				// The user type is set in the singleton before it is read back for the preferences
				// write and the log line.
				mUserType = "2";
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);
				mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSp.edit();
				Log.d(TAG, "userType==="+UserInforApplication.getInstance().getmUserType());
				editor.putString("cookie", UserInforApplication.getInstance().getmCookie());
				editor.putString("userType", UserInforApplication.getInstance().getmUserType());
				editor.commit();
				mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				// The history row takes its username and password from the singleton values set in
				// onClick; the password is stored Base64-encoded. isExist decides between update
				// and add, and the database is closed in both branches.
				DBManager dbManager = new DBManager(mActivity);
				UserHistory userHistory = new UserHistory();
				userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
				userHistory.setStatus(1);
				userHistory.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
				if (dbManager.isExist(userHistory)) {
					Log.i(TAG, "保存密码成功");
					dbManager.updateUserHistory(userHistory);
					dbManager.closeDB();
				} else {
					Log.i(TAG, "保存密码成功");
					dbManager.add(userHistory);
					dbManager.closeDB();
				}
				// The listener hears "1" only after the preferences and history have been written.
				if(UserInforApplication.getInstance().getmBindingListener()!=null){
					UserInforApplication.getInstance().getmBindingListener().onSuccess("1");	
				}
				break;
				
			// Picks the toast text from mReturnMsg. Example: a server statusCode of "610" parses
			// to 610, which equals 0x262, so prompt_5 is shown. The listener receives -1 whatever
			// the code.
			case GUI_BINDING_FAILE://绑定失败
				mProgressBar.setVisibility(View.GONE);
				String info;
				if(mReturnMsg==GUI_BINDING_ACCOUNT_NO_EXIST){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_4);
				}else if(mReturnMsg==GUI_ACCOUNT_ALREADY_BINDING){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_3);
				}else if(mReturnMsg==GUI_ACCOUNT_ALREADY_BINDING_2){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_bind);
				}else if(mReturnMsg==GUI_ACCOUNT_ALREADY_BINDING_5){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_5);
				}else if(mReturnMsg==GUI_ACCOUNT_ALREADY_BINDING_6){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_6);
				}else if(mReturnMsg==GUI_ACCOUNT_ALREADY_BINDING_7){
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_7);
				}else{
					info = mActivity.getResources().getString(ResourceManager.kz_sdk_bind_hint_string);
				}
				Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
				if(UserInforApplication.getInstance().getmBindingListener()!=null){
					UserInforApplication.getInstance().getmBindingListener().onFailed(-1);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(
				ResourceManager.kz_sdk_existing_account_binding_dialog_xml, null);
        // The dialog width depends on the orientation stored in the singleton, not on the current
        // configuration.
        if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(view, new RelativeLayout.LayoutParams(
            		ResourceManager.kz_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(view, new RelativeLayout.LayoutParams(
            		ResourceManager.kz_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        //获取布局中的输入框以及按钮
		mUserid = (EditText)(view.findViewWithTag("kz_sdk_login_dialog_userid_edittext"));
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText)(view.findViewWithTag("kz_sdk_login_dialog_password_edittext"));
		mConfirmUserPassword = (EditText)(view.findViewWithTag("kz_sdk_login_dialog_confirm_password_edittext"));
		mUserEmail = (EditText)(view.findViewWithTag("kz_sdk_email_register_hint_edittext"));
		mProgressBar = (ProgressBar)(view.findViewWithTag("kz_sdk_overseas_register_progressbar"));
		// Stays hidden until a bind request starts.
		mProgressBar.setVisibility(View.INVISIBLE);
		mImmediatelyBinding = (Button)(view.findViewWithTag("kz_sdk_immediately_binding_button"));
		mCloseBtn = (ImageButton)(view.findViewWithTag("kz_sdk_close_btn"));
		mImmediatelyBinding.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mUserid.requestFocus();
		// 清空文本框内容
		View deleteContent = view.findViewWithTag("kz_sdk_delete_content_text");
		// Clears only the user id field; the password fields keep their text.
		deleteContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUserid.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Branches by tag. Only the bind and close buttons register this listener, so both tag
		// checks see one of those two tags.
		if(v.getTag().equals("kz_sdk_immediately_binding_button")){
			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();
			mConfirmPassword = mConfirmUserPassword.getText().toString();
			mEmail = mUserEmail.getText().toString();
			// Checks run in this order: both fields filled, username 6 to 30 characters, password
			// at least 6, network up, no space or Chinese in the password, confirmation present
			// and equal, then email format if one was given. Example: "player" with "abc 123"
			// passes the length checks but stops at the space check.
			if(!mUsername.equals("")&&!mPassword.equals("")){
				if(mUsername.length()>=6&&mUsername.length()<=30){
					if(mPassword.length()>=6){
						Log.d(TAG, "网络连接状态==="+PublicToolUtil.isNetworkAvailable(mActivity));
						// A missing network stops the request before any further input checks run.
						if(!PublicToolUtil.isNetworkAvailable(mActivity)){
							Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint), Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
							Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint), Toast.LENGTH_SHORT).show();
							return;
						}
						if(mPassword.contains(" ")||PublicToolUtil.isChinese(mPassword)){//密码不能含有空格或中文
							Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_username_input_illegal),Toast.LENGTH_SHORT).show();
							return;
						}
						// 确认密码判断
						if (mConfirmPassword.equals("")) {
							Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_input_confirm_password_text), Toast.LENGTH_SHORT).show();
							return;
						} else if (!mConfirmPassword.equals(mPassword)) {
							Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_password_atypism_text), Toast.LENGTH_SHORT).show();
							return;
						}
						// 邮箱格式判断
						if (!mEmail.equals("")) {
							if (!PublicToolUtil.isEmail(mEmail)) {
								Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_email_format_error_text), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// These are stored before the request so the success handler can write
						// them to the history database.
						UserInforApplication.getInstance().setmPassportName(mUserid.getText().toString());
						UserInforApplication.getInstance().setPassword(mUserPassword.getText().toString());
						mProgressBar.setVisibility(View.VISIBLE);
						// The worker reads the EditText contents again when it builds the form, so
						// edits made after the click reach the request.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								try {
									
									String url = "https://usercenter01.example/PayCenter/user/binding";
									HttpClient httpClient = new DefaultHttpClient();
									HttpPost request = new HttpPost(url);
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									list.add(new BasicNameValuePair("token",UserInforApplication.getInstance().getmToken()));
									list.add(new BasicNameValuePair("thirdPartyType",UserInforApplication.getInstance().getmThirdPartyType()));
									list.add(new BasicNameValuePair("bindingType","account"));
									// Only the sent account is lowercased. Example: "Player01" is
									// sent as "player01", while the passport name saved in the
									// singleton keeps "Player01".
									list.add(new BasicNameValuePair("account",mUserid.getText().toString().toLowerCase()));
									list.add(new BasicNameValuePair("password",mUserPassword.getText().toString()));
									list.add(new BasicNameValuePair("rePassword",mConfirmUserPassword.getText().toString()));
									list.add(new BasicNameValuePair("email",mUserEmail.getText().toString()));
									list.add(new BasicNameValuePair("signGuid",UserInforApplication.getInstance().getmGuid()));
									list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
									list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
									list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
									list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
									list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
									list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
									// Encodes the form fields as UTF-8 URL-encoded pairs in the
									// POST body.
									HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");
									request.setEntity(entity);
									HttpResponse httpResponse = httpClient.execute(request);
									Log.i(TAG, "===response code:" + httpResponse.getStatusLine().getStatusCode());
									Log.i(TAG, "===response getAllHeaders:" + httpResponse.getAllHeaders());
									Log.i(TAG, "===response.getStatusLine():" + httpResponse.getStatusLine());
									if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										
										// The body is URL-decoded before JSON parsing.
										String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity()), "utf-8");
										Log.i(TAG, "kzsdk_http result:" + result);
										// An empty body or an empty JSON object counts as a
										// failure, not as a success with no fields.
										if(TextUtils.isEmpty(result) || result.equals("{}")){
											mReturnMsg = CAN_NOT_CONNECT_HOST;
											// 提示绑定失败
											Message message = new Message();
											message.what = GUI_BINDING_FAILE;
											myMessageHandler.sendMessage(message);
										}else{
											JSONObject jsonResult = new JSONObject(result);
											// optString returns "" for missing keys, so only an
											// exact "true" counts as success.
											String loginResult = jsonResult.optString("isSuccess");
											String mMessage = jsonResult.optString("message");
											String statusCode = jsonResult.optString("statusCode");
											UserInforApplication.getInstance().setmCallBackMessage(mMessage);
											Log.i(TAG, "loginResult===:" + loginResult+";mMessage="+mMessage+";statusCode="+statusCode);
											if(loginResult.equals("true")){
												Message message = new Message();
												message.what = GUI_BINDING_SUCCESS;
												myMessageHandler.sendMessage(message);
											}else{
												// An empty or non-numeric statusCode makes
												// Integer.valueOf throw. The catch below then
												// reports CAN_NOT_CONNECT_HOST instead.
												mReturnMsg = Integer.valueOf(statusCode);
												// 提示绑定失败
												Message message = new Message();
												message.what = GUI_BINDING_FAILE;
												myMessageHandler.sendMessage(message);
											}
										}
									}else {
										mReturnMsg = CAN_NOT_CONNECT_HOST;
										// 提示绑定失败
										Message message = new Message();
										message.what = GUI_BINDING_FAILE;
										myMessageHandler.sendMessage(message);
									}
									// Reached only when nothing above threw.
									httpClient.getConnectionManager().shutdown();
								} catch (Exception e) {
									// Catches any failure from building the request, network I/O
									// or JSON and number parsing, and reports it as a generic bind
									// failure.
									mReturnMsg = CAN_NOT_CONNECT_HOST;
									// 提示绑定失败
									Message message = new Message();
									message.what = GUI_BINDING_FAILE;
									myMessageHandler.sendMessage(message);
								}
							}
						}).start();
					}else{
						// The password is filled but shorter than 6 characters.
						Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_password_illegal),Toast.LENGTH_SHORT).show();
					}
				}else{
					// The username is filled but outside 6 to 30 characters.
					Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_username_illegal),Toast.LENGTH_SHORT).show();
				}
			}else if(mUsername.equals("")||mPassword.equals("")){
				// 用户名或密码不能为空
				Toast.makeText(mActivity,mActivity.getResources().getString(ResourceManager.kz_sdk_username_password_no_null),Toast.LENGTH_SHORT).show();
			}
		}
		
		// Close dismisses this dialog and finishes the host activity without showing mLastDialog
		// again, unlike the back key.
		if(v.getTag().equals("kz_sdk_close_btn")){
			ExistingAccountBinding.this.dismiss();
			mActivity.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check makes a held back key act only once. The previous dialog is shown
		// before this one is dismissed, and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mLastDialog!=null){
				mLastDialog.show();
			}
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
