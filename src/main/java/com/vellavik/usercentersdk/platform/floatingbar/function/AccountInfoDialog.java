/*
 * Shows a modal account-details dialog over a host Activity. onCreate inflates the layout, sizes
 * it by the stored screen orientation, fills in the passport name and sends clicks from the tagged
 * views to onClick. onClick picks an action by the clicked view's tag. Logout and close dismiss
 * the dialog and finish the host Activity. The binding and password entries dismiss it and open a
 * follow-up dialog that is given this one as its previous dialog.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.util.BaseHelper;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

/** 
 * @ClassName: AccountInfoDialog 
 * @Description: 账号详情对话框
 */
public class AccountInfoDialog extends Dialog implements
		OnClickListener {
	/**
	 * Set only by the two-argument constructor, so it is null when the one-argument form is used.
	 */
	private Dialog mLastDialog;
	private Button mBindingBtn;
	private Button mLogoutBtn;
	private TextView mModifyPassword;
	private ImageButton mCloseBtn;
	private TextView mAccount;
	/**
	 * Logout, close and back all finish this Activity after dismissing, so leaving the dialog also
	 * ends its host.
	 */
	private Activity mActivity;

	public AccountInfoDialog(Activity activity, Dialog dialog) {
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mActivity = activity;
	}

	public AccountInfoDialog(Activity activity) {
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater.inflate(
				ResourceManager.kz_sdk_account_info_dialog_xml, null);

		// The width comes from a portrait or landscape dimension resource, and the height wraps
		// the content.
		int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;// 布局高度
		int mLayoutWidth = 0;
		// The orientation is read from the shared UserInforApplication singleton, not from the
		// current configuration, so that value must already be set.
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutWidth = ResourceManager.kz_sdk_prompt_dialog_layout_width_portrait;
		} else {
			mLayoutWidth = ResourceManager.kz_sdk_prompt_dialog_layout_width_landscape;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight);
		setContentView(layout, params);

		// Views are found by tag string, and onClick compares the same strings, so renaming a tag
		// in the layout means changing it in both places.
		mBindingBtn = (Button) layout
				.findViewWithTag("kz_sdk_account_binding_button");
		// The binding button starts hidden, so its onClick branch runs only if something makes it
		// visible again.
		mBindingBtn.setVisibility(View.GONE);
		mLogoutBtn = (Button) layout.findViewWithTag("kz_sdk_logout_button");
		mCloseBtn = (ImageButton) layout.findViewWithTag("kz_sdk_close_btn");

		mAccount = (TextView) layout
				.findViewWithTag("kz_sdk_account_info_account_text");

		mModifyPassword = (TextView) layout
				.findViewWithTag("kz_sdk_modifyPassword_button");

		mBindingBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mAccount.setText(UserInforApplication.getInstance()
				.getmPassportName());
		mModifyPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("kz_sdk_account_binding_button")) {//海外绑定
			dismiss();
			final OverseasBinding overseasBindingDialog = new OverseasBinding(
					mActivity, AccountInfoDialog.this);
			overseasBindingDialog.show();
		}

		// Steps in order: dismiss, finish the host, log out through the platform with the stored
		// listener, save the logout preference as "true", then clear
		// AccountLoginingDialog.mShowDialog.
		if (v.getTag().equals("kz_sdk_logout_button")) {
			dismiss();
			mActivity.finish();
			KZSdkPlatform.getInstance().logout(mActivity,
					UserInforApplication.getInstance().getmLogoutListener());

			BaseHelper.setPreference(mActivity, "com.vellavik.logout","true");

			AccountLoginingDialog.mShowDialog = false;
		}

		if (v.getTag().equals("kz_sdk_close_btn")) {
			dismiss();
			mActivity.finish();
		}

		// ModifyPassword gets this dialog as its previous one, and its back-key handler calls
		// show() on it, so backing out returns here.
		if (v.getTag().equals("kz_sdk_modifyPassword_button")) {
			dismiss();
			final ModifyPassword modifyPasswordDialog = new ModifyPassword(
					mActivity, AccountInfoDialog.this);
			modifyPasswordDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key act once. Besides dismissing and finishing,
		// it asks the platform to show the floating bar again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dismiss();
			mActivity.finish();
			KZSdkPlatform.getInstance().showFloatingBar();
		}
		return super.onKeyDown(keyCode, event);
	}

}
