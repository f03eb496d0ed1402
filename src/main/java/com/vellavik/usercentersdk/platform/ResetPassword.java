/*
 * Shows a dialog where the user types a new password twice and checks it locally. It then posts
 * the password, with device details and a sign value, to the account server on a background
 * thread. The worker never updates views: it reports through myMessageHandler, either directly on
 * success or via myStopFaile, which first stores a status code in mReturnMsg. On success the
 * handler saves the account in the local history database and updates the application singleton.
 * When the host is a WrapperActivity, the handler also replaces this dialog with LoginDialog.
 * bmActivity records at construction whether the host failed that cast, and it switches the login
 * and close paths.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class ResetPassword extends  Dialog implements View.OnClickListener {

	private TextView mExistingAccount ;//已有的Lk账号
	private Button mConfirm; //确定按钮
	private EditText mNewPassword ; //新密码
	private EditText mConfirmPassword; //确认密码

	private TextView mLkId ;
	private ProgressBar mProgressBar;
	
    private WrapperActivity mWrapperActivity;  //主动程序

	private Dialog mLastDialog; //上个界面
	
    private ImageButton mCloseBtn; //关闭按钮

    private Activity mActivity; //activity
	
	protected static final int GUI_STOP_FAILE = 0x106; //修改密码失败
	
	protected static final int GUI_STOP_START_DIALOG = 0x107; //修改密码成功
	
	private String TAG = "tordevan";
	
	/**
	 * True when the context is not a WrapperActivity; mWrapperActivity then stays null, and each
	 * path that would use it is skipped.
	 */
	private boolean bmActivity = false; 
	
	protected final int PARAMETER_IS_NOT_LEGAL  = -100; //参数非法

	protected final int ACCOUNT_NO_EXITS  = -1406; //账号不存在。

	protected final int NO_BIND_PHONE  = -1307; //没有绑定手机

	protected final int CAN_NOT_CONNECT_HOST = -202; //连接不上服务器
	
	/**
	 * Unlike the negative codes above, this positive status code selects a separate failure
	 * message in the handler.
	 */
	protected final int VERIFICATION_CODE_OVERTIME = 53; //验证码失效。
	
	private int mReturnMsg = 0; //返回消息。
	 
	/**
	 * A failed cast throws ClassCastException, which is caught here to set bmActivity instead of
	 * aborting construction.
	 */
	public ResetPassword(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		try {
			mWrapperActivity = (WrapperActivity) context;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = context;
	}
	
	/**
	 * The previous dialog is not dismissed here; it is dismissed after a successful reset or a
	 * switch to login, and re-shown on the back key.
	 */
	public ResetPassword(Activity context, Dialog dialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		try {
			mWrapperActivity = (WrapperActivity) context;
			bmActivity = false;
		} catch (Exception e) {
			bmActivity = true;
		}
		mActivity = context;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setCanceledOnTouchOutside(false);//点击灰色区域不会取消dialog
		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_modify_password_dialog2_xml, null);
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width,RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(view,new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation,RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		mExistingAccount = (TextView) view.findViewWithTag("kz_sdk_existing_account_label");
		// Without a WrapperActivity there is no login dialog to open, so the link is hidden.
		if(bmActivity){
			mExistingAccount.setVisibility(View.INVISIBLE);
		}
		mConfirm = (Button) view.findViewWithTag("kz_sdk_modify_password2_confrim_button");
		mNewPassword = (EditText) view.findViewWithTag("kz_sdk_modify_password2_newpassword");
		mNewPassword.addTextChangedListener(new CharsWatcher(mNewPassword));
		mConfirmPassword = (EditText) view.findViewWithTag("kz_sdk_modify_password2_confirm_password");
		mConfirmPassword.addTextChangedListener(new CharsWatcher(mConfirmPassword));
		mProgressBar = (ProgressBar)view.findViewWithTag("kz_sdk_modify_password_progressBar");
		// Hidden until a request is sent; the handler hides it again on either outcome.
		mProgressBar.setVisibility(View.INVISIBLE);
		mCloseBtn = (ImageButton) view.findViewWithTag("kz_sdk_close_btn");
		mCloseBtn.setVisibility(View.GONE);
		mExistingAccount.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatch is by view tag. The three tags differ, so at most one branch runs per click,
		// and each checked view has a tag because it was found by that tag.
		if(v.getTag().equals("kz_sdk_existing_account_label")){
			if(!bmActivity){
				LoginDialog dialog = new LoginDialog(mWrapperActivity);
				dialog.show();
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
				dismiss();
			}
		}
		if(v.getTag().equals("kz_sdk_modify_password2_confrim_button")){
			// Checks run in order: empty fields, mismatch, length, then network. The first failure
			// shows its toast, and nothing is sent.
			if(mNewPassword.getText().toString().equals("") || mConfirmPassword.getText().toString().equals("") ){
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_password_no_null),Toast.LENGTH_SHORT).show();
			}else{
				if(!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())){
					Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_input_unsame),Toast.LENGTH_SHORT).show();
				}else{
					// Accepts 6 to 20 characters; both sides measure the same text. For example,
					// "abc12" has length 5 and gets the limit toast, while "abc123" passes.
					if(mNewPassword.getText().toString().length() < 6 || mNewPassword.length() > 20){
						Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_input_limit),Toast.LENGTH_SHORT).show();
					}else{
						
						if (!PublicToolUtil.isNetworkAvailable(mActivity)) {
							Toast.makeText(mActivity,
									mActivity.getResources().getString(
											ResourceManager.kz_sdk_network_hint),
									Toast.LENGTH_SHORT).show();
						} else {	
							//向服务器发送新密码
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// Runs off the main thread because HttpClient.execute blocks;
									// results reach the UI only through myMessageHandler.
									try {
										String url = "https://account-service.example/PayCenter/user/resetPassword";
										HttpClient httpClient = new DefaultHttpClient();
										// 要使用post请求
										HttpPost httpPost = new HttpPost(url);
										//创建数组用来存参数

										List<NameValuePair> list = new ArrayList<NameValuePair>();
										list.add(new BasicNameValuePair("password",mNewPassword.getText().toString()));
										list.add(new BasicNameValuePair("rePassword",mConfirmPassword.getText().toString()));
										// The sign value is read from the mSign field of the
										// GetMessageVerificationCode singleton.
										list.add(new BasicNameValuePair("sign",GetMessageVerificationCode.getInstance().mSign));
										list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
										list.add(new BasicNameValuePair("deviceType",PublicToolUtil.getDeviceType()));
										list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
										list.add(new BasicNameValuePair("channel",KZAppInfor.getInstance().getmChannelID()));
										list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));

										// url格式编码
										HttpEntity uefEntity;
										// Form-encodes all eight pairs as UTF-8 for the POST body.
										uefEntity = new UrlEncodedFormEntity(list,"utf-8");

										httpPost.setEntity(uefEntity);
										HttpResponse httpResponse = httpClient.execute(httpPost);

										Log.i(TAG, "===httpResponse code:" + httpResponse.getStatusLine().getStatusCode());
										Log.i(TAG, "===httpResponse getAllHeaders:" + httpResponse.getAllHeaders());
										Log.i(TAG, "===httpResponse.getStatusLine():" + httpResponse.getStatusLine());
										// Only HTTP 200 is parsed; any other status is reported as
										// CAN_NOT_CONNECT_HOST.
										if (httpResponse.getStatusLine().getStatusCode() == 200) {
											// 获取返回的数据
											String loginResponse = EntityUtils .toString(httpResponse.getEntity());

											loginResponse = URLDecoder.decode(loginResponse,"utf-8"); //解码
											Log.i("kz_sdk","reset password:" + loginResponse);

											// An empty body or the literal {} counts as a
											// connection failure rather than a server error.
											if (!TextUtils.isEmpty(loginResponse) && !loginResponse.equals("{}")) { //不为空
												JSONObject jsonObject = new JSONObject(loginResponse);

												String loginResult = jsonObject.optString("isSuccess"); //成功或者失败
												String mMessage = jsonObject.optString("message"); //返回消息							
												String statusCode = jsonObject.optString("statusCode"); //返回状态码	
												
												// The server message is stored in the singleton
												// before the outcome is checked, so it is set on
												// success and failure alike.
												UserInforApplication.getInstance().setmCallBackMessage(mMessage);

												Log.i(TAG, "loginResult===:" + loginResult +";mMessage="+mMessage+";statusCode="+statusCode);

												// Success requires isSuccess to be the string true;
												// a missing key gives an empty string and falls to
												// the failure branch.
												if (loginResult.equals("true")) { //修改成功
			
													UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString());

													UserInforApplication.getInstance().setLogin(true); //设置为登陆状态

													Message message = new Message();
													message.what = GUI_STOP_START_DIALOG;
													myMessageHandler.sendMessage(message);
												} else { //修改失败
													// Integer.valueOf throws NumberFormatException on an
													// empty or non-numeric statusCode, and the catch
													// below then reports CAN_NOT_CONNECT_HOST. A
													// statusCode of "53" becomes 53 and later selects
													// the overtime message.
													myStopFaile(Integer.valueOf(statusCode));
												}

											} else {
												myStopFaile(CAN_NOT_CONNECT_HOST);
											}
										} else { //连接不上服务器
											myStopFaile(CAN_NOT_CONNECT_HOST);
										}
										httpClient.getConnectionManager().shutdown();
									} catch (Exception e) {
										// Any network, decoding or JSON exception is reported as
										// CAN_NOT_CONNECT_HOST.
										myStopFaile(CAN_NOT_CONNECT_HOST);
									}
								}
							}).start();
							
							// Shown on the UI thread right after the worker starts; the handler
							// hides it when a result arrives.
							mProgressBar.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		if(v.getTag().equals("kz_sdk_close_btn")){
			// With a WrapperActivity the host activity is finished too, ending the whole flow;
			// otherwise only this dialog closes.
			if(!bmActivity){
				dismiss();
				mWrapperActivity.finish();
			}else{
				dismiss();
			}

			
		}

	}
	 /**
	  * Created as a field, so it binds to the looper of the thread that constructs the dialog, and
	  * handleMessage runs there rather than on the worker thread.
	  */
	 Handler myMessageHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case GUI_STOP_FAILE: //修改失败
	                	mProgressBar.setVisibility(View.GONE);
	    				
	                	// mReturnMsg was set by myStopFaile before the message was sent. A value
	                	// of 53 gets the overtime text, and every other code, including -202, gets
	                	// the generic one.
	                	if (mReturnMsg == VERIFICATION_CODE_OVERTIME) {
		    				Toast.makeText(mActivity,
		    						mActivity.getResources().getString(
		    								ResourceManager.kz_sdk_modify_password_fail_1),
		    								Toast.LENGTH_SHORT).show();
						}else {
		    				Toast.makeText(mActivity,
		    						mActivity.getResources().getString(
		    								ResourceManager.kz_sdk_modify_password_fail),
		    								Toast.LENGTH_SHORT).show();	
						}

	                    break;
	                case GUI_STOP_START_DIALOG: //设置成功，开启了本地登录
	                	Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_modify_password_hint_string),Toast.LENGTH_SHORT).show();

	    				// Saves the account locally with the username from the singleton, the
	    				// password Base64-encoded, the current time, status 1 and the
	    				// random-password flag 1.
	    				DBManager dbManager;
	    				dbManager = new DBManager(mActivity);
	    				UserHistory userHistory = new UserHistory();
	    				userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
	    				userHistory.setPassword(Base64.encodeObject(mConfirmPassword.getText().toString()));
	    				userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
	    				userHistory.setStatus(1);
	    				userHistory.setIsRandomPassword(1);

	    				// Updates the record when isExist reports it, otherwise adds it, then
	    				// closes the database.
	    				if (dbManager.isExist(userHistory)) {
	    					dbManager.updateUserHistory(userHistory);
	    				}else {
	    					dbManager.add(userHistory);
	    				}
	    				dbManager.closeDB();
	    				UserInforApplication.getInstance().setPassword(mConfirmPassword.getText().toString());
	    				
	                	mProgressBar.setVisibility(View.GONE);	                
	                	// Without a WrapperActivity the dialog stays open after success, with only
	                	// the progress bar hidden.
	                	if(!bmActivity){
	    		    		LoginDialog dialog = new LoginDialog(mWrapperActivity);
	    		    		dialog.show();
	    		    		if (mLastDialog != null) {
	    		    			mLastDialog.dismiss();
	    		    		}
	    		            dismiss();
	    				}
	                    break;
	            }
	        }
	    };
	 
	 
	    /**
	     * Stores the code before posting so the handler reads it when the message arrives;
	     * sendMessage can be called from the worker thread.
	     */
	    private void myStopFaile(int msgCode) {
	        mReturnMsg = msgCode;
	        Message message = new Message();
	        message.what = GUI_STOP_FAILE;
	        myMessageHandler.sendMessage(message);
	    }
	    
	    
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Acts only on the first back press and ignores auto-repeats. It re-shows the previous
			// dialog if there is one, closes this one, and still passes the event to the
			// superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
				if (mLastDialog != null) {
					mLastDialog.show();
				}
				dismiss();
			}
			return super.onKeyDown(keyCode, event);
		}

}
