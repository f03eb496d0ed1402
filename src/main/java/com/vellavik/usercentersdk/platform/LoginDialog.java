/*
 * Shows the account login dialog and sends each button to its flow. onCreate inflates the layout,
 * sizes the window by the stored screen orientation, finds views by tag, fills in the saved name
 * and password from UserInforApplication, and registers this dialog as the click listener. onClick
 * compares the clicked view's tag to pick account login, registration, password retrieval,
 * clearing the fields, Google or Facebook login, or visitor login. Account login and password
 * retrieval store the name in the UserInforApplication singleton before opening the next dialog,
 * and the login, register and retrieval dialogs receive this one as their parent. The back key
 * either reshows an earlier dialog or finishes the host activity.
 */
package com.vellavik.usercentersdk.platform;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.usercentersdk.platform.floatingbar.function.VistorPromptDialog;
import com.vellavik.usercentersdk.thirdparty.FacebookLogin;
import com.vellavik.usercentersdk.thirdparty.GoogleLogin;
import com.vellavik.usercentersdk.util.BaseHelper;
import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

import java.util.List;

@SuppressLint("NewApi")
public class LoginDialog extends Dialog implements View.OnClickListener {

	private Activity 	mWrapperActivity; 
	private TextView mRegisterButton;
	private TextView mvisitorLoginButton;
	private Button mLoginButton;
	private Button mGoogleLoginButton;
	private Button mFacebookButton;
	private View mUsernameContainer;

	private EditText mUserid;
	private EditText mPassword;
	private TextView mRetrievePassword;
	private ListView mListView;
	private Button mPasswordContrl;
	
	private ImageButton mclose;
	private Dialog mLastDialog;
	private Button mDeleteText;
	
	private boolean mVisible = false;
	
	private List<UserBean> mHistoryList;

	private int mHeight = 0;
	
	private String TAG = "tordevan";
	
	
	/**
	 * Used without a previous dialog; mLastDialog stays null, so the back key has nothing to
	 * restore.
	 */
	public LoginDialog(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mWrapperActivity = context;
	}

