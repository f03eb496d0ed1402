/*
 * Singleton facade the game calls to drive the user-center SDK. init records the activity, reads
 * the GameID and ChannelID meta-data, sets the screen orientation and creates the floating bar.
 * login then reads the saved cookie and user types from shared preferences and the account
 * database, fills the shared UserInforApplication state, and starts WrapperActivity with a
 * function code that picks which dialog appears. Most later calls check UserInforApplication's
 * login flag, and the Facebook features also check the stored third-party type. init must come
 * before login, and the host activity's lifecycle callbacks must be forwarded here.
 */
package com.vellavik.usercentersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.listener.KZBindingListener;
import com.vellavik.usercentersdk.listener.KZInitListener;
import com.vellavik.usercentersdk.listener.KZLoginListener;
import com.vellavik.usercentersdk.listener.KZLogoutListener;
import com.vellavik.usercentersdk.listener.KZPayListener;
import com.vellavik.usercentersdk.listener.KZRegisterListener;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.platform.UserBean;
import com.vellavik.usercentersdk.platform.floatingbar.KZFloatingBar;
import com.vellavik.usercentersdk.platform.floatingbar.function.VistorPromptDialog;
import com.vellavik.usercentersdk.thirdparty.FacebookLogin;
import com.vellavik.usercentersdk.thirdparty.GoogleLogin;
import com.vellavik.usercentersdk.util.BaseHelper;
import com.vellavik.usercentersdk.util.FunctionConfig;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.vellavik.usercentersdk.widget.WrapperActivity;
import com.linekong.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: KZSdkPlatform
 * @Description: sdk接口类
 */
public class KZSdkPlatform {
	private static final String SDK_VERSION = "1.0.0";
	
	/**
	 * init passes INIT_FAIL to onFailed when GameID is empty; on success it sends the string "1"
	 * rather than INIT_SUCCESS.
	 */
	protected static final int INIT_FAIL = -1;
	protected static final int INIT_SUCCESS = 1;
	private static final int GET_ACCOUNT_SUCCESS = 1;
	// 初始化工作 sdk
	private static KZSdkPlatform _instance = new KZSdkPlatform();

	/**
	 * Filled by setUserList from the account database; login reads its first entry to prefill the
	 * name and password.
	 */
	private List<UserBean> mHistoryList;
	private DBManager mDbManager;

	/**
	 * Application context taken in init; it stays null until init runs, and login's network check
	 * reads it.
	 */
	private Context mContext;
	public Activity mActivity;
	private String TAG = "tordevan";
	/**
	 * Cached token that getToken refreshes from the login callback data.
	 */
	String mToken = "";// 用户登录标识
	/**
	 * Numeric user type parsed by userCenter and showDialog to pick the dialog function code.
	 */
	int mType;// 用户类型;
	/**
	 * Values setScreenOrientation accepts; init derives one from the activity's orientation modulo
	 * 2.
	 */
	private static final int SCREEN_LANDSCAPE = 0;
	private static final int SCREEN_PORTRAIT = 1;
	private KZFloatingBar mFloatingBar = null;
	
	/**
	 * Private so that _instance is the only object, reached through getInstance().
	 */
	private KZSdkPlatform() {
	}

	public static KZSdkPlatform getInstance() {
		return _instance;
	}
	
