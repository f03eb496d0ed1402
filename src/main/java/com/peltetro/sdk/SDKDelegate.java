/*
 * Bridges the game's callbacks (the lua parameters) to a user-center SDK, a Google Play payment
 * layer and an event tracker on Android. initDelegate must run first. It stores the activity,
 * registers long-lived logout, binding and register listeners, and builds the tracker that later
 * methods use. Each entry point overwrites a static callback field, and the listeners read those
 * fields only when an event arrives, so the callback set most recently is the one answered.
 * Activity lifecycle and result events are forwarded to both SDKs in the same order.
 */
package com.peltetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vellavik.commonsdk.platform.PayCallBack;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.listener.KZBindingListener;
import com.vellavik.usercentersdk.listener.KZInitListener;
import com.vellavik.usercentersdk.listener.KZLoginListener;
import com.vellavik.usercentersdk.listener.KZLogoutListener;
import com.vellavik.usercentersdk.listener.KZRegisterListener;
import com.peltetro.sdkInterface.CallFunctionInterface;
import com.peltetro.sdkInterface.GoodItemInfo;
import com.peltetro.sdkInterface.SDKDelegateAbstract;
import com.zennobex.android.appsflyer.AFPlatform;

public class SDKDelegate extends SDKDelegateAbstract{
    /**
     * Static, so it hides the inherited mainActivity field. Every method in this class reads this
     * one, which initDelegate sets.
     */
    private static Activity mainActivity;
    /**
     * Each callback field keeps the object most recently passed in until a later call replaces it.
     * Null checks guard the logout, binding and pay answers.
     */
    private static CallFunctionInterface _luaLogInFuncObj;
    private static CallFunctionInterface _luaLogoutFuncObj;
    private static CallFunctionInterface _luaBindAccountFuncObj;
    private static CallFunctionInterface buyLuaCallBackFuncObj;
    private static CallFunctionInterface sdkSwitchAccountLuaCallback;

