/*
 * Provides SDK delegates with a base of do-nothing defaults, so a concrete delegate overrides only
 * what its platform supports. It keeps the activity and init flag that initDelegate sets, a logout
 * callback, and string pay status codes "0" to "13" that getPayCodeDes turns back into names. Two
 * methods carry real logic. checkLoginJson tests a login reply for any filled identity field, and
 * getPayCodeDes maps a status code string to its name.
 */
package com.peltetro.sdkInterface;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

// SDK代理抽象类
public class SDKDelegateAbstract implements SDKDelegateInterface {
    /**
     * The codes are strings holding the numbers 0 to 13. getPayCodeDes maps each back to the name
     * of its field, e.g. "7" to "PAY_PROCESS".
     */
    public String PAY_SUCCESS = "0";
    public String PAY_FAILED = "1";
    public String PAY_CANCELED = "2";
    public String PAY_DEALING = "3";
    public String PAY_TOKEN_TIMEOUT = "4";
    public String PAY_LOGIN_TIMEOUT = "5";
    public String PAY_INFO_NOT_ENOUGH = "6";
    public String PAY_PROCESS = "7";
    public String PAY_ALREADY_BUY = "8";
    public String PAY_ARGU_ERROR = "9";
    public String PAY_EXCEPTION = "10";
    public String PAY_UPGRADE = "11";
    public String PAY_CHECK_FAIL = "12";
    public String PAY_CHECK_TIME_OUT = "13";
    /**
     * Read through isDelegateInited(). Only initDelegate sets it here, so a subclass that
     * overrides initDelegate without calling super must set it itself.
     */
    protected boolean isDelegateInited = false;
    protected Activity mainActivity;
    /**
     * Set by setLogoutCallBackFunc below. setLogoutCallBack leaves it untouched.
     */
    public CallFunctionInterface mLogoutCallBackFuncObj;

    @Override
    public boolean isDelegateInited() {
        return isDelegateInited;
    }

    @Override
    public void initDelegate(Activity activity) {
        mainActivity = activity;
        isDelegateInited = true;
    }

    @Override
    public void initSDK() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void sdkDestroy() {

    }

    @Override
    public void doSdkSwitchAccount(CallFunctionInterface lua) {

    }

    @Override
    public void initUserInfo(String userInfo) {

    }

    @Override
    public void buy(GoodItemInfo info, CallFunctionInterface lua) {

    }

    @Override
    public void showUserCenter(CallFunctionInterface lua) {

    }

    @Override
    public void showFloatingBar(int isShow) {

    }

    @Override
    public void initPaymentSdk(CallFunctionInterface lua) {

    }

    @Override
    public void getGooglePlayProductsInfo(CallFunctionInterface lua) {

    }

    @Override
    public void queryInventoryAsync(CallFunctionInterface lua) {

    }

    @Override
    public void bindLoginCallback(CallFunctionInterface lua) {

    }

    @Override
    public void setLogoutCallBack(CallFunctionInterface lua) {

    }

    @Override
    public void setUserInfo(String gameServerID, String gameLevel, String gameRoleID, String gameRoleName, String gameAccountID, String gameVipLv, String roleMoney, String allianceName, String roleCreateTime, String actionName) {

    }

    @Override
    public void setNewUserGuideFinished() {

    }

    @Override
    public void onLoginSuccess(String uid, boolean isGuest, boolean isAllowthridpay, String sign, String timestamp) {

    }

    @Override
    public void onLoginError(int code, String msg) {

    }

    @Override
    public void OnPayComplete(int result) {

    }

    @Override
    public void gameExit(CallFunctionInterface lua) {

    }

    @Override
    public String getSDKName() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public void setRoleData(RoleInfo info) {

    }

    @Override
    public SdkUserInfo getUserInfo() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public void getUserInfo(LuaFunctionWrap lua) {

    }

