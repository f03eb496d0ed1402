/*
 * Bridges a Unity game to KZSdkPlatform. Unity calls the public methods on this activity (login,
 * logout, isLogin, getToken, floating bar). Results go back through UnityPlayer.UnitySendMessage
 * to the game object whose name is looked up for KZGAME_UNITY3D_OBJECT_NAME. Every message goes to
 * method onLoginFinish, with "1" for login success, "0" for login failure and "2" for logout.
 * onCreate must run before any of these calls, because it stores that object name and registers
 * init and the logout listener. mIsLogined caches login state for isLogin, and each lifecycle
 * callback is forwarded to the SDK singleton after the superclass runs.
 */
package com.vellavik.usercentersdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vellavik.usercentersdk.listener.KZInitListener;
import com.vellavik.usercentersdk.listener.KZLoginListener;
import com.vellavik.usercentersdk.listener.KZLogoutListener;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.util.ConstantStatement;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class KZUnityActivity extends UnityPlayerActivity {

	public String TAG = "tordevan///" + "KZUnityActivity";

	/**
	 * Unity game object name that receives every onLoginFinish message; it stays null until
	 * onCreate sets it through setSDKListening.
	 */
	private String SDKListening;

	/**
	 * Login flag that isLogin reports; only this activity's callbacks and logout() change it, and
	 * it is never read back from the SDK.
	 */
	boolean mIsLogined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConstantStatement.UnityCallBack = true;
		mIsLogined = false;

		Log.d(TAG, "KZGAME_UNITY3D_OBJECT_NAME==="
				+ PublicToolUtil.getMeteDataByKey(KZUnityActivity.this,
						"KZGAME_UNITY3D_OBJECT_NAME"));

		// The object name must be stored before init and setUserListener, because their callbacks
		// send messages addressed to SDKListening.
		setSDKListening(PublicToolUtil.getMeteDataByKey(KZUnityActivity.this,
				"KZGAME_UNITY3D_OBJECT_NAME"));

		init();
		// This listener stays registered for the activity's life and sends "2" to Unity on any
		// logout success it reports.
		setUserListener();

	}

	public void setSDKListening(String name) {
		Log.v(TAG, "===setSDKListening" + name);
		this.SDKListening = name;
		// Also published in a static field so code outside this activity can reach the same object
		// name.
		ConstantStatement.SDKListening = SDKListening; // 赋值SDKListening
	}

	/**
	 * Init results are only logged, and Unity is sent no message for either outcome.
	 */
	public void init() {
		KZSdkPlatform.getInstance().init(KZUnityActivity.this,
				new KZInitListener() {
					@Override
					public void onSuccess(String msg) {
						Log.d(TAG, "初始化成功;msg===" + msg);
					}

					@Override
					public void onFailed(int msg) {
						Log.d(TAG, "初始化失败;msg===" + msg);
					}
				});

	}

	public void setUserListener() {

		KZSdkPlatform.getInstance().setLogoutListener(new KZLogoutListener() {

			@Override
			public void onSuccess(String msg) {
				Log.d(TAG, "悬浮窗登出成功;msg===" + msg);

				mIsLogined = false;

				// 通知Unity已登出
				UnityPlayer.UnitySendMessage(SDKListening, "onLoginFinish", "2");

			}

			@Override
			public void onFailed(int msg) {
				Log.d(TAG, "悬浮窗登出失败;msg===" + msg);

				// A failed logout reported here marks the player as logged in, so isLogin then
				// returns 1.
				mIsLogined = true;
			}

		});

	}

	/**
	 * The result arrives through the listener, and isLogin reflects it only after onSuccess or
	 * onFailed has run.
	 */
	public void login() {

		Log.d(TAG, "KZUnityActivity///===login");
		Log.d(TAG, "mIsLogined===" + mIsLogined);

		KZSdkPlatform.getInstance().login(KZUnityActivity.this,
				new KZLoginListener() {

					@Override
					public void onSuccess(String msg) {
						Log.d(TAG, "登录成功;msg===" + msg);

						mIsLogined = true;

						// 通知Unity登录成功
						UnityPlayer.UnitySendMessage(SDKListening,
								"onLoginFinish", "1");

					}

					@Override
					public void onFailed(int msg) {
						Log.d(TAG, "登录失败;msg===" + msg);

						mIsLogined = false;

						// 通知Unity登录失败
						UnityPlayer.UnitySendMessage(SDKListening,
								"onLoginFinish", "0");

					}
				});
	}

	public void logout() {

		Log.d(TAG, "===KZUnityActivity///logout");

		// The flag is cleared before the SDK call, so isLogin returns 0 even if this logout then
		// fails; onFailed below does not restore it.
		mIsLogined = false;

		KZSdkPlatform.getInstance().logout(KZUnityActivity.this,
				new KZLogoutListener() {

					@Override
					public void onSuccess(String msg) {
						Log.d(TAG, "登出成功;msg===" + msg);

						// 通知Unity已登出
						UnityPlayer.UnitySendMessage(SDKListening,
								"onLoginFinish", "2");

					}

					@Override
					public void onFailed(int msg) {
						Log.d(TAG, "登出失败;msg===" + msg);
					}

				});

	}

	/**
	 * Returns an int instead of a boolean: 1 when mIsLogined is true, otherwise 0.
	 */
	public int isLogin() {

		Log.d(TAG, "===KZUnityActivity///isLogin///mIsLogined=" + mIsLogined);

		return mIsLogined ? 1 : 0;

	}

	/**
	 * Delegates to the SDK, because this activity keeps no token of its own.
	 */
	public String getToken() {

		Log.d(TAG, "===KZUnityActivity///getToken");

		return KZSdkPlatform.getInstance().getToken();

	}

	public String getChannelCode() {
		Log.d(TAG, "===getChannelCode///ChannelID()="
				+ KZAppInfor.getInstance().getmChannelID());
		return KZAppInfor.getInstance().getmChannelID();
	}

	public void setInfo(String _id, String roleId, String roleName,
			String roleLevel, String serverId, String serverName,
			String balance, String vip, String parytName, String roleCTime) {
		Log.d(TAG, "===KZUnityActivity///setInfo///" + "java"
				+ "_id=" + _id + ";" + "roleId=" + roleId + ";" + "roleName="
				+ roleName + ";" + "roleLevel=" + roleLevel + ";" + "serverId="
				+ serverId + ";" + "serverName=" + serverName + ";" + "balance="
				+ balance + ";" + "vip=" + vip + ";" + "parytName=" + parytName
				+ ";" + "roleCTime=" + roleCTime);

	}

	public void payPurchase(String productid, String name, String productDesc,
			String count, String price, String uid, String cburl,
			String userdata) {
		Log.d(TAG, "===KZUnityActivity///payPurchase///java" + "productid="
				+ productid + "name=" + name + "productDesc=" + productDesc
				+ "count=" + count + "price=" + price + "uid=" + uid + "cburl="
				+ cburl + "userdata=" + userdata);
	}

	public void hideFloatingBar() {

		KZSdkPlatform.getInstance().hideFloatingBar();

	}

	public void showFloatingBar() {

		KZSdkPlatform.getInstance().showFloatingBar();

	}

	/**
	 * Each lifecycle override below calls super first and then forwards the same event to
	 * KZSdkPlatform, which keeps the SDK in step with the activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "===KZUnityActivity///onStart");
		KZSdkPlatform.getInstance().onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "===KZUnityActivity///onResume");
		KZSdkPlatform.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "===KZUnityActivity///onPause");
		KZSdkPlatform.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "===KZUnityActivity///onStop");
		KZSdkPlatform.getInstance().onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, "===KZUnityActivity///onRestart");
		KZSdkPlatform.getInstance().onRestart();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "===KZUnityActivity///onNewIntent");
		KZSdkPlatform.getInstance().onNewIntent(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "===KZUnityActivity///onDestroy");
		KZSdkPlatform.getInstance().onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "===KZUnityActivity///onActivityResult");
		// Forwards every activity result, with the same codes and data, to the SDK.
		KZSdkPlatform.getInstance().onActivityResult(requestCode, resultCode,
				data);

	}

}