	/**
	 * 
	 * @param context
	 * @param dialog
	 */ 
	public LoginDialog(Activity context, Dialog dialog) {
		// The passed dialog is dismissed at once and kept so the back key can reshow it; it must
		// not be null, since dismiss is called on it directly.
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		mWrapperActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the back key or a button closes the dialog; touches outside it are ignored.
		this.setCanceledOnTouchOutside(false);
		// A window feature must be requested before setContentView, so this has to come before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_login_dialog_xml, null);
        int screenOrient = UserInforApplication.getInstance().getmScreenOrientation();  //  横、竖屏判断
        
		// Orientation is read from the value stored in UserInforApplication rather than from the
		// current configuration; each orientation uses its own width resource, and the height
		// wraps the content.
		if (screenOrient == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view, new ActionBar.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width,
					ActionBar.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view,new ActionBar.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation,
                            ActionBar.LayoutParams.WRAP_CONTENT));
		}

		// Views are looked up by tag rather than id, and the results are used without null checks,
		// so every tag used here must exist in the inflated layout.
		mRegisterButton = (TextView) view.findViewWithTag("kz_sdk_login_dialog_register_button");
		mLoginButton = (Button) view.findViewWithTag("kz_sdk_login_dialog_login_button");
		mUserid = (EditText) view.findViewWithTag("kz_sdk_login_dialog_userid_edittext");
		// The watcher is added before setText, so the prefilled name also passes through
		// CharsWatcher; the password field follows the same order.
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserid.setText(UserInforApplication.getInstance().getmPassportName());
		mPassword = (EditText) view.findViewWithTag("kz_sdk_login_dialog_password_edittext");
		mPassword.addTextChangedListener(new CharsWatcher(mPassword));
		mPassword.setText(UserInforApplication.getInstance().getPassword());
		mRetrievePassword = (TextView) view.findViewWithTag("kz_sdk_login_dialog_retrievepassword_textview");
		mListView = (ListView) view.findViewWithTag("kz_sdk_login_dialog_userlist_listview");
		mUsernameContainer = view.findViewWithTag("kz_sdk_login_username_container");
		mUsernameContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
					}
				});

		mclose= (ImageButton) view.findViewWithTag("kz_sdk_modify_login_close");
		// The close button is hidden but still gets a click listener below.
		mclose.setVisibility(View.GONE);
		
		mWrapperActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE); 
		
            mDeleteText = (Button) view.findViewWithTag("kz_sdk_delete_content_text");
            mPasswordContrl = (Button) view.findViewWithTag("kz_sdk_password_control");
            mPasswordContrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // The label names the current state: "Visible" while the password is shown in
                    // plain text, "Invisible" while it is masked.
                    mVisible = !mVisible;
                    if (mVisible) {
                        mPasswordContrl.setText("Visible");
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        mPasswordContrl.setText("Invisible");
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

				}
			});

            // 添加 google Facebook 登录
            mGoogleLoginButton = (Button) view.findViewWithTag("kz_sdk_login_google_button");
            mFacebookButton = (Button) view.findViewWithTag("kz_sdk_login_facebook_button");
               mvisitorLoginButton = (TextView) view.findViewWithTag("kz_sdk_visitor_login_button");
               // Visitor login starts hidden; its listener is still registered, so showing the
               // button again enables the visitor flow.
               mvisitorLoginButton.setVisibility(View.GONE);
		
		
		mRegisterButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mRetrievePassword.setOnClickListener(this);
		mDeleteText.setOnClickListener(this);
		mclose.setOnClickListener(this);
        mGoogleLoginButton.setOnClickListener(this);
        mFacebookButton.setOnClickListener(this);

		mvisitorLoginButton.setOnClickListener(this);
	}

	private View.OnClickListener mToggleRemberPassword = new View.OnClickListener() {
	
		@Override
		public void onClick(View view) {
		}
	
	};
	
	/**
	 * Copies the raw field text into the singleton without trimming; it runs before validation, so
	 * even empty input replaces the stored name and password.
	 */
	private void copyInputToUserState() {

        String username = mUserid.getText().toString();
        String password = mPassword.getText().toString();
        
        UserInforApplication.getInstance().setmPassportName(username);
        UserInforApplication.getInstance().setPassword(password);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares getTag() with equals, so every view that uses this listener needs a
		// non-null tag; the checks are separate ifs, and each tag matches one branch.
		if (v.getTag().equals("kz_sdk_login_dialog_login_button")) {
		    UserInforApplication.getInstance().setmUserType("2"); //帐号
			copyInputToUserState();
			String userId = mUserid.getText().toString();
			String password = mPassword.getText().toString();

			// Both fields must be non-empty and a network must be available; this dialog then
			// closes, and AccountLoginingDialog receives it as its parent. When offline, the
			// method returns early with only a toast.
			if (!userId.equals("") && !password.equals("")) {
				if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
					Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
							Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				
				AccountLoginingDialog accountLoginingDialog = new AccountLoginingDialog(mWrapperActivity, this);
				accountLoginingDialog.show();
			}
			// The complementary case: one toast whether the name, the password or both are empty.
			if (userId.equals("") || password.equals("")) {
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
	                     ResourceManager.kz_sdk_account_password_no_null), Toast.LENGTH_SHORT).show();
			}

		}

		if (v.getTag().equals("kz_sdk_login_dialog_register_button")) {

			if (!PublicToolUtil.isNetworkAvailable(mWrapperActivity)) {
				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.kz_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// This dialog stays open underneath; the register dialog receives it as its parent.
			Dialog overseasAccountRegister = new OverseasAccountRegister(mWrapperActivity, this);
			overseasAccountRegister.show();
		}

		if (v.getTag().equals("kz_sdk_login_dialog_retrievepassword_textview")) {
                // Only the typed name is stored, so the retrieval dialog starts from the name the
                // user entered.
                UserInforApplication.getInstance().setmPassportName(mUserid.getText().toString());
                Dialog getMessageVerificationCode = new GetMessageVerificationCode(mWrapperActivity, this);
                getMessageVerificationCode.show();

		}

		if (v.getTag().equals("kz_sdk_modify_login_close")) {
			dismiss();
			mWrapperActivity.finish();
		}

		if (v.getTag().equals("kz_sdk_delete_content_text")) {
			// 清空输入的内容
			mUserid.setText("");
			mPassword.setText("");
		}

        if (v.getTag().equals("kz_sdk_login_google_button")) {

           // The preference is stored as a string; a missing value gives Boolean.valueOf(null) =
           // false, so a plain login runs, while "true" makes the Google session sign out first
           // and then log in again.
           boolean hasLogoutBefore =  Boolean.valueOf(BaseHelper.getPreference(mWrapperActivity, "com.vellavik.logout"));
            Log.d(TAG, "hasLogoutBefore===" + hasLogoutBefore);
            if (!hasLogoutBefore) {
                // google账号登录  未退出的情况
                 GoogleLogin.getInstance().login();

            }else  {
                // google账号登录  已退出的情况
                GoogleLogin.getInstance().logout();
                GoogleLogin.getInstance().login();
            }
        }

        if (v.getTag().equals("kz_sdk_login_facebook_button")) {

            // Read permissions passed to the Facebook login request.
            String[] PERMISSION ={
                    "public_profile",
                    "user_friends"
            };

            FacebookLogin.getInstance().login(PERMISSION);
        }
		
		if(v.getTag().equals("kz_sdk_visitor_login_button")){
			VisitorLoginingDialog visitorLoginingDialog = new VisitorLoginingDialog(mWrapperActivity, this);
			visitorLoginingDialog.show();
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In both branches the event still goes on to super.onKeyDown, and its result is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The static flag is cleared on first use, so the next back press takes the path that
			// finishes the activity.
			if(VistorPromptDialog.LoginImmediately){
                VistorPromptDialog.LoginImmediately = false;
                if(mLastDialog!=null){
                	mLastDialog.show();
                }
				dismiss();
			}else{
				 dismiss();
				 mWrapperActivity.finish();
			}
	
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setUserList() {
	}

	private void setListView() {
	}

}
