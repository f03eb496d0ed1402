/*
 * Dialog showing how the user is signed in and offering logout. onCreate sizes the layout to the
 * stored orientation, wires the logout and close buttons by tag, and sets the login-type label
 * from the stored user type. Logout dismisses the dialog and finishes the activity. It then ends
 * the matching third-party session, calls the platform logout with the stored listener, writes a
 * logout preference and clears AccountLoginingDialog.mShowDialog. Close and back only dismiss the
 * dialog and finish the activity.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.thirdparty.FacebookLogin;
import com.vellavik.usercentersdk.thirdparty.GoogleLogin;
import com.vellavik.usercentersdk.util.BaseHelper;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class ThirdPartyAccountInfoDialog extends Dialog implements View.OnClickListener
{
	private ImageButton mCloseBtn;
	private TextView mLoginType;
	private Button mLogoutBtn;
	private Dialog mLastDialog;
	private Activity mActivity;

	public ThirdPartyAccountInfoDialog(Activity activity, Dialog dialog)
	{
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mActivity = activity;
	}

	public ThirdPartyAccountInfoDialog(Activity activity)
	{
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mActivity = activity;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature comes before setContentView, because Android accepts window
		// features only before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_third_party_account_info_dialog_xml, null);

		// Portrait and landscape each use their own width resource, and the height wraps the
		// content.
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.kz_sdk_prompt_dialog_layout_width_portrait, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setContentView(view, new RelativeLayout.LayoutParams(
					ResourceManager.kz_sdk_prompt_dialog_layout_width_landscape, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		mLogoutBtn = (Button) view.findViewWithTag("kz_sdk_logout_button");
		mCloseBtn = (ImageButton) view.findViewWithTag("kz_sdk_close_btn");
		mLoginType = (TextView) view.findViewWithTag("kz_sdk_login_type_text");

		mLogoutBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		
		// Type "3" shows a guest label, "2" shows an account label and "4" shows the stored
		// third-party name. Any other type leaves the layout's own text.
		if (UserInforApplication.getInstance().getmUserType().equals("3")){
			mLoginType.setText("游客");
		}
		else if (UserInforApplication.getInstance().getmUserType().equals("2")){
			mLoginType.setText("账号");
		}
		else if (UserInforApplication.getInstance().getmUserType().equals("4")){
			mLoginType.setText(UserInforApplication.getInstance().getmThirdPartyType());
		}
	}

	public void onClick(View v)
	{
		if (v.getTag().equals("kz_sdk_logout_button"))
		{
			dismiss();
			mActivity.finish();
			// Only "facebook" and "google" end a provider session. Other types go straight to the
			// platform logout.
			if (UserInforApplication.getInstance().getmThirdPartyType().equals("facebook"))
			{
				FacebookLogin.getInstance().logout();
			}else if (UserInforApplication.getInstance().getmThirdPartyType().equals("google")){
				GoogleLogin.getInstance().logout();
			}

			// Hides the floating bar while the login dialog is up, and tells the game.
			KZSdkPlatform.getInstance().logout(mActivity,
					UserInforApplication.getInstance().getmLogoutListener());

			// The flag is saved as a preference, so it outlasts this activity. The value is the
			// string "true", not a boolean.
			BaseHelper.setPreference(mActivity, "com.vellavik.logout", "true");

			// Clears a static flag that is shared with AccountLoginingDialog.
			AccountLoginingDialog.mShowDialog = false;
		}

		// Close, like back, dismisses the dialog and finishes the activity without changing login
		// state or the floating bar.
		if (v.getTag().equals("kz_sdk_close_btn"))
		{
			dismiss();
			mActivity.finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			dismiss();
			mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
