/*
 * Dialog offering to bind the current account to an existing account, Facebook or Google. The
 * two-argument constructor dismisses the caller's dialog at once and keeps it, so the back key can
 * reopen it. The one-argument constructor has no caller dialog. onCreate inflates the layout,
 * finds the buttons by tag and routes every click to onClick, which picks an action by the clicked
 * view's tag. Facebook and Google binding each call logout and then login on that provider, and
 * set its isBinding flag.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.thirdparty.FacebookLogin;
import com.vellavik.usercentersdk.thirdparty.GoogleLogin;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class OverseasBinding extends Dialog implements View.OnClickListener
{
	private ImageButton mclose;
	private Button mExistingBindingBtn;
	private Button mFacebookBindingBtn;
	private Button mGoogleBindingBtn;
	private Dialog mLastDialog;
	private Activity mActivity;
	private FragmentActivity fmActivity;

	public OverseasBinding(Activity activity, Dialog dialog)
	{
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		// The caller's dialog is hidden as soon as this one is constructed, before show is called
		// on it.
		mLastDialog.dismiss();
		mActivity = activity;
		// This cast throws ClassCastException if the activity is not a FragmentActivity.
		fmActivity = (FragmentActivity) activity;
	}
	
	public OverseasBinding(Activity activity)
	{
		super(activity, ResourceManager.kz_sdk_dialog_style);
		// Here mLastDialog and fmActivity stay null, so the back key only dismisses this dialog.
		mActivity = activity;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// It has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_overseas_binding_dialog_xml, null);

		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			// Both orientations use the same width.
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		mclose = (ImageButton) view.findViewWithTag("kz_sdk_modify_login_close");
		mExistingBindingBtn = (Button) view.findViewWithTag("kz_sdk_existing_binding_button");
		// User type "2" hides the existing-account option. getmUserType must not return null here,
		// or equals throws.
		if (UserInforApplication.getInstance().getmUserType().equals("2"))
		{
			mExistingBindingBtn.setVisibility(View.GONE);
		}
		mFacebookBindingBtn = (Button) view.findViewWithTag("kz_sdk_facebook_binding_button");
		mGoogleBindingBtn = (Button) view.findViewWithTag("kz_sdk_google_binding_button");

		mclose.setOnClickListener(this);
		mExistingBindingBtn.setOnClickListener(this);
		mFacebookBindingBtn.setOnClickListener(this);
		mGoogleBindingBtn.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		// The tag checks are separate ifs rather than else-if, but each button has its own tag, so
		// one branch runs per click.
		if (v.getTag().equals("kz_sdk_modify_login_close"))
		{
			dismiss();
			// Closing also finishes the hosting activity and restores the floating bar.
			mActivity.finish();
			KZSdkPlatform.getInstance().showFloatingBar();
		}

		if (v.getTag().equals("kz_sdk_existing_binding_button"))
		{
			dismiss();
			// This dialog is passed in as the previous dialog of the new one.
			Dialog dialog = new ExistingAccountBinding(mActivity, this);
			dialog.show();
		}

		if (v.getTag().equals("kz_sdk_facebook_binding_button"))
		{
			FacebookLogin.getInstance().logout();
			String[] permissions = new String[2];
			permissions[0] = "public_profile";
			permissions[1] = "user_friends";
			FacebookLogin.getInstance().login(permissions);
			FacebookLogin.getInstance().isBinding = true;
		}

		if (v.getTag().equals("kz_sdk_google_binding_button"))
		{
			GoogleLogin.getInstance().logout();
			GoogleLogin.getInstance().login();
			GoogleLogin.getInstance().isBinding = true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat check handles only the first press. The caller's dialog is
		// reopened only if one was given.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (mLastDialog != null)
			{
				mLastDialog.show();
			}
			dismiss();
		}
		// The event still goes on to Dialog's own handler, so the default back handling runs after
		// this.
		return super.onKeyDown(keyCode, event);
	}
}
