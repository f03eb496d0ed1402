/*
 * Declares the operations a platform SDK delegate offers. These cover setup and init state, login,
 * logout, account switching and binding, purchases and pay status naming, role data reporting,
 * sharing and invites, and activity lifecycle forwarding. Callbacks arrive as
 * CallFunctionInterface objects that implementations keep and answer later, often from SDK
 * listeners.
 */
package com.peltetro.sdkInterface;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

//SDK代理接口
// 各种sdk平台具体代理类都继承该接口
public interface SDKDelegateInterface {

    /**
     * SDKDelegateAbstract stores the activity here and sets the flag read by isDelegateInited.
     * SDKDelegate also registers its SDK listeners here.
     */
    void initDelegate(Activity mainActivity);

    boolean isDelegateInited();

    void initSDK();

    void onCreate();

    void sdkDestroy();

    void doSdkSwitchAccount(CallFunctionInterface lua);

    void initUserInfo(String userType);

    void buy(GoodItemInfo info, CallFunctionInterface lua);

    void showUserCenter(CallFunctionInterface lua);

    void showFloatingBar(int isShow);

    void initPaymentSdk(CallFunctionInterface lua);

    void getGooglePlayProductsInfo(CallFunctionInterface lua);

    void queryInventoryAsync(CallFunctionInterface lua);

    void bindLoginCallback(CallFunctionInterface lua);

    void setLogoutCallBack(CallFunctionInterface lua);

    void setUserInfo(String gameServerID, String gameLevel, String gameRoleID, String gameRoleName,
                     String gameAccountID, String gameVipLv, String roleMoney, String allianceName, String roleCreateTime, String actionName);

    void setNewUserGuideFinished();

    void onLoginSuccess(String s, boolean isguest, boolean isonlythridpay, String timeStamp, String sign);

    void onLoginError(int i, String s);

    /**
     * Takes an int result. SDKDelegate reports purchases through its own String overload instead.
     */
    void OnPayComplete(int result);

    void gameExit(CallFunctionInterface lua);

    String getSDKName();

    void setRoleData(RoleInfo info);

    SdkUserInfo getUserInfo();

    /**
     * An overload of getUserInfo() that takes a LuaFunctionWrap and returns nothing.
     */
    void getUserInfo(LuaFunctionWrap lua);

    boolean isPlatformInstalled(int platform);

    boolean isAnySDK();

    boolean isTencentYYB();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onStart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void handleIntent(Intent intent);

    void setLogoutCallBackFunc(CallFunctionInterface lua);

    void onNewIntent(Intent intent);

    void realgameExit(CallFunctionInterface lua);

    /**
     * Returns a boxed Boolean. The base version yields true when the reply's "data" object has any
     * one of three identity fields filled.
     */
    Boolean checkLoginJson(JSONObject json);

    void doSdkLogin(CallFunctionInterface lua, float loginModel, float isForce);

    /**
     * Maps a numeric status string to a name, with an "unkowncode" prefix for unknown codes.
     */
    String getPayCodeDes(String code);

    void shareToFacebook(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua);

    void inviteToFacebook(String appUrl, String imgUrl, CallFunctionInterface lua);

    void shareToWechat(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua);

    void inviteToWechat(String appUrl, String imgUrl, CallFunctionInterface lua);
}
