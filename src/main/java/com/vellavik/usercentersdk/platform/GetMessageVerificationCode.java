/*
 * Runs a password-recovery dialog in which the user enters an account, asks the server to send a
 * verification code, then submits that code to be checked. Each request runs on its own worker
 * thread, stores its outcome in mReturnMsg or mSign, and posts a what-code to myMessageHandler,
 * which updates views on the handler's thread. A successful check opens ResetPassword with this
 * dialog and then dismisses it. An optional earlier dialog is hidden when this one is built and
 * shown again on back or the existing-account label. A 60-second MyCount timer keeps the get-code
 * label disabled between requests.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.usercentersdk.util.BaseHelper;
import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.widget.WrapperActivity;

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

/**
 * 获取并校验验证码，校验通过后进入重置密码界面
 */
public class GetMessageVerificationCode extends Dialog implements
View.OnClickListener{


	private String TAG = "usercentersdk";
	
	private View mClearPassport;
	private TextView mExistingAccount;
	private Button mMextStepButton;
	private Button mCancel;
	private ImageButton mCloseBtn;
	
	private TextView mFindPasswordLabel;
	private Button mConfirmFindPassword;
	
	private EditText mLkId;
	private EditText mMessage;
	
	private Activity mActivity;
	/**
	 * Stays null when the constructor's context is not a WrapperActivity; bmActivity records that
	 * case.
	 */
	private WrapperActivity mWrapperActivity;
	private Dialog mProgressDialog;
	/**
	 * The dialog this one replaced, if any; it is null when the one-argument constructor was used.
	 */
	private Dialog mLastDialog;
	
	public ProgressBar mProgressBar;
	private String mType="";
	/**
	 * Holds the "data" string from a successful code check; it is set on the worker thread before
	 * the success message is posted.
	 */
	public String mSign="";
	
	/**
	 * What-codes posted from the worker threads to myMessageHandler.
	 */
	protected static final int GUI_SEND_MESSAGE_FAILE= 0x103;
	protected static final int GUI_SEND_MESSAGE_SUCCESS = 0x104;
	protected static final int GUI_VALIDATE_VERIFY_CODE_SUCCESS = 0x108;
	protected static final int GUI_VALIDATE_VERIFY_CODE_FAILE= 0x109;
	/**
	 * Compared in the handler with the server's decimal statusCode, so a statusCode of "43" parses
	 * to 0x2b and picks the first of these four messages.
	 */
	protected static final int GUI_VALIDATE_VERIFY_CODE_FAILE_1= 0x2b;
	protected static final int GUI_VALIDATE_VERIFY_CODE_FAILE_2= 0x2c;
	protected static final int GUI_VALIDATE_VERIFY_CODE_FAILE_3= 0x2d;
	protected static final int GUI_VALIDATE_VERIFY_CODE_FAILE_4= 0x2e;
	
	private MyCount mMyCount;
	/**
	 * True when the context could not be cast to WrapperActivity; it hides the existing-account
	 * label and keeps the close button from finishing an activity.
	 */
	private boolean bmActivity=false;
	/**
	 * Holds the most recently constructed instance, which getInstance returns.
	 */
	private static GetMessageVerificationCode getMessageVerificationCode;
	protected final int MOBILE_IS_NOT_LEGAL = -1302;
	protected final int CAN_NOT_CONNECT_HOST = -202;
	
	protected final int NO_BIND_MOBILE = 0;
	/**
	 * Server statusCode or CAN_NOT_CONNECT_HOST, written by a worker thread before it posts a
	 * failure message, so the handler reads the value for that request.
	 */
	private int mReturnMsg=0;
	private TextView mGetMessage;
	
	/**
	 * @param context
	 */
	public GetMessageVerificationCode(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		
		try {
			// A non-WrapperActivity context makes this cast throw ClassCastException, which the
			// catch turns into bmActivity=true.
			mWrapperActivity = (WrapperActivity)context;
			bmActivity=false;
		} catch (Exception e) {
			bmActivity=true;
		}
		mActivity=context;
	
		// Publishes this instance for getInstance before onCreate has built any views.
		getMessageVerificationCode=this;
	}
	
	public GetMessageVerificationCode(Activity context,Dialog lastDialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		
		mLastDialog=lastDialog;
		// The earlier dialog is hidden right away; the existing-account label and the back key
		// show it again.
		mLastDialog.dismiss();
		try {
			mWrapperActivity = (WrapperActivity)context;
			bmActivity=false;
		} catch (Exception e) {
			bmActivity=true;
		}
		mActivity=context;
		getMessageVerificationCode=this;
	}

	public static GetMessageVerificationCode getInstance(){
		return getMessageVerificationCode;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		View screen = getLayoutInflater().inflate(
				ResourceManager.kz_sdk_modify_password_dialog1_xml, null);
		// Picks the dialog width from the orientation recorded in UserInforApplication, not from
		// the current Configuration.
		if(UserInforApplication.getInstance().getmScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
			setContentView(
					screen,
					new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else{
			setContentView(
					screen,
					new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Views are found by tag, and onClick dispatches on the same tag strings, so a tag changed
		// in the layout must be changed in both places.
		mGetMessage=(TextView) screen.findViewWithTag("kz_sdk_register_getmessage_button");
		mProgressBar=(ProgressBar) screen.findViewWithTag("kz_sdk_login_modify_password_progressBar");
		mProgressBar.setVisibility(View.INVISIBLE);
		
		mLkId=(EditText) screen.findViewWithTag("kz_modify_password_lkid");
		mLkId.addTextChangedListener(new CharsWatcher(mLkId));
		mLkId.setFocusable(true);	
		mLkId.requestFocus();	
		
		mMessage=(EditText) screen.findViewWithTag("kz_sdk_modify_password_message");
		mMessage.addTextChangedListener(new CharsWatcher(mMessage));
		
		mExistingAccount=(TextView) screen.findViewWithTag("kz_sdk_existing_account_label");
		if(bmActivity){
			mExistingAccount.setVisibility(View.INVISIBLE);
		}
		
		mMextStepButton=(Button) screen.findViewWithTag("kz_sdk_next_step_button");

		mCloseBtn=(ImageButton) screen.findViewWithTag("kz_sdk_close_btn");
		// The close button is hidden, so its branch in onClick runs only if something makes the
		// button visible again.
		mCloseBtn.setVisibility(View.GONE);
		mGetMessage.setOnClickListener(this);
		mClearPassport=screen.findViewWithTag("kz_sdk_delete_content_text");

		mClearPassport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLkId.setText("");
			}
		});

		mExistingAccount.setOnClickListener(this);
		mMextStepButton.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if(v.getTag().equals("kz_sdk_existing_account_label")){
			if(mLastDialog!=null){
				mLastDialog.show();
			}
			dismiss();
		}

//获取验证码
		if(v.getTag().equals("kz_sdk_register_getmessage_button")){
			// The outer empty check guards the whole request; an empty account falls through to
			// the toast at the end of this branch.
			if(!mLkId.getText().toString().equals("")){
				if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity, 
							mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(mLkId.getText().toString().equals("")){
					Toast.makeText(
							mWrapperActivity,
							mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_email_no_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(!PublicToolUtil.isEmail(mLkId.getText().toString())){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_email_format_error_text),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// An all-digit account is sent as type "phone", anything else as "email"; the
				// get-code request itself does not send mType.
				if(isPhoneNumber(mLkId.getText().toString())){
					mType="phone";
				}else{
					mType="email";
				}
				// Stores the current code text and account in the shared UserInforApplication for
				// use outside this dialog.
				UserInforApplication.getInstance().setmMessage(mMessage.getText().toString());
				UserInforApplication.getInstance().setmPassportName(
						mLkId.getText().toString());

				// Starts the one-second countdown before the request completes; a failure message
				// cancels it and re-enables the label.
				mMyCount = new MyCount(60000, 1000);
				mMyCount.start();
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							String path = "https://usercenter.example/PayCenter/user/sendVerifyCode";
							HttpClient client = new DefaultHttpClient();
							HttpPost post = new HttpPost(path);
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							// The account is sent lowercased under the key "email", whatever its
							// type.
							list.add(new BasicNameValuePair("email", mLkId.getText().toString().toLowerCase()));
							Log.d(TAG, "list===" + list);
							HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");
							post.setEntity(entity);
							HttpResponse httpResponse = client.execute(post);
							Log.i(TAG, "===httpResponse code:"
									+ httpResponse.getStatusLine().getStatusCode());
							Log.i(TAG, "===httpResponse getAllHeaders:" + httpResponse.getAllHeaders());
							Log.i(TAG, "===httpResponse.getStatusLine():" + httpResponse.getStatusLine());
							if (httpResponse.getStatusLine().getStatusCode() == 200) {// 请求成功
								// The whole body is URL-decoded before it is parsed as JSON.
								String result = URLDecoder.decode(
										EntityUtils.toString(httpResponse.getEntity()),
										"utf-8");
								Log.i(TAG, "kzsdk_http result:" + result);

								JSONObject jsonObject = new JSONObject(result);
								String loginResult = jsonObject.optString("isSuccess");
								// This local String hides the EditText field of the same name for
								// the rest of the block.
								String mMessage=jsonObject.optString("message");
								String statusCode=jsonObject.optString("statusCode");
								UserInforApplication.getInstance().setmCallBackMessage(mMessage);

								Log.i(TAG,"loginResult===:" + loginResult+";mMessage="+mMessage+";statusCode="+statusCode);
								if (loginResult.equals("true")) {
									Message message = new Message();
									message.what = GUI_SEND_MESSAGE_SUCCESS;
									myMessageHandler.sendMessage(message);
								}else{
									// Integer.valueOf throws on a missing or non-numeric
									// statusCode (optString gives ""), and the catch below then
									// reports CAN_NOT_CONNECT_HOST.
									mReturnMsg=Integer.valueOf(statusCode);
									Message message = new Message();
									message.what = GUI_SEND_MESSAGE_FAILE;
									myMessageHandler.sendMessage(message);
								}

							} else {// 请求失败
								mReturnMsg=CAN_NOT_CONNECT_HOST;

								Message message = new Message();
								message.what = GUI_SEND_MESSAGE_FAILE;
								myMessageHandler.sendMessage(message);
							}
							// Shutdown runs only on the normal path; a thrown exception skips it.
							client.getConnectionManager().shutdown();

						} catch (Exception e) {
							e.printStackTrace();
							mReturnMsg=CAN_NOT_CONNECT_HOST;
							Message message = new Message();
							message.what = GUI_SEND_MESSAGE_FAILE;
							myMessageHandler.sendMessage(message);
						}
					}
				}).start();

				// Assigned after the thread starts; when the dialog is built on the UI thread, the
				// handler runs each posted message only after onClick returns, so mProgressDialog
				// is set before it is dismissed.
				mProgressDialog = BaseHelper.showProgress(mActivity, "", 
						mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_get_in_string),
						true, false, null);
			}else{
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(ResourceManager.kz_sdk_email_no_null),
						Toast.LENGTH_SHORT).show();
			}



		}

		if(v.getTag().equals("kz_sdk_next_step_button")){
			if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
				Toast.makeText(mActivity, 
						mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The verification code must be non-empty before the account is checked.
			if(!mMessage.getText().toString().equals("")){
				if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity, 
							mActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(mLkId.getText().toString().equals("")){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_email_no_null),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if(isPhoneNumber(mLkId.getText().toString())){
					mType="phone";
				}else{
					mType="email";
				}
				UserInforApplication.getInstance().setmMessage(mMessage.getText().toString());
				UserInforApplication.getInstance().setmPassportName(
						mLkId.getText().toString());

				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							String path = "https://usercenter.example/PayCenter/user/validateVerifyCode";
							HttpClient client = new DefaultHttpClient();  
							HttpPost post = new HttpPost(path);  
							List<NameValuePair> list = new ArrayList<NameValuePair>();  
							// The server receives the type derived above, the typed code, and the
							// lowercased account.
							list.add(new BasicNameValuePair("type", mType));
							list.add(new BasicNameValuePair("verifyCode", mMessage.getText().toString()));
							list.add(new BasicNameValuePair("officeAccount", mLkId.getText().toString().toLowerCase()));
							Log.d(TAG, "type===" + mType);
							HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");  
							post.setEntity(entity); 
							HttpResponse httpResponse = client.execute(post);
							Log.i(TAG, "===httpResponse code:" + httpResponse.getStatusLine().getStatusCode());
							Log.i(TAG, "===httpResponse getAllHeaders:" + httpResponse.getAllHeaders());
							Log.i(TAG, "===httpResponse.getStatusLine():" + httpResponse.getStatusLine());
							if(httpResponse.getStatusLine().getStatusCode() == 200){//请求成功
								String result = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity()),"utf-8");
								Log.i(TAG, "kzsdk_http result received");

								JSONObject jsonObject = new JSONObject(result);
								// getString throws when "data" is absent, which the catch reports
								// as CAN_NOT_CONNECT_HOST even when isSuccess is not true.
								String data=jsonObject.getString("data");
								String  loginResult=jsonObject.optString("isSuccess");
								String  mMessage=jsonObject.optString("message");
								String statusCode=jsonObject.optString("statusCode");
								UserInforApplication.getInstance().setmCallBackMessage(mMessage);


								Log.i(TAG, "loginResult:"+loginResult+";mMessage="+mMessage);
								if(loginResult.equals("true")){
									mSign=data;

									Message message = new Message();
									message.what = GUI_VALIDATE_VERIFY_CODE_SUCCESS;
									myMessageHandler.sendMessage(message);
								}else{

									mReturnMsg=Integer.valueOf(statusCode);
									Message message = new Message();
									message.what = GUI_VALIDATE_VERIFY_CODE_FAILE;
									myMessageHandler.sendMessage(message);
								}

							}else{//连接失败
								mReturnMsg=CAN_NOT_CONNECT_HOST;
								Message message = new Message();
								message.what = GUI_VALIDATE_VERIFY_CODE_FAILE;
								myMessageHandler.sendMessage(message);

							}
							client.getConnectionManager().shutdown();
						} catch (Exception e) {
							e.printStackTrace();
							mReturnMsg=CAN_NOT_CONNECT_HOST;
							Message message = new Message();
							message.what = GUI_VALIDATE_VERIFY_CODE_FAILE;
							myMessageHandler.sendMessage(message);
						}
					}
				}).start();

				// Disables the next-step button until the handler gets a success or failure
				// message, so one check runs at a time.
				mMextStepButton.setEnabled(false);
				mProgressBar.setVisibility(View.VISIBLE);



			}else{
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_no_null),
						Toast.LENGTH_SHORT).show();
			}

		}

		// With a WrapperActivity host, closing also finishes that activity; otherwise only the
		// dialog goes away.
		if(v.getTag().equals("kz_sdk_close_btn")){
			if(!bmActivity){
				dismiss();
				mWrapperActivity.finish();
			}else{
				dismiss();
			}
		}
	}

	/**
	 * Whole-string match of one or more ASCII digits: "12345" is true, while "" and "+12345" are
	 * false.
	 */
	public boolean isPhoneNumber(String str){  
		return str.matches("[0-9]+");  
	}  

	/**
	 * Built in a field initializer, so it is bound to the Looper of the thread that constructs the
	 * dialog; every view update from the worker threads goes through it.
	 */
	Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GUI_SEND_MESSAGE_SUCCESS:
				
				mProgressDialog.dismiss();
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(ResourceManager.kz_sdk_string_message_code_has_send),
						Toast.LENGTH_SHORT).show();

				break;
				
			// Resets the get-code label at once rather than waiting for the timer to finish.
			case GUI_SEND_MESSAGE_FAILE:
				mProgressDialog.dismiss();
				mMyCount.cancel();
				mGetMessage.setText(mActivity.getResources().getString(ResourceManager.kz_sdk_get_valicode_string));
				mGetMessage.setEnabled(true);
				// Both branches show the same toast, so a server statusCode and a connection
				// failure look the same to the user.
				if(mReturnMsg==CAN_NOT_CONNECT_HOST){	
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_get_valicode_fail_string),
							Toast.LENGTH_SHORT).show();
				}else{
					
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_get_valicode_fail_string),
							Toast.LENGTH_SHORT).show();		
				}
				
				break;
			// Opens ResetPassword with this dialog as its previous dialog, dismisses any earlier
			// dialog, then dismisses this one.
			case GUI_VALIDATE_VERIFY_CODE_SUCCESS:
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_prompt_6),
						Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
				mMextStepButton.setEnabled(true);
			
				Dialog dialog;
				// The same ResetPassword constructor is used in both branches; only the context
				// passed differs.
				if(!bmActivity){
					dialog = new ResetPassword(mWrapperActivity,GetMessageVerificationCode.this);
					dialog.show();
				}else{
					dialog = new ResetPassword(mActivity,GetMessageVerificationCode.this);
					dialog.show();
				}
				if(mLastDialog!=null){
					mLastDialog.dismiss();
				}
				
				GetMessageVerificationCode.this.dismiss();
				break;
			// Re-enables the next-step button, then maps mReturnMsg to a message, with any
			// unmatched code, including CAN_NOT_CONNECT_HOST, falling to the last toast.
			case GUI_VALIDATE_VERIFY_CODE_FAILE:
				mProgressBar.setVisibility(View.GONE);
				mMextStepButton.setEnabled(true);

				if(mReturnMsg==GUI_VALIDATE_VERIFY_CODE_FAILE_1){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_prompt_1),
							Toast.LENGTH_SHORT).show();

				}else if(mReturnMsg==GUI_VALIDATE_VERIFY_CODE_FAILE_2){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_error),
							Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg==GUI_VALIDATE_VERIFY_CODE_FAILE_3){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_prompt_3),
							Toast.LENGTH_SHORT).show();
				}else if(mReturnMsg==GUI_VALIDATE_VERIFY_CODE_FAILE_4){
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_prompt_4),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(ResourceManager.kz_sdk_verification_code_prompt_5),
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Drives the get-code label while a code request is pending; it is an inner class, so it reads
	 * mGetMessage and mActivity from the enclosing dialog.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			mGetMessage.setEnabled(false);
			// Integer division gives whole seconds; for example, 59400 ms left shows "(59"
			// followed by the hint string.
			mGetMessage.setText("("+millisUntilFinished / 1000+
				mActivity.getResources().getString(ResourceManager.kz_sdk_message_hint_string));
		}

		/**
		 * Restores the label text and lets the user request a new code.
		 */
		@Override
		public void onFinish() {		
			mGetMessage.setText(mActivity.getResources().getString(ResourceManager.kz_sdk_get_valicode_string));
			mGetMessage.setEnabled(true);
		}
	}

	/**
	 * 点击返回键界面返回相对应的界面。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press restores the earlier dialog and dismisses this one; the event
		// is still passed to Dialog's own key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
			if(mLastDialog!=null){
				mLastDialog.show();
			}
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
