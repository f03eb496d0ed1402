/*
 * Shows a progress dialog while the credentials held in UserInforApplication are checked by an
 * HTTP login request, then acts on the outcome. onCreate builds the view and dismisses the
 * previous dialog if one was given. After a one-second delay it starts a worker thread that posts
 * the passport name, password and a device id as a form. The worker stores either a result code in
 * mReturnMsg or a token in UserInforApplication, then sends GUI_STOP_FAILE or
 * GUI_STOP_START_DIALOG to myMessageHandler, which does all UI work. On success the handler
 * finishes the activity, calls the login listener, records the account in the history database and
 * shows the floating bar; on failure it reopens a login form and shows a message.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

public class LoginingDialog extends Dialog implements View.OnClickListener {
	private WrapperActivity  mWrapperActivity;
	/**
	 * Dialog that opened this one, or null; it is hidden when this dialog is created and shown
	 * again on failure, so the user returns to the same form.
	 */
	private Dialog mLastDialog;
	private String TAG ="kzsdk";
	/**
	 * Written by the worker thread before it sends GUI_STOP_FAILE and read by the handler to
	 * choose the failure text; -202 marks an empty body, a non-200 status or an exception, all of
	 * which get the generic text.
	 */
	private int mReturnMsg = 0;
	 /**
	  * If this equals LOGIN_CANCEL when a result arrives, the handler drops that result and resets
	  * this to 0.
	  */
	 private int loginState = 0;
	    
	    private SharedPreferences  mSp;
	

	public LoginingDialog(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		// The cast throws ClassCastException unless the activity is a WrapperActivity.
		mWrapperActivity = (WrapperActivity)context;
	}
	

	public LoginingDialog(Activity context,Dialog mLastDialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		this.mLastDialog = mLastDialog;
		mWrapperActivity = (WrapperActivity)context;

	
	}
	// ----------------------------------------------------------------------------------
	/*
     * 账号不合法
     */
    public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
    /*
     * 密码不匹配账号的错误码
     */
    public static final int PASSWORD_NOT_MATCH_ACCOUNT = -1402;
    /*
     * 账号不存在
     */
    public static final int ACCOUNT_NO_EXIST = -1406;
    
    /* 
     * 登陆成功
     */
    protected static final int GUI_STOP_START_DIALOG = 1;
    /* 
     * 错误信息
     */
     protected static final int  GUI_STOP_FAILE = -1;
     /*
      * sdk未初始化
      */
     protected static int SDK_NOT_INIT =0x00010001;
     /*
      * 取消登陆
      */
     protected static int LOGIN_CANCEL =2;
     /**
      * Assigned in onCreate; the handler uses it, which works because messages are only sent by
      * the thread that onCreate starts.
      */
     public ProgressBar mProgressBar;
     
     
        /**
         * Handler() binds to the Looper of the thread that constructs this dialog, so results from
         * the network thread are handled there instead.
         */
        Handler myMessageHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch (msg.what) {
        		
                case GUI_STOP_FAILE:
                	mProgressBar.setVisibility(View.GONE);
                	Log.i(TAG, "loginstate:"+loginState);
            		Log.i(TAG, "loginstate:"+LOGIN_CANCEL);
            		// A cancelled attempt resets the state without reopening the form, showing a
            		// toast or dismissing.
            		if(loginState==LOGIN_CANCEL){
            		loginState = 0;
            		
            		}else{
                	String info;
                	// Each of the three branches reopens the previous dialog, or a new LoginDialog
                	// when there is none; only the message differs. For example, resultCode
                	// "-1406" parses to -1406 and selects the account-does-not-exist text, while
                	// -202 falls through to the generic login failure text.
                	if(mReturnMsg==PASSWORD_NOT_MATCH_ACCOUNT){
                		if(mLastDialog!=null){
                			mLastDialog.show();	
                		}else{
                			LoginDialog dialog = new LoginDialog(mWrapperActivity);
                			dialog.show();
                		}
                		info =  mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_account_password_not_match);
                		
                	}else if(mReturnMsg==ACCOUNT_NO_EXIST){
                		if(mLastDialog != null){
                			mLastDialog.show();	
                		}else{
                			LoginDialog dialog = new LoginDialog(mWrapperActivity);
                			dialog.show();
                		}
                		info =  mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_account_no_exist);
                	}else{
                		if(mLastDialog != null){
                			mLastDialog.show();	
                		}else{
                			LoginDialog dialog = new LoginDialog(mWrapperActivity);
                			dialog.show();
                		}
                	    info = mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_login_fail);
                	}
                	Toast.makeText(mWrapperActivity,info , Toast.LENGTH_SHORT).show();;
                	dismiss();
                	KZSdkPlatform.getInstance().logout(mWrapperActivity, null);
            		}
                    break;
                case GUI_STOP_START_DIALOG:
                	Log.d(TAG, "===登录成功");
                	UserInforApplication.getInstance().setLogout(false);
                	mSp  = mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
                	SharedPreferences.Editor edit = mSp.edit();
                	edit.commit();
                	Log.d(TAG,"loginstatesuccess:"+loginState);
            		Log.d(TAG,"loginstatesuccess:"+LOGIN_CANCEL);
                	mProgressBar.setVisibility(View.INVISIBLE);
                	// The server accepted the login but the attempt was cancelled, so the stored
                	// login flag, name and password are cleared and no listener is told.
                	if(loginState==LOGIN_CANCEL){
                		UserInforApplication.getInstance().setLogin(false);
                		UserInforApplication.getInstance().setmPassportName("");
                		UserInforApplication.getInstance().setPassword("");
                		loginState = 0;
                		dismiss();
                		
                	}else{
                	// The login flag is set before the listener runs, so the listener already sees
                	// the logged-in state.
                	UserInforApplication.getInstance().setLogin(true);
                	dismiss();
                	mWrapperActivity.finish();
                	Log.d(TAG, "===登陆成功");
                	// Both branches pass the token built by the worker to onSuccess; only this one
                	// also dismisses the previous dialog.
                	if(mLastDialog != null ){
                		if(UserInforApplication.getInstance().getmLoginListener()!=null){
                		UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmToken());	
                		}
                		
                		mLastDialog.dismiss();
                	}else{
                   if(UserInforApplication.getInstance().getmLoginListener()!=null){
                		UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmToken());	
                   }
                	}
                	
                	mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
                	// Records the account with the current time, status 1 and the password run
                	// through Base64.encodeObject; isExist chooses between insert and update, and
                	// each branch closes the database.
                	DBManager dbManager  = new DBManager(mWrapperActivity);
                	UserHistory userHistory = new UserHistory();
                	userHistory.setUsername(UserInforApplication.getInstance().getmPassportName());
                	userHistory.setLastLoginTime(PublicToolUtil.getNowTime());
                	userHistory.setStatus(1);
                	userHistory.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
                	if(!dbManager.isExist(userHistory)){
                		Log.i(TAG, "保存密码成功");
                		dbManager.add(userHistory);
                		dbManager.closeDB();
                	}else {
                		Log.i(TAG, "保存密码成功");
                		dbManager.updateUserHistory(userHistory);
                		dbManager.closeDB();
                	}

                	KZSdkPlatform.getInstance().showFloatingBar();
                	}
                    break;

                default:
                    break;
                }
        	}
        };
        

	// ------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches do not dismiss the dialog, so it stays up until the handler reacts to
		// the result.
		setCanceledOnTouchOutside(false);
		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_logining_dialog_xml, null);
		/*
		 * 判断屏幕
		 */
		if(UserInforApplication.getInstance().getmScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
			
		setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));	
		
		}else{
		setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));	
			
		}
		// The progress bar is found by its tag, so the layout must give it this exact tag or the
		// next line throws NullPointerException.
		mProgressBar = (ProgressBar)view.findViewWithTag("kz_sdk_logining_progressbar");
		mProgressBar.setIndeterminate(false);
		mProgressBar.setVisibility(View.VISIBLE);
		if(mLastDialog != null){
			mLastDialog.dismiss();
		}
		// The post waits 1000 ms on a handler of the current thread. The request then runs on a
		// new thread, because Android forbids network calls on the main thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						super.run();
						// 创建一个HTTPPOST
		                String host_url = "https://usercenter01.gamesvc.example/PayCenter/user/userload";
		                HttpClient httpclient = new DefaultHttpClient();
		                HttpPost httppost = new HttpPost(host_url);
		                List<NameValuePair> parm_list = new ArrayList<NameValuePair>();
		                parm_list.add(new BasicNameValuePair("passportName", UserInforApplication.
		                		getInstance().getmPassportName()));
		                parm_list.add(new BasicNameValuePair("password", UserInforApplication.
		                		getInstance().getPassword()));
		                parm_list.add(new BasicNameValuePair("userMAC", Utils.id(mWrapperActivity)));
		                // Post传递的参数
		                HttpEntity entity;
		                // If building the form fails, the error is only printed and the request is
		                // sent without a body.
		                try {
		                    entity = new UrlEncodedFormEntity(parm_list, "utf-8");
		                    httppost.setEntity(entity);
		                } catch (Exception e1) {
		                    e1.printStackTrace();
		                }
		                // httpclient发送请求
		                try {
		                    // 执行POST请求
		                    HttpResponse httpresponse = httpclient.execute(httppost);
		                    Log.i(TAG, "response code:"+httpresponse.getStatusLine().getStatusCode());
		                    Log.i(TAG, "response getAllHeaders:"+httpresponse.getAllHeaders());
		                    Log.i(TAG, "response getStatusLine:"+httpresponse.getStatusLine());
		                    // 如果状态码为200，则都获取响应信息
		                    if (httpresponse.getStatusLine().getStatusCode() == 200) {
		                    	 
		                    	// The whole body is URL-decoded as UTF-8 before it is parsed as
		                    	// JSON.
		                    	String result = URLDecoder.decode(EntityUtils.toString(httpresponse.getEntity()),"utf-8");
		                        Log.i(TAG, "lksdk_http result length:" + result.length());
		                        // An empty body or an empty JSON object counts as a failed login.
		                        if(TextUtils.isEmpty(result)||result.equals("{}")){
		                        	// 返回内容为空，登录失败
		                        	mReturnMsg = -202;
		                        	  Message msg_stop_faile = new Message();
		                              msg_stop_faile.what = GUI_STOP_FAILE;
		                              myMessageHandler.sendMessage(msg_stop_faile);
		                        }else{
		                        	
		                       JSONObject mJSONObject = new JSONObject(result);
		             		      String loginResult = mJSONObject.optString("resultCode");
		             		      Log.i(TAG, "loginResult post:" + loginResult);
		             		      
		             		      // Only resultCode "1" means success. The token is stored as
		             		      // token, colon, passport name, so token "abc" for user "bob"
		             		      // becomes "abc:bob".
		             		      if (loginResult.equals("1")) {
		             		    	 Log.e(TAG, "token received");
		             		    	 UserInforApplication.getInstance().setmToken(mJSONObject.optString("token")+":"+
		             		    	 UserInforApplication.getInstance().getmPassportName());
		             		    	 Message msg_stop_start_dialog = new Message();
		             		    	 msg_stop_start_dialog.what = GUI_STOP_START_DIALOG;
		                             myMessageHandler.sendMessage(msg_stop_start_dialog);
		                             }else {
		                           	  // A missing resultCode gives "" from optString, and
		                           	  // Integer.valueOf("") throws NumberFormatException, so the
		                           	  // catch below reports it as -202.
		                           	  mReturnMsg = Integer.valueOf(loginResult);
		               				  Message msg_stop_faile = new Message();
		               				  msg_stop_faile.what = GUI_STOP_FAILE;
		               				  myMessageHandler.sendMessage(msg_stop_faile);
		               				  
		     			             }
		                        }
		                    } else {
		                    	mReturnMsg = -202;
			              	  Message msg_stop_faile = new Message();
			              	  msg_stop_faile.what = GUI_STOP_FAILE;
			              	  myMessageHandler.sendMessage(msg_stop_faile);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    mReturnMsg = -202;
		              	  Message msg_stop_faile = new Message();
		              	  msg_stop_faile.what = GUI_STOP_FAILE;
		              	  myMessageHandler.sendMessage(msg_stop_faile);
		                } finally {
		                    // The connection manager is shut down on every path, including after
		                    // exceptions.
		                    httpclient.getConnectionManager().shutdown();
		                }
					
					}
				}.start();
			}
		}, 1000);
	}
	
	@Override
	public void onClick(View v) {
	}
	
}
