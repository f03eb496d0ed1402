/*
 * Builds the phone-number registration dialog. When it is created, it inflates its layout and
 * sizes the window by the screen orientation kept in the application singleton. It then looks up
 * its widgets by tag and wires their listeners. The host activity must be a WrapperActivity, and
 * the two-argument constructor closes the dialog passed in before this one is shown. The terms
 * checkbox state lives in mCheckedRegulations and is flipped by its own listener, while the
 * message, cancel and close buttons route to onClick.
 */
package com.vellavik.usercentersdk.platform;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellavik.usercentersdk.util.CharsWatcher;
import com.vellavik.usercentersdk.util.DigitWatcher;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.widget.WrapperActivity;

public class PhoneRegister extends Dialog implements View.OnClickListener {

	private View mContentContainer;
	
	private Button mGetMessage;
	
	private Button mCancleButton;
	
	private ImageButton mClose;
	
	private Dialog mLastDialog;
	
	private WrapperActivity mWrapperActivity;
	
	private EditText mPhoneNumber;
	
	private EditText mMessageNumber;
	
	private ProgressBar mProgressBar;
	
	private ImageButton mCheckItem;
	
	private View mServiceItem;
	
	private boolean mCheckedRegulations = true;
	
	private TextView mExisting_account;
	
	/**
	 * Handler message codes for request outcomes, kept apart from the negative status codes
	 * declared below.
	 */
	protected static final int GUI_GET_MESSAGE_FAILE = 0x104; //获取验证码失败
	
	protected static final int GUI_GET_MESSAGE_SUCCESS = 0x105; //获取验证码成功
	
	protected static final int GUI_STOP_FAILE = 0x106; //第三方注册失败

	protected static final int GUI_STOP_START_DIALOG = 0x107; //开启本地注册
	
	protected final int PARAMETER_IS_NOT_LEGAL = -100; //参数非法
	
	protected final int MOBILE_IS_NOT_LEGAL = -1302; //手机号码非法
	
	protected final int ACCOUNT_IS_EXITS = -1407; //账号已经存在
	
	protected final int VALICODE_IS_ERROR = -1303;//验证码错误
	
	protected final int CAN_NOT_CONNECT_HOST = -202; //连接不上服务器
	
	private int mReturnMsg = 0; //返回消息。
	
	private MyCount mMyCount; //获取验证码时间
	
	/**
	 * The cast throws ClassCastException when the activity is not a WrapperActivity, and nothing
	 * here catches it.
	 */
	public PhoneRegister(Activity context) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mWrapperActivity = (WrapperActivity) context;
	}
	
	/**
	 * Dismisses the given dialog at once so only this one is on screen; a null dialog throws
	 * NullPointerException here. The reference stays in mLastDialog.
	 */
	public PhoneRegister(Activity context, Dialog dialog) {
		super(context, ResourceManager.kz_sdk_dialog_style);
		mLastDialog = dialog;
		mLastDialog.dismiss();
		mWrapperActivity = (WrapperActivity) context;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// Not cancelable, so neither the back key nor a tap outside closes the dialog.
		setCancelable(false);
		// Inflated with a null parent, so the window size comes from the layout params passed to
		// setContentView below.
		View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_mobile_register_dialog_xml, null);
		// Orientation is read from the application singleton rather than the current
		// Configuration; portrait and landscape get different fixed widths, both with wrapped
		// height.
		if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view, new ActionBar.LayoutParams(ResourceManager.kz_sdk_dialog_layout_width, ActionBar.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(view, new ActionBar.LayoutParams(ResourceManager.kz_sdk_hint_dialog_layout_width_orientation, ActionBar.LayoutParams.WRAP_CONTENT));
		}
        // Widgets are found by tag strings that must match the layout; a missing tag yields null,
        // and the listener calls below then throw.
        mGetMessage = (Button) view.findViewWithTag("kz_sdk_mobile_register_getmessage_button");
        mCancleButton = (Button) view.findViewWithTag("kz_sdk_mobile_register_cancel_button");
        mPhoneNumber = (EditText) view.findViewWithTag("kz_sdk_mobile_register_phone_number");
        mPhoneNumber.addTextChangedListener(new DigitWatcher(mPhoneNumber));
        mMessageNumber = (EditText) view.findViewWithTag("kz_sdk_mobile_register_message");
        mMessageNumber.addTextChangedListener(new CharsWatcher(mMessageNumber));
        mClose = (ImageButton) view.findViewWithTag("lk_random_register_close_imagebutton");
        mProgressBar = (ProgressBar) view.findViewWithTag("kz_sdk_mobile_register_progressbar");
        mCheckItem = (ImageButton) view.findViewWithTag("kz_sdk_check_item");
        mServiceItem = view.findViewWithTag("kz_sdk_service_item");
        mGetMessage.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // Toggles the terms checkbox. mCheckedRegulations starts true, so the first tap sets it
        // false and shows the unremember image, and a second tap restores the remember image.
        mCheckItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckedRegulations = !mCheckedRegulations;
				if (mCheckedRegulations) {
					mCheckItem.setBackgroundResource(ResourceManager.kz_sdk_remember_account_imagebutton);
				}else {
					mCheckItem.setBackgroundResource(ResourceManager.kz_sdk_unremember_account_imagebutton);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * CountDownTimer subclass held in mMyCount; its constructor passes both durations straight to
	 * CountDownTimer in milliseconds.
	 */
	class MyCount extends CountDownTimer{
		
		public MyCount(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval); // 第一个参数是总数，第二个是每一秒减一的值

		}
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

		}

	}

}
