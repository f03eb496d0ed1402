/*
 * Demo activity that drives the GooglePlayPlatform singleton. onCreate looks up five buttons and
 * five text views, makes itself the click listener and calls init with this activity. onClick then
 * starts login, logout, purchase or setInfo according to the view id. Login and purchase results
 * come back through anonymous KZUserListener and PayCallBack objects, which write the user's
 * channel fields into the text views or show a toast. Every lifecycle callback and
 * onActivityResult is passed on to the same singleton after the superclass call.
 */
package com.vellavik.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavik.android.w8.R;
import com.vellavik.commonsdk.platform.KZConfig;
import com.vellavik.commonsdk.platform.KZUser;
import com.vellavik.commonsdk.platform.KZUserListener;
import com.vellavik.commonsdk.platform.PayCallBack;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Uses the platform's own log tag, so this screen's messages can be filtered together with the
     * platform's.
     */
    private String TAG = KZConfig.TAG;
    private Button loginButton;
    private Button logoutButton;
    private Button payButton;
    private Button setInfoButton;
    private Button exitButton;
    private TextView userName;
    private TextView uid;
    private TextView token;
    private TextView channel;
    private TextView channlelabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. Otherwise they return null
        // and the setOnClickListener calls throw.
        this.setContentView(R.layout.ab__evaluation);
        loginButton = (Button) this.findViewById(com.peltetro.sdk.R.string.abc_action_bar_home_description);
        logoutButton = (Button) this.findViewById(com.peltetro.sdk.R.string.abc_action_bar_home_description_format);
        payButton = (Button) this.findViewById(com.peltetro.sdk.R.string.abc_action_bar_home_subtitle_description_format);
        setInfoButton = (Button) this.findViewById(com.peltetro.sdk.R.string.abc_action_bar_up_description);
        exitButton = (Button) this.findViewById(com.peltetro.sdk.R.string.abc_action_menu_overflow_description);
        userName = (TextView) this.findViewById(com.peltetro.sdk.R.string.abc_action_mode_done);
        uid = (TextView) this.findViewById(com.peltetro.sdk.R.string.abc_activity_chooser_view_see_all);
        token = (TextView) this.findViewById(com.peltetro.sdk.R.string.abc_activitychooserview_choose_application);
        channel = (TextView) this.findViewById(com.peltetro.sdk.R.string.abc_capital_off);
        channlelabel = (TextView) this.findViewById(com.peltetro.sdk.R.string.abc_capital_on);
        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        setInfoButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        //初始化SDK
        GooglePlayPlatform.getInstance().init(MainActivity.this);
    }

    public void onClick(View view) {
        // The cases match the resource ids used to look up the buttons in onCreate. Any other id
        // reaches default and is ignored.
        switch (view.getId()) {
            case com.peltetro.sdk.R.string.abc_action_bar_home_description: {
                // logout() takes no listener, so this listener's onLogout is the only handler on
                // this screen that clears the displayed fields.
                GooglePlayPlatform.getInstance().login("QQ", new KZUserListener() {
                    @Override
                    public void onLoginSuccess(KZUser kzUser, Object o) {
                        Log.d(TAG, "getChannelLabel===" + kzUser.getChannelLabel() + ";getChannelID=" + kzUser.getChannelID() + ";getChannelUserId=" + kzUser.getChannelUserId());
                        uid.setText("ChannelUserID=" + kzUser.getChannelUserId());
                        token.setText("Token=" + kzUser.getToken());
                        channel.setText("ChannelID=" + kzUser.getChannelID());
                        channlelabel.setText("ChannelLabel===" + kzUser.getChannelLabel());
                    }

                    @Override
                    public void onLoginFailed(String s, Object o) {
                        Log.d(TAG, "===onLoginFailed");
                    }

                    @Override
                    public void onLogout(String s) {
                        Log.d(TAG, "===onLogout");
                        // Clears all five text views, including userName, which the success path
                        // never fills, so the screen goes back to its empty state.
                        userName.setText("");
                        uid.setText("");
                        token.setText("");
                        channel.setText("");
                        channlelabel.setText("");
                    }
                });
                break;
            }
            case com.peltetro.sdk.R.string.abc_action_bar_home_description_format: {
                GooglePlayPlatform.getInstance().logout();
                break;
            }
            case com.peltetro.sdk.R.string.abc_action_bar_home_subtitle_description_format: {
                // All arguments are fixed literals. The result arrives in the callback below,
                // which logs the returned string and shows a short toast on both success and
                // failure.
                GooglePlayPlatform.getInstance().payPurchase("android.test.purchased", "宝石", "商品描述", "1", "150", "12321144221", "http://textPay", "TWD", new PayCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "===pay onSuccess///" + s);
                        // MainActivity.this is needed here because a plain this would refer to the
                        // anonymous PayCallBack, which is not a Context.
                        Toast.makeText(MainActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String s) {
                        Log.d(TAG, "===pay onFail///" + s);
                        Toast.makeText(MainActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case com.peltetro.sdk.R.string.abc_action_bar_up_description: {
                // Sends ten fixed string values, so each click reports the same data.
                GooglePlayPlatform.getInstance().setInfo("enterServer","10086","悟空","10","10000","天宫","100","10","parytName","201606281235");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle method calls super first and then the singleton's method of the same
        // name. This keeps the platform's calls in step with the activity's lifecycle.
        GooglePlayPlatform.getInstance().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GooglePlayPlatform.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GooglePlayPlatform.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GooglePlayPlatform.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GooglePlayPlatform.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes on intents that are delivered to this running activity, so the platform also
        // receives intents that do not create a new instance.
        GooglePlayPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GooglePlayPlatform.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this activity arrive here. They are passed on
        // unchanged so the platform can handle them.
        GooglePlayPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