	/**
	 * @return 得到上下文对象
	 */
	public Context getContext() {
		return mContext;
	}
	
	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * @return 得到sdk版本号
	 */
	public String getVersion() {
		return SDK_VERSION;
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 * @param callback
	 */
	public void init(Activity activity, KZInitListener callback) {
		// mActivity must be set first, because setScreenOrientation below passes it to
		// getDeviceScreen.
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		ResourceManager.init(activity);
		// 解析xml文件
		KZAppInfor.getInstance().setmGameID(
				PublicToolUtil.getMeteDataByKey(mActivity, "GameID"));
		KZAppInfor.getInstance().setmChannelID(
				PublicToolUtil.getMeteDataByKey(mActivity, "ChannelID"));
		//获取当前的屏幕方向
		int screenOrientation = PublicToolUtil.getScreenOritation(mActivity) % 2;
		setScreenOrientation(screenOrientation);
		
		 //创建floatingbar
		createFloatingBar(activity, 0);
		if (null != callback) {
			if (!KZAppInfor.getInstance().getmGameID()
					.equals(""))
				callback.onSuccess("1");
			else
				callback.onFailed(INIT_FAIL);
		}
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param callback
	 */
	public void login(Context context, KZLoginListener callback) {
		getInstance().setLoginListener(callback);
		// Must run before the database check below, because that check reads mHistoryList.get(0).
		setUserList();
		Log.d(TAG, "===login begin");
		String mCookie = "";
		String userType = "";
		String thirdPartyType = "";
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("kz_sdk_configuration",
						Context.MODE_PRIVATE);
		if (!sharedPreferences.getString("cookie", "").equals("")) {
			mCookie = sharedPreferences.getString("cookie", "");
		}
		Log.d(TAG, "mCookie===" + (TextUtils.isEmpty(mCookie) ? "" : "***"));
		if (!sharedPreferences.getString("userType", "").equals("")) {
			userType = sharedPreferences.getString("userType", "");
		}
		Log.d(TAG, "userType===" + userType);
		if (!sharedPreferences.getString("thirdPartyType", "").equals("")) {
			thirdPartyType = sharedPreferences.getString("thirdPartyType", "");
		}
		Log.d(TAG, "thirdPartyType===" + thirdPartyType);
		UserInforApplication.getInstance().setmCookie(mCookie);
		UserInforApplication.getInstance().setmUserType(userType);
		UserInforApplication.getInstance().setmThirdPartyType(thirdPartyType);
		// Boolean.valueOf yields true only for the text "true" in any case; null or any other
		// stored value counts as not logged out.
		boolean isLogout = Boolean.valueOf(BaseHelper.getPreference(
				getActivity(), "com.vellavik.logout"));
		mDbManager = new DBManager(context);
		if (mDbManager.queryAll().size() > 0) {
			String name = mHistoryList.get(0).getUsername();
			String password = "";
			// An empty stored password stays empty; otherwise it is Base64-decoded into an object
			// and its toString is used.
			if (!mHistoryList.get(0).getPassword().equals(""))
				password = Base64.decodeToObject(
						mHistoryList.get(0).getPassword()).toString();
			UserInforApplication.getInstance().setmPassportName(name);
			UserInforApplication.getInstance().setPassword(password);

		}
		mDbManager.closeDB();
		VistorPromptDialog.LoginImmediately = false;
		// The dialog is chosen in this order. No cookie, or the logout flag set, opens visitor
		// login. User type "2" opens auto login, unless the user is logged out and offline, which
		// instead reports -1 to the listener. Type "3" opens visitor login. Any other non-empty
		// type falls to thirdPartyType. For example, cookie present, type "4" and "facebook" gives
		// FACEBOOK_LOGIN. An empty type with a cookie opens nothing and calls no listener.
		if (TextUtils.isEmpty(mCookie)) {
			VisitorLoginDialog(context);
		} else if (isLogout) {
			VisitorLoginDialog(context);
		} else if (!TextUtils.isEmpty(userType)) {
			if (userType.equals("2")) {
				if (!UserInforApplication.getInstance().isLogin()
						&& !PublicToolUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext,
							ResourceManager.getStringValue(context, "kz_sdk_network_hint"),
							Toast.LENGTH_SHORT).show();
					UserInforApplication.getInstance().getmLoginListener()
							.onFailed(-1);
				} else
					loginingDialog(context);
			} else if (userType.equals("3")) {
				VisitorLoginDialog(context);
			} else if (thirdPartyType.equals("facebook")) {
				thirdpartyLoginDialog(context, 1);
			} else if (thirdPartyType.equals("google")) {
				thirdpartyLoginDialog(context, 2);
			}
		}
	}
	
	/**
	 * Returns the last cached value when not logged in or when the callback data is empty, so a
	 * token set earlier outlives later logouts.
	 */
	public String getToken() {
		if (UserInforApplication.getInstance().isLogin()) {
			if (!UserInforApplication.getInstance().getmCallBackData()
					.equals("")) {
				mToken = UserInforApplication.getInstance().getmCallBackData();
			}
		}
		return mToken;
	}
	
	/**
	 * The channel read from meta-data in init; it is unset before init.
	 */
	public String getChannelCode() {
		Log.d(TAG, "===getChannelCode///ChannelID()="+KZAppInfor.getInstance().getmChannelID());
		return KZAppInfor.getInstance().getmChannelID();
	}

	/**
	 * Publishes the history list to UserInforApplication so the dialogs see the same accounts that
	 * login reads here.
	 */
	private void setUserList() {
		mHistoryList = new ArrayList<UserBean>();
		DBManager manager = new DBManager(getActivity());
		mHistoryList = manager.queryUserBean();
		manager.closeDB();
		UserInforApplication.getInstance().setUserList(mHistoryList);

	}

	/**
	 * 注销
	 * 
	 * @param ctx
	 * @param callback
	 */
	public void logout(Context ctx, KZLogoutListener callback) {
		// The login screen is started before the login flag is cleared and the bar is hidden; the
		// callback always gets "1".
		AccountLoginingDialog.mShowDialog = false;
		loginDialog(ctx);
		hideFloatingBar();
		UserInforApplication.getInstance().setLogin(false);
		if (callback != null)
			callback.onSuccess("1");
	}

	/**
	 * 用户中心
	 * 
	 * @param ctx
	 */
	public void userCenter(Context ctx) {
		Log.d(TAG, "===userCenter");
		// Does nothing when not logged in.
		if (UserInforApplication.getInstance().isLogin()) {
			String type = UserInforApplication.getInstance()
					.getmUserType();	
			Log.d(TAG, "===showDialog///type=" + type);			
			Intent intent = new Intent(ctx, WrapperActivity.class);
			Bundle b = new Bundle();	
			// An empty type becomes 0, which matches no case, so WrapperActivity gets no function
			// code; a non-numeric type throws NumberFormatException. For example, "3" selects the
			// visitor dialog.
			if (!type.equals(""))
				mType = Integer.parseInt(type);
			else
				mType = 0;
			switch (mType) {
			case 2:
				b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_ACCOUNTINFODIALOG);
				break;
			case 3:
				b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_VISITORDIALOG);
				break;
			case 4:
				b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_THIRDPARTYDIALOG);
				break;
			}
			intent.putExtras(b);
			ctx.startActivity(intent);
		}
	}
	

	/**
	 * 支付
	 * 
	 * @param context 上下文
	 * @param productId 商品标识
	 * @param productName 商品名称
	 * @param productDesc 商品描述
	 * @param count 商品数量
	 * @param price 商品价格
	 * @param uid
	 * @param cburl 充值成功回调接口
	 * @param userdata 自定义数据
	 * @param callback 充值成功或失败回调接口
	 */
	public void pay(Context context, String productId, String productName,
			String productDesc, String count, String price, String uid,
			String cburl, String userdata, KZPayListener callback) {
	}

	/**
	 * 分享Facebook
	 * @param activity 
	 * @param title 标题
	 * @param desc 描述
	 * @param contenturl 跳转链接
	 * @param imageurl 图片地址
	 */
	public void share(Activity activity,String title, String desc, String contenturl,
			String imageurl) {
		// Needs only a login, whereas invite and the ad and logging calls below also require the
		// "facebook" third-party type.
		if (UserInforApplication.getInstance().isLogin()) {
			FacebookLogin.getInstance().share(activity, title, desc, contenturl, imageurl);
		}
	}
	
	/**
	 * Facebook邀请好友
	 * @param activity
	 * @param appLinkUrl 跳转链接
	 * @param previewImageUrl 视觉图地址
	 */
	public void invite(Activity activity,String appLinkUrl, String previewImageUrl){
		if (UserInforApplication.getInstance().isLogin() 
				&& UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
			FacebookLogin.getInstance()
			.invite(activity, appLinkUrl, previewImageUrl);
		} 
	}
	
	/**
	 * App内购买统计
	 * @param purchaseAmount 购买金额
	 * @param currency 货币类型 如 USD
	 */
	public void logPurchase(double purchaseAmount,String currency){
		if (UserInforApplication.getInstance().isLogin()
				&& UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
			FacebookLogin.getInstance().logPurchase(purchaseAmount,currency);
		}
	}
	
	/**
	 * App内事件统计
	 * @param eventName 事件名
	 */
	public void logEvent(String eventName){
		if (UserInforApplication.getInstance().isLogin() 
				&&  UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
			FacebookLogin.getInstance().logEvent(eventName);
		}
	}
	
	/**
	 * 加载游戏大厅广告接口
	 * @param placementId 
	 */
	public void loadBannerAd(String placementId){
		if (UserInforApplication.getInstance().isLogin() 
				&& UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
			FacebookLogin.getInstance().loadBannerAd(placementId);
		}
	}
	
	/**
	 * 加载游戏插屏广告
	 * @param placementId 
	 */
	public void loadInterstitialAd(String placementId){
		if (UserInforApplication.getInstance().isLogin()
				&& UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
					FacebookLogin.getInstance()
							.loadInterstitialAd(placementId);
				}
	}
	
	/**
	 * 加载游戏本地定制广告接口
	 * @param placementId 
	 */
	public void loadNativeAd(String placementId){
		if (UserInforApplication.getInstance().isLogin() 
				&& UserInforApplication.getInstance().getmThirdPartyType().equals("facebook")) {
			FacebookLogin.getInstance().loadNativeAd(placementId);
		}
			
	}

	/**
	 * 加载游戏本地定制广告接口使用视频
	 * @param placementId 
	 */
	public void loadInstreamVideoAd(String placementId){
			// Unlike the other ad calls, this and hideAd check neither login nor third-party type.
			FacebookLogin.getInstance()
			.loadInstreamVideoAd(placementId);
	}
	
	/**
	 * 隐藏所有广告。主要用于 Banner 广告
	 */
	public void hideAd(){
			FacebookLogin.getInstance()
			.hideAd();
		
	}
	
	/**
	 * Positions 0 to 3 map to the four corners; any other value falls back to LEFT_BOTTOM. A null
	 * context keeps the previous bar.
	 */
	public void createFloatingBar(Context context,int position) {
		KZFloatingBar.POSITION fPosition;
		switch (position) {
		case 0:
			fPosition = KZFloatingBar.POSITION.LEFT_TOP;
			break;
		case 1:
			fPosition = KZFloatingBar.POSITION.LEFT_BOTTOM;
			break;
		case 2:
			fPosition = KZFloatingBar.POSITION.RIGHT_TOP;
			break;
		case 3:
			fPosition = KZFloatingBar.POSITION.RIGHT_BOTTOM;
			break;
		default:
			fPosition = KZFloatingBar.POSITION.LEFT_BOTTOM;
			break;
		}
		if(context != null)
			mFloatingBar = KZFloatingBar.create(context, fPosition);
	}
	
	public boolean floatingBarIsShowing() {
		if(mFloatingBar != null)
			return mFloatingBar.isShowing();
		else 
			return false;
	}

	/** Shows the bar unless the player closed it (CloseFloatingBarDialog) since the last login. */
	public void showFloatingBar() {
		if (mFloatingBar != null && UserInforApplication.getInstance().isShowFloatBar())
			mFloatingBar.show();
	}

	public void hideFloatingBar() {
		if (mFloatingBar != null)
			mFloatingBar.hide();
	}

	/**
	 * After this, showFloatingBar does nothing until createFloatingBar runs again.
	 */
	public void destroyFloatingBar() {
		if(mFloatingBar != null)
			mFloatingBar.hide();		
		mFloatingBar = null;
	}
	
	/**
	 * 设置屏幕方向
	 * @param orientation 0 : land, 1: port
	 */
	public void setScreenOrientation(int orientation) {
		// Any value other than 0 or 1 is ignored; both branches re-measure the screen through
		// mActivity.
		if (orientation == SCREEN_LANDSCAPE) {
			UserInforApplication.getInstance().setmScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			PublicToolUtil.getDeviceScreen(mActivity);
		} else if (orientation == SCREEN_PORTRAIT) {
			UserInforApplication.getInstance().setmScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			PublicToolUtil.getDeviceScreen(mActivity);
		}
	
	}

	/**
	 * Public so that logout can reopen the login screen.
	 */
	public void loginDialog(Context ctx) {
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle b = new Bundle();
		b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_LOGIN);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	private void loginingDialog(Context ctx) {
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle b = new Bundle();
		b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_AUTO_LOGIN);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	/**
	 * Like the other dialog launchers, this differs only in the function code it puts in the
	 * extras.
	 */
	private void VisitorLoginDialog(Context ctx) {
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle b = new Bundle();
		b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_VISITOR_LOGIN);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	// 第三方登陆
	private void thirdpartyLoginDialog(Context ctx, int type) {
		Intent intent = new Intent(ctx, WrapperActivity.class);
		Bundle b = new Bundle();
		switch (type) {
		case 1:
			b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_FACEBOOK_LOGIN);
			break;
		case 2:
			b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_LOGIN);
			break;
		}
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	/**
	 * Uses the same type mapping as userCenter, but without the login check.
	 */
	public void showDialog(Context context, String type) {
		Log.d(TAG, "===showDialog///type=" + type);
		Intent intent = new Intent(context, WrapperActivity.class);
		Bundle b = new Bundle();
		if (!type.equals(""))
			mType = Integer.parseInt(type);
		else
			mType = 0;
		switch (mType) {
		case 2:
			b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_ACCOUNTINFODIALOG);
			break;
		case 3:
			b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_VISITORDIALOG);
			break;
		case 4:
			b.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_THIRDPARTYDIALOG);
			break;
		}
		intent.putExtras(b);
		context.startActivity(intent);
	}

	// 登陆回调
	public void setLoginListener(KZLoginListener listener) {
		UserInforApplication.getInstance().setmLoginListener(listener);
	}

	// 注销回调
	public void setLogoutListener(KZLogoutListener listener) {
		UserInforApplication.getInstance().setmLogoutListener(listener);
	}

	// 绑定回调
	public void setBindingListener(KZBindingListener listener) {
		UserInforApplication.getInstance().setmBindingListener(listener);
	}

	// 注册回调
	public void setRegisterListener(KZRegisterListener listener) {
		UserInforApplication.getInstance().setmRegisterListener(listener);
	}

	public void onStart() {
	}
	
	public void onResume() {
		Log.d(TAG, "KZSdkPlatform///onResume");
		// The bar comes back only for a logged-in user, and showFloatingBar also honors the
		// isShowFloatBar setting.
		if(UserInforApplication.getInstance().isLogin()) {
			if(!getInstance().floatingBarIsShowing()) {
				Log.d(TAG, "onresume:执行显示");
				getInstance().showFloatingBar();
			}
		}
		if (FacebookLogin.getInstance() != null) {
			FacebookLogin.getInstance().onResume();
		}
	}

	// 暂停
	public void onPause() {
		Log.d(TAG, "KZSdkPlatform///onPause");
		// Hidden while paused so the bar does not stay over other screens.
		if(getInstance().floatingBarIsShowing()) {
			Log.d(TAG, "onpause:执行隐藏");
			getInstance().hideFloatingBar();
		}
		if (FacebookLogin.getInstance() != null) {
			FacebookLogin.getInstance().onPause();
		}
	}

	public void onStop() {
		Log.d(TAG, "KZSdkPlatform///onStop");
	}

	public void onRestart() {
		Log.d(TAG, "KZSdkPlatform///onRestart");
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "KZSdkPlatform///onNewIntent");

	}

	/**
	 * Drops the bar; the next init creates a new one.
	 */
	public void onDestroy() {
		Log.d(TAG, "KZSdkPlatform///onDestroy");
		getInstance().destroyFloatingBar();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "KZSdkPlatform///onActivityResult");
		// Every result is forwarded to both the Facebook and the Google handler.
		if(FacebookLogin.getInstance() != null)
			FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		if (GoogleLogin.getInstance() != null) {
			GoogleLogin.getInstance().onActivityResult(requestCode, resultCode,
					data);
		}
	}
}
