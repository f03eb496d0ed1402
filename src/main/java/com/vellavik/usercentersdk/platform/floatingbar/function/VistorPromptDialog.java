/*
 * Prompt that offers visitor accounts a way to register, log in now or leave. Each constructor
 * stores the new prompt in the static _instance, so getInstance returns the prompt built most
 * recently, even after it is dismissed. onCreate resets the static LoginImmediately flag to false.
 * The login label sets the flag to true and opens LoginDialog with this prompt as its previous
 * dialog. Register opens OverseasBinding, whose constructor dismisses this prompt. Cancel, close
 * and back dismiss the prompt and finish the activity, and only close and back restore the
 * floating bar.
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
import com.vellavik.usercentersdk.platform.LoginDialog;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class VistorPromptDialog extends Dialog implements View.OnClickListener
{
    private Button mRegisterBtn;
    private Button mCancleBtn;
    private ImageButton mCloseBtn;
    private TextView mLoginImmediately;
    private Dialog mLastDialog;
    private Activity mActivity;
	/**
	 * The prompt constructed last, or null until the first one is built.
	 */
	public static VistorPromptDialog _instance;
	/**
	 * Public and static, so code outside this prompt can read whether its login path was taken. It
	 * is reset to false on each onCreate.
	 */
	public static boolean LoginImmediately = false;

    public VistorPromptDialog(Activity activity, Dialog dialog)
    {
        super(activity, ResourceManager.kz_sdk_dialog_style);
        mLastDialog = dialog;
        mActivity = activity;
        _instance = this;
    }

    public VistorPromptDialog(Activity activity)
    {
        super(activity, ResourceManager.kz_sdk_dialog_style);
        mActivity = activity;
        _instance = this;
    }
    
    /**
     * Nothing is created here, so this returns null before any constructor has run.
     */
    public static VistorPromptDialog getInstance()
	{
		return _instance;
	}
    
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(ResourceManager.kz_sdk_visitor_prompt_dialog_xml, null);

        if (UserInforApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_prompt_dialog_layout_width_portrait, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.kz_sdk_prompt_dialog_layout_width_landscape, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        
        // Resetting the flag here keeps a true left by an earlier prompt from carrying over.
        LoginImmediately = false;

        mRegisterBtn = (Button) view.findViewWithTag("kz_sdk_register_button");
        mCancleBtn = (Button) view.findViewWithTag("kz_sdk_cancle_button");
        mCloseBtn = (ImageButton) view.findViewWithTag("kz_sdk_close_btn");
        mLoginImmediately = (TextView) view.findViewWithTag("kz_sdk_login_immediately_label");

        mRegisterBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mLoginImmediately.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        if (v.getTag().equals("kz_sdk_register_button"))
        {
            // OverseasBinding dismisses this prompt in its constructor and shows it again when
            // back is pressed there.
            Dialog dialog = new OverseasBinding(mActivity, this);
            dialog.show();
        }

        if (v.getTag().equals("kz_sdk_cancle_button"))
        {
            // Cancel does not call showFloatingBar, unlike close and back.
            dismiss();
            mActivity.finish();
        }

        if (v.getTag().equals("kz_sdk_close_btn"))
        {
            dismiss();
            mActivity.finish();
            KZSdkPlatform.getInstance().showFloatingBar();
        }

        if (v.getTag().equals("kz_sdk_login_immediately_label"))
        {
        	// The flag is set before LoginDialog is constructed, so it is already true while that
        	// dialog is created.
        	LoginImmediately = true;
            LoginDialog dialog = new LoginDialog(mActivity, this);
            dialog.show();
            
            // Clears the same static flag that the logout path of ThirdPartyAccountInfoDialog
            // clears.
            AccountLoginingDialog.mShowDialog = false;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press counts.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            dismiss();
            mActivity.finish();
            KZSdkPlatform.getInstance().showFloatingBar();
        }
        // Dialog's own back handling still runs after the prompt is dismissed and the activity
        // finished.
        return super.onKeyDown(keyCode, event);
    }
}