    /**
     * Created at the end of initDelegate. setNewUserGuideFinished and setUserInfo call it without
     * a null check, so they need initDelegate to have run first.
     */
    private static AFPlatform afplatform;
    @Override
    public void initDelegate(Activity activity) {
        mainActivity = activity;
        // Set here because this override does not call the base initDelegate, which would
        // otherwise set the flag.
        isDelegateInited = true;
        // The init result is only logged, so the game gets no callback for either success or
        // failure.
        KZSdkPlatform.getInstance().init(mainActivity, new KZInitListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d("ContentValues", "初始化成功;msg===" + msg);
            }

            @Override
            public void onFailed(int msg) {
                Log.d("ContentValues", "初始化失败;msg===" + msg);
            }
        });

        GooglePlayPlatform.getInstance().init(mainActivity);

        // Registered once here. The handler reads _luaLogoutFuncObj when the event fires, so
        // setLogoutCallBackFunc may be called before or after init.
        KZSdkPlatform.getInstance().setLogoutListener(new KZLogoutListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d("ContentValues", "登出成功;msg===" + msg);
                if(_luaLogoutFuncObj!=null){
                    _luaLogoutFuncObj.callBack("");
                }
            }

            @Override
            public void onFailed(int msg) {
                Log.d("ContentValues", "登出失败;msg===" + msg);
                if(_luaLogoutFuncObj!=null){
                    // A failure code such as 5 reaches the game as the string "5". Success sends
                    // an empty string, so the two outcomes can be told apart.
                    _luaLogoutFuncObj.callBack(Integer.toString(msg));
                }
            }
        });

        KZSdkPlatform.getInstance().setBindingListener(new KZBindingListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d("ContentValues", "绑定成功;msg===" + msg);
                if(_luaBindAccountFuncObj!=null){
                    // Binding success answers "success". Failures are only logged and are not
                    // passed on.
                    _luaBindAccountFuncObj.callBack("success");
                }
            }

            @Override
            public void onFailed(int msg) {
                Log.d("ContentValues", "绑定失败;msg===" + msg);
            }
        });

        // Register events are logged only, and no callback is involved.
        KZSdkPlatform.getInstance().setRegisterListener(new KZRegisterListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d("ContentValues", "注册成功;msg===" + msg);
            }

            @Override
            public void onFailed(int msg) {
                Log.d("ContentValues", "注册失败;msg===" + msg);
            }
        });
        afplatform = new AFPlatform(mainActivity);
    }

    /**
     * 设置用户登出时调用的lua函数
     */
    @Override
    public void setLogoutCallBackFunc(CallFunctionInterface lua){
        // Stores into this class's static field, not the base mLogoutCallBackFuncObj, because the
        // logout listener registered in initDelegate reads the static one.
        _luaLogoutFuncObj = lua;
    }
    @Override
    public void bindLoginCallback(final CallFunctionInterface lua) {
        _luaBindAccountFuncObj = lua;
    }
    /**
     * 游戏退出时的处理操作
     * @param lua
     */
    @Override
    public void gameExit(final CallFunctionInterface lua) {
            // Answers at once with "success". Nothing is shut down or released here.
            if (lua!=null) {
                lua.callBack("success");
            }
    }

    @Override
    public void realgameExit(final CallFunctionInterface lua) {
        if (lua != null) {
            lua.callBack("success");
        }
    }
    /**
     * 执行登录相关操作
     * @param lua
     * @param loginModel
     * @param isForce
     */
    @Override
    public void doSdkLogin(CallFunctionInterface lua,float loginModel, float isForce){
        // Saved before login starts so the asynchronous listener can answer it. A later login call
        // replaces it.
        _luaLogInFuncObj = lua;

        KZSdkPlatform.getInstance().login(mainActivity, new KZLoginListener() {
            @Override
            public void onSuccess(String msg) {
            Log.d("ContentValues", "登录成功;msg===" + msg);
            _luaLogInFuncObj.callBack(msg);
            }

            @Override
            public void onFailed(int msg) {
                // A login failure is only logged, so the game receives no answer for it.
                Log.d("ContentValues", "登录失败;msg===" + msg);

            }
        });

    }
    /**
     * 新手任务完毕后调用
     */
    @Override
    public void setNewUserGuideFinished(){
        afplatform.afNewTask();
    }
    /**
     * 给第三方sdk设置角色、用户、服务器等相关信息使用
     * @param gameServerID
     * @param gameLevel
     * @param gameRoleID
     * @param gameRoleName
     * @param gameAccountID
     * @param gameVipLv
     * @param roleMoney
     * @param allianceName
     * @param roleCreateTime
     * @param actionName
     */
    @Override
    public void setUserInfo(String gameServerID, String gameLevel, String gameRoleID, String gameRoleName,String gameAccountID, String gameVipLv, String roleMoney, String allianceName, String roleCreateTime, String actionName){

        // Only the "createRole" action reports role creation, sending the start and end events
        // back to back. Every action, that one included, is still passed to the payment layer
        // below.
        if ("createRole".equals(actionName)) {
            afplatform.afStartCreateRole();
            afplatform.afEndCreateRole();
        }

        // The argument order differs from this method's own. The action name leads, followed by
        // role id, role name, level and server id.
        GooglePlayPlatform.getInstance().setInfo(actionName, gameRoleID, gameRoleName, gameLevel, gameServerID, gameServerID, roleMoney,
                gameVipLv, allianceName,roleCreateTime);
    }
    /**
     * 显示用户中心界面
     */
    @Override
    public void showUserCenter(CallFunctionInterface lua)
    {
        KZSdkPlatform.getInstance().userCenter(mainActivity);
    }
    /**
     * 显示或隐藏悬浮条
     */
    @Override
    public void showFloatingBar(int isShow){
        // Any non-zero value, 1 or -1 alike, shows the bar. Only 0 hides it.
        if(isShow!=0){
            KZSdkPlatform.getInstance().showFloatingBar();
        }else {
            KZSdkPlatform.getInstance().hideFloatingBar();
        }
    }

    /**
     * Overloads the base OnPayComplete(int) rather than overriding it. It passes the payment
     * layer's message straight to the callback stored by the last buy call.
     */
    public void OnPayComplete(String result){
        if(buyLuaCallBackFuncObj!=null){
            buyLuaCallBackFuncObj.callBack(result);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both SDKs, user center first, with no filtering by request code
        // here.
        KZSdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        GooglePlayPlatform.getInstance().onActivityResult(
                requestCode, resultCode, data);
    }
    @Override
    public String getSDKName() {
        return "kongzhongwang";
    }

    @Override
    public void sdkDestroy() {}

    @Override
    public void handleIntent(Intent intent)  {}

    @Override
    public void buy(final GoodItemInfo info, CallFunctionInterface lua) {
        // Replaced on each purchase. If two purchases are in flight, both results go to the second
        // caller's callback.
        buyLuaCallBackFuncObj = lua;
        // The start event is sent only once the tracker exists.
        if(afplatform!=null){
            afplatform.afStartPay();
        }
        // Captured as finals so the success handler reports the same price, id and name that were
        // paid for.
        final String price = info.getMoneyAmount();
        final String productId = info.getProductId();
        final String prodName = info.getProductName();
        // The amount is sent in hundredths: "4.99" becomes "499". A non-numeric amount throws
        // NumberFormatException before payment starts.
        GooglePlayPlatform.getInstance().payPurchase(info.getProductId(), info.getProductName(), info.getProductDes(),
                "1", new java.math.BigDecimal(info.getMoneyAmount()).movePointRight(2).toPlainString(), info.getGamePid(), info.getSign(),
                "userData", new PayCallBack() {

                    @Override
                    public void onSuccess(String msg) {
                        Log.d("ContentValues", "===pay onSuccess///" + msg);
                        // The raw amount string, e.g. "4.99", goes to the tracker in USD, not the
                        // hundredths value "499" sent to payment.
                        afplatform.afPay(price, productId, prodName, "USD");//第三个参数是产品名称
                        afplatform.afEndPay();
                        SDKDelegate.this.OnPayComplete(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d("ContentValues", "===pay onFail///" + msg);
                        // A failure hands the payment layer's message to the same callback. The
                        // tracker gets no end event.
                        SDKDelegate.this.OnPayComplete(msg);
                    }
                });
    }

    @Override
    public void doSdkSwitchAccount(final CallFunctionInterface lua)
    {
        sdkSwitchAccountLuaCallback = lua;
        // Switching accounts opens the same user center screen as showUserCenter.
        KZSdkPlatform.getInstance().userCenter(mainActivity);
    }

    @Override
    public void onStart() {
        // Each lifecycle hook forwards to the user-center SDK first, then to the payment layer.
        KZSdkPlatform.getInstance().onStart();
        GooglePlayPlatform.getInstance().onStart();
    }

    @Override
    public void onPause() {
        KZSdkPlatform.getInstance().onPause();
        GooglePlayPlatform.getInstance().onPause();
    }

    @Override
    public void onResume() {
        KZSdkPlatform.getInstance().onResume();
        GooglePlayPlatform.getInstance().onResume();
    }

    @Override
    public void onStop() {
        KZSdkPlatform.getInstance().onStop();
        GooglePlayPlatform.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        KZSdkPlatform.getInstance().onDestroy();
        GooglePlayPlatform.getInstance().onDestroy();
    }

    @Override
    public void onRestart() {
        KZSdkPlatform.getInstance().onRestart();
        GooglePlayPlatform.getInstance().onRestart();
    }

    @Override
    public void shareToFacebook(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua) {
        // Title, description, link and image go to the user-center SDK. The lua callback is not
        // passed on, so no result comes back.
        KZSdkPlatform.getInstance().share(mainActivity,title,desc,shareToUrl,imgUrl);
    }

    @Override
    public void inviteToFacebook(String appUrl, String imgUrl, CallFunctionInterface lua) {
        // Like sharing, the invite does not use the lua callback.
        KZSdkPlatform.getInstance().invite(mainActivity,appUrl,imgUrl);
    }

    @Override
    public void shareToWechat(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua) {

    }

    @Override
    public void inviteToWechat(String appUrl, String imgUrl, CallFunctionInterface lua) {

    }
}
