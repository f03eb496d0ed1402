/*
 * Hosts the SDK's login and floating-bar dialogs inside one activity. onCreate sets the
 * orientation, inflates a background layout and stores the screen size in UserInforApplication. It
 * then creates the Facebook and Google helpers and calls setupView. setupView reads an integer
 * code from the launching intent's extras and either shows the matching dialog or starts a
 * third-party login. Resume, pause and activity results are forwarded to the FacebookLogin and
 * GoogleLogin singletons. When the stored code is FUNCTION_CODE_PAY, the Back key can be handed to
 * mView first.
 */
package com.vellavik.usercentersdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.platform.LoginDialog;
import com.vellavik.usercentersdk.platform.VisitorLoginingDialog;
import com.vellavik.usercentersdk.platform.floatingbar.function.AccountInfoDialog;
import com.vellavik.usercentersdk.platform.floatingbar.function.CloseFloatingBarDialog;
import com.vellavik.usercentersdk.platform.floatingbar.function.ThirdPartyAccountInfoDialog;
import com.vellavik.usercentersdk.platform.floatingbar.function.VistorPromptDialog;
import com.vellavik.usercentersdk.thirdparty.FacebookLogin;
import com.vellavik.usercentersdk.thirdparty.GoogleLogin;
import com.vellavik.usercentersdk.util.FunctionConfig;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class WrapperActivity extends FragmentActivity {

    private final static String TAG = "tordevan";
    private Dialog loginDialog;
    private Dialog accountLoginingDialog;
    private Dialog dialog3;
    FacebookLogin facebookLogin;
    GoogleLogin googleLogin;

    private FragmentActivity fmActivity;

    Dialog vistorPromptDialog = null;
    Dialog accountInfoDialog = null;
    Dialog thirdPartyAccountInfoDialog = null;
    Dialog closeFloatingToolbarDialog = null;
    Dialog officialWebsite = null;

    private View mView;
    private int mFunctionType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These assignments must stay before initThirdPartySDK, which passes mActivity and
        // fmActivity to the helpers; moved later, the helpers would receive null. All three refer
        // to this same object.
        _instance = this;
        mActivity = this;
        fmActivity = this;

        // A landscape setting with the "Support_Rotate" meta-data equal to "true" (case ignored)
        // becomes sensor landscape, so either landscape direction is allowed. Boolean.valueOf
        // gives false for null or any other text, so every other case uses the stored orientation
        // unchanged.
        if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(this, "Support_Rotate"))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(UserInforApplication.getInstance()
                        .getmScreenOrientation());
            }
        } else {
            setRequestedOrientation(UserInforApplication.getInstance()
                    .getmScreenOrientation());
        }

        // For portrait, the resource configuration is forced to portrait before the layout is
        // inflated below.
        if (UserInforApplication.getInstance()
                .getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            Configuration config = getResources().getConfiguration();
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());

        }

        // Width and height are read once, at creation, from the default display. Nothing in this
        // class updates them later.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater l = getLayoutInflater();
        View view = l.inflate(ResourceManager.kz_sdk_bg_xml, null);
        this.setContentView(view);
        UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
        UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);

        Intent it = getIntent();
        // Precondition: the launching intent must carry extras, because setupView calls getInt on
        // this bundle directly.
        Bundle bundle = it.getExtras();

        // This call must come before setupView, whose Facebook and Google cases call login on the
        // fields it sets.
        initThirdPartySDK();
        setupView(bundle);

        mGestureDetector = new GestureDetector(this, new MySimpleGesture());
    }

    /**
     * getInstance returns null until the first onCreate, and afterwards the most recently created
     * WrapperActivity.
     */
    private static WrapperActivity _instance = null;

    public static WrapperActivity getInstance() {
        return _instance;
    }

    private Activity mActivity;

    public void initThirdPartySDK() {
        // Both helpers get this activity, as Activity for Facebook and as FragmentActivity for
        // Google.
        facebookLogin = new FacebookLogin(mActivity);
        facebookLogin.init();

        googleLogin = new GoogleLogin(fmActivity);
        googleLogin.init();
    }

    /**
     * A missing "function_code" key reads as 0, which falls to default and shows nothing.
     */
    private void setupView(Bundle bundle) {
        // The code is kept in mFunctionType so that onKeyDown can check which function this
        // activity was opened for.
        mFunctionType = bundle.getInt(FunctionConfig.FUNCTION_CODE);

        switch (mFunctionType) {
            case FunctionConfig.FUNCTION_CODE_LOGIN:// 登录
                loginDialog = new LoginDialog(this);
                loginDialog.show();
                break;

            case FunctionConfig.FUNCTION_CODE_AUTO_LOGIN:// 普通注册加\普通登录加
                accountLoginingDialog = new AccountLoginingDialog(this);
                accountLoginingDialog.show();
                break;

            case FunctionConfig.FUNCTION_CODE_VISITOR_LOGIN:// 游客登录
                Dialog visitorLoginingDialog = new VisitorLoginingDialog(this);
                visitorLoginingDialog.show();
                break;
            case FunctionConfig.FUNCTION_CODE_FACEBOOK_LOGIN:// Facebook登录
                // These are the read permissions requested from Facebook for this login.
                String[] permissions = new String[]{"public_profile", "user_friends"};
                facebookLogin.login(permissions);
                break;
            case FunctionConfig.FUNCTION_CODE_GOOGLE_LOGIN:// google登录
                googleLogin.login();
                break;
            case FunctionConfig.FUNCTION_CODE_GOOGLE_VISITORDIALOG://游客注册窗口
                // Floating-bar dialogs are cached in fields, but setupView runs once per onCreate
                // on a fresh instance. So the null check creates each dialog once per activity
                // instance and reuses it only within that instance.
                if (vistorPromptDialog == null) {
                    Log.i(TAG, "===new VistorPromptDialog");
                    vistorPromptDialog = new VistorPromptDialog(mActivity);
                }
                vistorPromptDialog.show();
                break;
            case FunctionConfig.FUNCTION_CODE_GOOGLE_ACCOUNTINFODIALOG://账号信息窗口
                if (accountInfoDialog == null) {
                    Log.i(TAG, "===new AccountInfoDialog");
                    accountInfoDialog = new AccountInfoDialog(mActivity);
                }
                accountInfoDialog.show();
                break;
            case FunctionConfig.FUNCTION_CODE_GOOGLE_THIRDPARTYDIALOG://第三方登录窗口
                if (thirdPartyAccountInfoDialog == null) {
                    Log.i(TAG, "===new ThirdPartyAccountInfoDialog");
                    thirdPartyAccountInfoDialog = new ThirdPartyAccountInfoDialog(mActivity);
                }
                thirdPartyAccountInfoDialog.show();
                break;
            case FunctionConfig.FUNCTION_CODE_GOOGLE_CLOSEFLOATINGBARDIALOG://关闭工具条窗口
                if (closeFloatingToolbarDialog == null) {
                    Log.i(TAG, "===new ThirdPartyAccountInfoDialog");
                    closeFloatingToolbarDialog = new CloseFloatingBarDialog(mActivity);
                }
                closeFloatingToolbarDialog.show();
                break;
            default:
                break;
        }

    }

    private GestureDetector mGestureDetector;

    /**
     * No callbacks are overridden, so every gesture callback keeps the SimpleOnGestureListener
     * default.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: keyCode=" + keyCode + ", mFunctionType=" + mFunctionType + "," + mView);
        // Only FUNCTION_CODE_PAY routes Back to mView, and setupView never handles that code or
        // sets mView, so this branch runs only if other code sets both.
        if (mFunctionType == FunctionConfig.FUNCTION_CODE_PAY && keyCode == KeyEvent.KEYCODE_BACK) {
            // The instanceof test also rejects null. If the listener returns false, or mView does
            // not implement BackKeyListener, the key falls through to the default handling in
            // super.
            if (mView != null && mView instanceof BackKeyListener) {
                if (((BackKeyListener) mView).onBackKey()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A view that implements this interface and is held in mView gets first refusal of the Back
     * key while the pay code is active.
     */
    public interface BackKeyListener {
        /**
         * 返回键点击回调
         *
         * @return 为true时消耗该事件，为false时交由系统继续处理.
         */
        public boolean onBackKey();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "WrapperActivity///onResume");
        // The null check means resume is forwarded only when a FacebookLogin instance exists.
        // FacebookLogin.getInstance is a static lookup, not the facebookLogin field.
        if (FacebookLogin.getInstance() != null) {
            FacebookLogin.getInstance().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "WrapperActivity///onPause");
        // This mirrors onResume, so every forwarded resume is paired with a pause under the same
        // null check.
        if (FacebookLogin.getInstance() != null) {
            FacebookLogin.getInstance().onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers whatever its requestCode, Facebook first and then
        // Google. Each is null-checked through its own static getInstance.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "WrapperActivity///onActivityResult");
        if (FacebookLogin.getInstance() != null) {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (GoogleLogin.getInstance() != null) {
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