    @Override
    public boolean isPlatformInstalled(int platform) {
        // Defaults to true, so a delegate that does not override it reports every platform as
        // installed.
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void setLogoutCallBackFunc(CallFunctionInterface lua) {
        mLogoutCallBackFuncObj = lua;
    }

    @Override
    public boolean isAnySDK() {
        // Both platform checks return false unless a subclass overrides them.
        return false;
    }

    @Override
    public boolean isTencentYYB() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void realgameExit(final CallFunctionInterface lua) {
        if (lua != null) {
            // Answers with an empty string. SDKDelegate overrides this to answer "success"
            // instead.
            lua.callBack("");
        }
    }

    @Override
    public Boolean checkLoginJson(JSONObject json) {

        // Overwritten from checkLoginJson's count at the end, so the per-field values only decide
        // whether checkCount grows.
        Boolean recVal = false;
        int checkCount = 0;

        JSONObject obj_property = null;
        // If json is null or has no object under "data", obj_property stays null. Each getString
        // below then throws, the catches swallow the exception, and the method returns false.
        try {
            obj_property = (JSONObject) json.get("data");
        } catch (Exception e) {

        }

        try {
            String uid = obj_property.getString("accessToken");
            // A field counts only if it is present and non-empty. For example,
            // {"data":{"uid":"42","sessionId":""}} scores 1 and passes.
            recVal = !"".equals(uid) & (uid != null);
            if (recVal) {
                checkCount++;
            }
        } catch (Exception e) {

        }
        try {
            String uid = obj_property.getString("sessionId");
            recVal = !"".equals(uid) & (uid != null);
            if (recVal) {
                checkCount++;
            }
        } catch (Exception e) {

        }
        try {
            String uid = obj_property.getString("uid");
            recVal = !"".equals(uid) & (uid != null);
            if (recVal) {
                checkCount++;
            }
        } catch (Exception e) {

        }

        // One filled field out of the three is enough. None gives false.
        if (checkCount != 0) {
            recVal = true;
        } else {
            recVal = false;
        }

        return recVal;
    }

    @Override
    public void doSdkLogin(CallFunctionInterface lua, float loginModel, float isForce) {

    }

    @Override
    public String getPayCodeDes(String code) {
        int icode = -1;
        try {
            // A non-number, a null code, or one with spaces such as " 3" fails to parse and leaves
            // icode at -1.
            icode = Integer.valueOf(code);
        } catch (Exception e) {
        } 
        // The default covers anything outside 0 to 13. "99" gives "unkowncode99", and a null code
        // gives "unkowncodenull".
        String des = "unkowncode" + code;
        switch (icode) {
            case 0:
                des = "PAY_SUCCESS";
                break;
            case 1:
                des = "PAY_FAILED";
                break;
            case 2:
                des = "PAY_CANCELED";
                break;
            case 3:
                des = "PAY_DEALING";
                break;
            case 4:
                des = "PAY_TOKEN_TIMEOUT";
                break;
            case 5:
                des = "PAY_LOGIN_TIMEOUT";
                break;
            case 6:
                des = "PAY_INFO_NOT_ENOUGH";
                break;
            case 7:
                des = "PAY_PROCESS";
                break;
            case 8:
                des = "PAY_ALREADY_BUY";
                break;
            case 9:
                des = "PAY_ARGU_ERROR";
                break;
            case 10:
                des = "PAY_EXCEPTION";
                break;
            case 11:
                des = "PAY_UPGRADE";
                break;
            case 12:
                des = "PAY_CHECK_FAIL";
                break;
            case 13:
                des = "PAY_CHECK_TIME_OUT";
                break;
        }
        return des;
    }

    @Override
    public void shareToFacebook(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua) {

    }

    @Override
    public void inviteToFacebook(String appUrl, String imgUrl, CallFunctionInterface lua) {

    }

    @Override
    public void shareToWechat(String title, String desc, String shareToUrl, String imgUrl, CallFunctionInterface lua) {

    }

    @Override
    public void inviteToWechat(String appUrl, String imgUrl, CallFunctionInterface lua) {

    }

}
