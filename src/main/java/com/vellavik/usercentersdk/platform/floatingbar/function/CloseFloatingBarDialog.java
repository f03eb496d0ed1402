/*
 * Asks the user to confirm hiding the floating bar, in a dialog sized by the stored orientation
 * like the account dialog. The button tagged as a register button confirms: it hides the bar
 * through the platform and clears the show-float-bar flag. Cancel and close only dismiss. Every
 * click and the back key then finish the host Activity.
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

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class CloseFloatingBarDialog extends Dialog implements
		OnClickListener {
	/**
	 * Stored only by the two-argument constructor; otherwise it stays null.
	 */
	private Dialog mLastDialog;
	private Button mRegisterBtn;
	private Button mCancleBtn;
	private ImageButton mCloseBtn;
	private Activity mActivity;

	public CloseFloatingBarDialog(Activity activity, Dialog lastDialog) {
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = lastDialog;
		mActivity = activity;
	}

	public CloseFloatingBarDialog(Activity activity) {
		super(activity, ResourceManager.kz_sdk_dialog_style);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater.inflate(
				ResourceManager.kz_sdk_close_floating_toolbar_dialog_xml, null);

		int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;// 布局高度
		int mLayoutWidth = 0;
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutWidth = ResourceManager.kz_sdk_prompt_dialog_layout_width_portrait;
		} else {
			mLayoutWidth = ResourceManager.kz_sdk_prompt_dialog_layout_width_landscape;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mLayoutWidth, mLayoutHeight);
		setContentView(layout, params);
		// The confirm action is found under the register-button tag, and onClick tests the same
		// tag strings.
		mRegisterBtn = (Button) layout.findViewWithTag("kz_sdk_register_button");
		mCancleBtn = (Button) layout.findViewWithTag("kz_sdk_cancle_button");
		mCloseBtn = (ImageButton) layout.findViewWithTag("kz_sdk_close_btn");
		mRegisterBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hiding the bar and saving setShowFloatBar(false) happen together, so other code reading
		// the flag also treats the bar as closed.
		if (v.getTag().equals("kz_sdk_register_button")) {
			dismiss();
			KZSdkPlatform.getInstance().hideFloatingBar();
			UserInforApplication.getInstance().setShowFloatBar(false);
		}
		if (v.getTag().equals("kz_sdk_cancle_button")) {
			dismiss();
		}
		if (v.getTag().equals("kz_sdk_close_btn")) {
			dismiss();
		}
		// This sits outside the tag checks, so it runs for any click, including one on an
		// untagged-match view.
		mActivity.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts (repeat count 0). It dismisses and finishes the host but
		// does not change the floating-bar state.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dismiss();
			mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
