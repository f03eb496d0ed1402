/*
 * Connects a host activity to the Facebook SDK for login, link sharing, app invites, app-event
 * logging and several ad formats, and turns a Facebook access token into a session with a remote
 * user center over form-encoded HTTP POST. The host constructs the object on a thread with a
 * Looper, calls init, then login; a Facebook login success, or an already cached token, stores the
 * token JSON in UserInforApplication and starts the login request, or the binding request when
 * isBinding is set. Each request runs on a new thread one second after a loading dialog appears,
 * stores any server status in mReturnMsg and posts a message code to myMessageHandler, which
 * updates shared state, preferences, listeners and the UI. A login reply with status 201 makes the
 * handler send a registration request, and a successful registration re-enters the login-success
 * case. onActivityResult must be forwarded so the callback manager receives the Facebook login
 * result.
 */
package com.vellavik.usercentersdk.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.linekong.util.Base64;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FacebookLogin {

	/**
	 * Message codes handled by myMessageHandler: -1 sends the login-failure path, 1 the
	 * login-success path; every code used as a message "what" must stay distinct from the others
	 * in the switch.
	 */
	protected static final int GUI_STOP_FAILE = -1;
	protected static final int GUI_STOP_START_DIALOG = 1;

	/**
	 * English texts for the loading dialog; showLoading receives Connecting before every network
	 * request.
	 */
	private static final class strings {
		public static String NetworkError = "Network error，please retry";
		public static String Connecting = "Connecting, please wait";
		public static String InitFailure = "InitFailure, the game will quit";
	}

	/**
	 * Message code for a failed registration request; the handler picks its toast text from
	 * mReturnMsg.
	 */
	protected static final int GUI_REGISTER_FAILE = -2;

	/**
	 * Server status codes compared against mReturnMsg; 201 is also reused as a message code that
	 * starts registration.
	 */
	public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
    public static final int PASSWORD_NOT_MATCH_ACCOUNT = 29;
    public static final int ACCOUNT_NO_EXIST = 201;

	private String TAG ="tordevan";
	private Activity mActivity;
	/**
	 * Dialog passed to the two-argument constructor; it is dismissed on binding success, and the
	 * null check there skips it when the one-argument constructor was used.
	 */
	private Dialog mLastDialog;
	/**
	 * Each constructor overwrites this, so getInstance returns the most recently constructed
	 * object, or null before any construction.
	 */
	private static FacebookLogin _instance = null;
	/**
	 * Created in init and shared by the login and share callbacks; onActivityResult forwards
	 * results to it, so it is null and unusable before init.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	/**
	 * The ad fields keep the last created ad of each kind so hideAd and onDestroy can destroy
	 * them; a new load call replaces the field without destroying the earlier object.
	 */
	private AdView adView;
	private AdView adViewRectangle;
	private InstreamVideoAdView instreamVideoAdView;
	private InterstitialAd interstitialAd;
	private AdChoicesView adChoicesView;

	private LinearLayout NativeAdView;

	private NativeAd nativeAd;
	/**
	 * Reassigned in the success and binding-success handler cases each time they persist settings.
	 */
	private SharedPreferences mSp;

	protected static int SDK_NOT_INIT =  0x00010001 ;	//65537
	
	/**
	 * Compared with loginState in the success and failure cases; when they match, the result is
	 * discarded and loginState goes back to 0.
	 */
	protected static int LOGIN_CANCEL = 4 ;
	
	/**
	 * Registers this object as the shared instance; init must still run before login, sharing or
	 * event logging.
	 */
	public FacebookLogin(Activity _mActivity){
		mActivity = _mActivity;
    	_instance = this;
	}

	/**
	 * Same as the one-argument constructor, and also keeps the dialog that binding success
	 * dismisses.
	 */
	public FacebookLogin(Activity _mActivity, Dialog dialog){
		mActivity = _mActivity;
		_instance = this;
		mLastDialog = dialog;
	}

    public static FacebookLogin getInstance(){
    	return _instance;
    }	
	
	/**
	 * Created in init; logPurchase and logEvent dereference it, so calling them before init throws
	 * a NullPointerException.
	 */
	AppEventsLogger logger = null;
	
	/**
	 * Resets isBinding, logs the signing key hash, then initializes the Facebook SDK before
	 * creating the callback manager, share dialog and logger, because those SDK objects need an
	 * initialized SDK. A caller that wants binding must set isBinding after this call and before
	 * login.
	 */
	public void init(){
		isBinding = false;
		getSHA1();
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());

		callbackManager = CallbackManager.Factory.create();
		// The login callback decides between the user-center login request and the binding
		// request, based on isBinding at the moment Facebook reports success.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "===LoginManager.onSuccess");
				// The login flag is set as soon as Facebook succeeds, before the user center has
				// answered.
				UserInforApplication.getInstance().setLogin(true);
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				// Wraps the raw token in a small JSON string by concatenation; a token abc gives
				// {"type":"facebook","token":"abc"}, which is sent as the token form field.
				Session = "{\"type\":\"facebook\",\"token\":\"" + accessToken.getToken() + "\"}";
				UserInforApplication.getInstance().setmToken(Session);

				if (!isBinding){
					HttpPostRequest();
				}
				else{
					// 绑定:
					showLoading(strings.Connecting);
					// The Handler is bound to the thread running the callback; the one-second
					// postDelayed starts the request after the loading dialog is shown, and the
					// network work itself runs on a new thread so it stays off the thread that
					// owns the Handler.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Thread(){
								@Override
								public void run() {
									super.run();
									HttpClient httpClient = new DefaultHttpClient();
									HttpResponse httpResponse = null;
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									String url = "https://usercenter.example/PayCenter/user/binding";
									HttpPost request = new HttpPost(url);
									// The form fields are read from UserInforApplication when the
									// worker thread runs, so values changed during the one-second
									// delay are the ones sent.
									list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));
									list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
									list.add(new BasicNameValuePair("bindingType", mBindingTypeString));
									list.add(new BasicNameValuePair("account", UserInforApplication.getInstance().getmPassportName()));
									list.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
									list.add(new BasicNameValuePair("rePassword", UserInforApplication.getInstance().getmConfirmPassword()));
									list.add(new BasicNameValuePair("email", UserInforApplication.getInstance().getmEmail()));
									list.add(new BasicNameValuePair("signGuid", UserInforApplication.getInstance().getmGuid()));
									list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
									list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
									list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
									list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
									list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
									list.add(new BasicNameValuePair("otherInfo", PublicToolUtil.getOtherInfo()));
									// An encoding failure is only printed, and the request is
									// still executed without a body.
									try {
										HttpEntity httpEntity = new UrlEncodedFormEntity(list, "utf-8");
										request.setEntity(httpEntity);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										httpResponse = httpClient.execute(request);
										Log.i(TAG, "===response code:" + httpResponse.getStatusLine().getStatusCode());
										Log.i(TAG, "===response getAllHeaders:" + httpResponse.getAllHeaders());
										Log.i(TAG, "===response.getStatusLine():" + httpResponse.getStatusLine());
										// Only HTTP 200 is parsed; any other status is reported as
										// binding failure with mReturnMsg -202.
										if (httpResponse.getStatusLine().getStatusCode() == 200) {
											HttpEntity httpEntity = httpResponse.getEntity();
											String result = EntityUtils.toString(httpEntity);
											// The whole body is URL-decoded before JSON parsing,
											// so %22 becomes a quote and a plus sign in the text
											// becomes a space.
											result = URLDecoder.decode(result,"utf-8");
											Log.i(TAG, "kzsdk_http result:" + result);
											// An empty body or the literal {} counts as no usable
											// reply and takes the -202 branch.
											if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
												JSONObject jsonObject = new JSONObject(result);
												// optString yields an empty string for missing keys,
												// so a reply without isSuccess takes the failure
												// branch.
												String loginResult = jsonObject.optString("isSuccess");
												String mMessage = jsonObject.optString("message");
												String statusCode = jsonObject.optString("statusCode");
												UserInforApplication.getInstance().setmCallBackMessage(mMessage);
												Log.i(TAG, "loginResult===:" + loginResult + ";mMessage=" + mMessage + ";statusCode=" + statusCode);
												if (loginResult.equals("true")) {
													hideProgressDialog();
															Message message = new Message();
															message.what = GUI_BINDING_SUCCESS;
															//发送结果
															myMessageHandler.sendMessage(message);											
												}else{
													hideProgressDialog();
													// Integer.valueOf throws NumberFormatException when
													// statusCode is empty or not numeric; the outer
													// catch then sets -202 and still sends
													// GUI_BINDING_FAILE, and its second
													// hideProgressDialog call does nothing because the
													// field is already null.
													mReturnMsg = Integer.valueOf(statusCode);
													/**
													 * 将连接返回的错误异常放入到此处 处理
													 */
													Message  message = new Message();
													message.what = GUI_BINDING_FAILE;
													myMessageHandler.sendMessage(message);													
												}
											}
											else {
											// 服务器返回null
												hideProgressDialog();
												// -202 matches no binding code, so the handler shows
												// its generic binding text.
												mReturnMsg=-202;
												Message message = new Message();
												message.what = GUI_BINDING_FAILE;
												myMessageHandler.sendMessage(message);
											}
										} else {
											// 联网失败
											hideProgressDialog();
											mReturnMsg=-202;
											Message message = new Message();
											message.what = GUI_BINDING_FAILE;
											myMessageHandler.sendMessage(message);
										}
									} catch (Exception e) {
										// Any failure in execute, reading, decoding or JSON
										// parsing ends here and is reported as a binding failure
										// with -202.
										e.printStackTrace();
										hideProgressDialog();
										mReturnMsg=-202;
										Message message = new Message();
										message.what = GUI_BINDING_FAILE;
										myMessageHandler.sendMessage(message);
									} finally {
										// Every request builds its own client, and the finally
										// block shuts its connection manager down on every
										// outcome.
										httpClient.getConnectionManager().shutdown();
									}
								}
							}.start();
						}
					}, 1000);
				}
			}

			@Override
			public void onCancel() {
				// Cancel and error only log: no message is sent, so no listener is called and the
				// UI stays as it was.
				Log.d(TAG, "===LoginManager.onCancel");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "===LoginManager.onError", exception);
			}
		});

		// Registers shareCallback on this dialog; share() itself calls the static ShareDialog.show
		// with the activity it is given.
		shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		logger = AppEventsLogger.newLogger(mActivity);
	}

	/**
	 * Computes a SHA digest of each APK signing certificate and logs it Base64-encoded, the
	 * key-hash form the Facebook SDK asks for; lookup or algorithm errors are swallowed so init
	 * continues.
	 */
	private void getSHA1() {
		try {
			PackageInfo info ;
				info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG,"KeyHash:===" + android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
		}
	}
	
	/**
	 * Latest token JSON built from a Facebook access token; it is also copied into
	 * UserInforApplication as the token form field.
	 */
	private String Session = "";
	
	/**
	 * Sent as userType; the registration case switches it to mThirdPartyType, and both success
	 * cases set it back to "4".
	 */
	public String mUserType = "4";
    public String registerType = "thirdParty";
    public String mThirdPartyType = "facebook";
    public String mBindingTypeString = "thirdParty";
    /**
     * Read only inside the Facebook login callback; login with a cached token calls
     * HttpPostRequest directly, whatever this flag holds.
     */
    public boolean isBinding = false;
    
    /**
     * Resets the third-party fields and publishes the type; with a cached access token it skips
     * the Facebook UI and sends the login request at once, otherwise the request waits for the
     * callback registered in init.
     */
    public void login(final String[] permissions){
		
		Log.d(TAG, "===login;permissions=" + permissions);
		
		mUserType = "4";
        registerType = "thirdParty";
        mThirdPartyType = "facebook";
        mBindingTypeString = "thirdParty";
        UserInforApplication.getInstance().setmThirdPartyType(mThirdPartyType);
		
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		Log.v(TAG, "accessToken1===");

		if (accessToken == null) {
			Log.v(TAG, "accessToken2===");

			Log.d(TAG, "login permissions===" + permissions);
			LoginFacebook(permissions);
		} else{
			Log.v(TAG, "accessToken3===");		
			Session = "{\"type\":\"facebook\",\"token\":\"" + accessToken.getToken() + "\"}";
			UserInforApplication.getInstance().setmToken(Session);
			HttpPostRequest();
		}
	}

	/**
	 * The Facebook login UI is started on the activity's UI thread, so login may be called from
	 * any thread.
	 */
	private void LoginFacebook(final String[] permissions){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "login permissions===" + permissions);
				LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(permissions));
			}
		});
	}
	
	/**
	 * Clears only the Facebook login state; UserInforApplication, preferences and the login
	 * history are left as they are.
	 */
	public void logout() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
			}
		});
	}
	
	/**
	 * Builds a link share, setting only the fields that are non-empty; an empty contenturl leaves
	 * the content URL unset instead of parsing it.
	 */
	public void share(Activity activity, String title, String desc, String contenturl, String imageurl){

		Log.d(TAG, "===share title:" + title + ",desc:" + desc + ",contenturl:" + contenturl + ",imageurl:" + imageurl);

		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}		

		if (!TextUtils.isEmpty(desc)) {
			builder.setContentDescription(desc);
		}		

		if (!TextUtils.isEmpty(contenturl)) {
			builder.setContentUrl(Uri.parse(contenturl));
		}		

		if (!TextUtils.isEmpty(imageurl)) {
			builder.setImageUrl(Uri.parse(imageurl));
		}

		ShareLinkContent linkContent = builder.build();

		ShareDialog.show(activity, linkContent);
	}

	/**
	 * Builds an app invite the same way, skipping empty values, and shows it on the given
	 * activity.
	 */
	public void invite(Activity activity, String appLinkUrl, String previewImageUrl){
		Log.i(TAG, "===invite appLinkUrl:" + appLinkUrl + ",previewImageUrl:" + previewImageUrl);		

		AppInviteContent.Builder b = new AppInviteContent.Builder();

		if (!TextUtils.isEmpty(appLinkUrl)) {
			b.setApplinkUrl(appLinkUrl);
		}

		if (!TextUtils.isEmpty(previewImageUrl)) {
			b.setPreviewImageUrl(previewImageUrl);
		}

		AppInviteContent content = b.build();

		AppInviteDialog.show(activity, content);
	}

	/**
	 * Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
	 * currency such as USD, and the double is converted through BigDecimal.valueOf before logging.
	 */
	public void logPurchase(double purchaseAmount, String currency){
		logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency));
	}

	public void logEvent(String eventName){
		logger.logEvent(eventName);
	}

	/**
	 * On the UI thread, marks this device as an ad test device by its SID, creates a 50 dp banner,
	 * starts loading it and attaches it top-centered to the activity returned by KZSdkPlatform,
	 * not mActivity; each call adds another banner view.
	 */
	public void loadBannerAd(final String placementId){
		Log.d(TAG, "===loadBannerAd;placementId=" + placementId);	

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "getSID===" + PublicToolUtil.getSID(KZSdkPlatform.getInstance().getActivity()));

				AdSettings.addTestDevice(PublicToolUtil.getSID(KZSdkPlatform.getInstance().getActivity()));

				adView = new AdView(KZSdkPlatform.getInstance().getActivity(), placementId, AdSize.BANNER_HEIGHT_50);

				adView.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError error) {
						// Ad error callback
						Log.e(TAG, "Ad failed to load: " + error.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Ad loaded callback
						Log.e(TAG, "Ad Loaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.e(TAG, "Ad Clicked");
					}
				});

				adView.loadAd();

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 0;
				lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
				KZSdkPlatform.getInstance().getActivity().addContentView(adView, lp);
			}
		});
	}

	/**
	 * Shows the interstitial as soon as it loads, so the caller never calls show; the listener
	 * only logs errors and clicks.
	 */
	public void loadInterstitialAd(final String placementId){
		Log.d(TAG, "===loadInterstitialAd;placementId=" + placementId);
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdSettings.addTestDevice(PublicToolUtil.getSID(KZSdkPlatform.getInstance().getActivity()));

				interstitialAd = new InterstitialAd(KZSdkPlatform.getInstance().getActivity(), placementId);
				// Set listeners for the Interstitial Ad
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						// Interstitial displayed callback
						Log.e(TAG, "Interstitial Displayed");
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Interstitial dismissed callback
						Log.e(TAG, "Interstitial Dismissed");
						// After dismissal the ad is destroyed and the field cleared, so hideAd and
						// onDestroy skip it instead of destroying it again.
						interstitialAd.destroy();
						interstitialAd = null;
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// Ad error callback
						Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Interstitial ad is loaded and ready to be displayed
						interstitialAd.show();
						Log.e(TAG, "Ad loaded. Click show to present!");
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.e(TAG, "Interstitial Clicked");
					}
				});

				interstitialAd.loadAd();
			}
		});

	}

	/**
	 * Despite its name this loads a 250 dp rectangle AdView, centered horizontally and vertically
	 * over the platform activity's content.
	 */
	public void loadNativeAd(final String placementId){
		Log.d(TAG, "===loadNativeAd;placementId=" + placementId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdSettings.addTestDevice(PublicToolUtil.getSID(KZSdkPlatform.getInstance().getActivity()));

				adViewRectangle = new AdView(KZSdkPlatform.getInstance().getActivity(), placementId, AdSize.RECTANGLE_HEIGHT_250);

				adViewRectangle.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError error) {
						// Ad error callback
						Log.e(TAG, "Ad failed to load: " + error.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Ad loaded callback
						Log.e(TAG, "Ad Loaded");
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.e(TAG, "Ad Clicked");
					}
				});

				adViewRectangle.loadAd();

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 0;
				lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				KZSdkPlatform.getInstance().getActivity().addContentView(adViewRectangle, lp);
			}
		});
	}

	/**
	 * Sizes the in-stream video ad to the full screen converted to dp and shows it as soon as it
	 * loads.
	 */
	public void loadInstreamVideoAd(final String placementId){
		Log.d(TAG, "===loadInstreamAd;placementId=" + placementId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdSettings.addTestDevice(PublicToolUtil.getSID(KZSdkPlatform.getInstance().getActivity()));

				instreamVideoAdView = new InstreamVideoAdView(
						KZSdkPlatform.getInstance().getActivity(),
						placementId,
						new com.facebook.ads.AdSize(pxToDP(KZSdkPlatform.getInstance().getActivity().getResources().getDisplayMetrics().widthPixels), pxToDP(KZSdkPlatform.getInstance().getActivity().getResources().getDisplayMetrics().heightPixels)));

				instreamVideoAdView.setAdListener(new InstreamVideoAdListener(){
					@Override
					public void onError(Ad ad, AdError adError) {
						// Ad error callback
						Log.e(TAG, "Instream video ad failed to load: " + adError.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Ad loaded callback
						Log.e(TAG, "Ad loaded. Click show to present!");
						instreamVideoAdView.show();
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
						Log.e(TAG, "Instream Video Clicked");
					}

					@Override
					public void onAdVideoComplete(Ad ad) {
						// Instream video completed callback
						Log.e(TAG, "Instream Video Completed");

						instreamVideoAdView.removeView(instreamVideoAdView);
					}
				});

				instreamVideoAdView.loadAd();
			}
		});
	}

	/**
	 * Divides pixels by screen density and truncates; 1080 px at density 2.625 gives 411 dp.
	 */
	private int pxToDP(int px) {
		return (int) (px / mActivity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Destroys every ad object still referenced; the fields keep their references, so a later call
	 * destroys the same objects again, except the interstitial, which is cleared on dismissal.
	 */
	public void hideAd(){
		Log.d(TAG, "===Platform///onDestroy");
		if(adView != null){
			adView.destroy();
		}
		if(interstitialAd != null){
			interstitialAd.destroy();
		}
		if(instreamVideoAdView != null){
			instreamVideoAdView.destroy();
		}
		if(adViewRectangle != null){
			adViewRectangle.destroy();
		}
	}

	/**
	 * Sends the user-center login request. On success it replaces the stored token with the
	 * server's, saves guid, cookie and account type, builds the listener callback data and sends
	 * GUI_STOP_START_DIALOG; status 201 sends ACCOUNT_NO_EXIST to start registration, and every
	 * other failure sends GUI_STOP_FAILE with mReturnMsg set.
	 */
	public void HttpPostRequest() {
		Log.d(TAG, "===HttpPostRequest");
		showLoading(strings.Connecting);
		// Created on the calling thread, which therefore needs a Looper; the request starts one
		// second later on a new thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						super.run();
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = null;

						List<NameValuePair> list = new ArrayList<NameValuePair>();
						String url = "https://usercenter.example/PayCenter/user/userload";

						HttpPost request = new HttpPost(url);

						// Account and password come from whatever UserInforApplication holds at
						// send time; for a Facebook login the token field carries the Session
						// JSON.
						list.add(new BasicNameValuePair("game", KZAppInfor.getInstance().getmGameID()));
						list.add(new BasicNameValuePair("account", UserInforApplication.getInstance().getmPassportName()));
						list.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
						list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
						list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
						list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
						list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
						list.add(new BasicNameValuePair("otherInfo", PublicToolUtil.getOtherInfo()));
						list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
						list.add(new BasicNameValuePair("cookie", UserInforApplication.getInstance().getmCookie()));	//不进行加密
						list.add(new BasicNameValuePair("userType", mUserType));

						list.add(new BasicNameValuePair("thirdPartyAccount", UserInforApplication.getInstance().getmThirdPartyAccount()));
						list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
						list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));

						try {
							HttpEntity httpEntity = new UrlEncodedFormEntity(list, "utf-8");
							request.setEntity(httpEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							httpResponse = httpClient.execute(request);
							Log.i(TAG, "===response code:" + httpResponse.getStatusLine().getStatusCode());
							Log.i(TAG, "===response getAllHeaders:" + httpResponse.getAllHeaders());
							Log.i(TAG, "===response.getStatusLine():" + httpResponse.getStatusLine());
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								HttpEntity httpEntity = httpResponse.getEntity();
								String result = EntityUtils.toString(httpEntity);
								result = URLDecoder.decode(result,"utf-8");
								if (!TextUtils.isEmpty(result) && !result.equals("{}")) {

									JSONObject jsonObject = new JSONObject(result);
									// getString throws JSONException when data is missing, even on
									// a failure reply, so such a reply goes to the catch with -202
									// and never reaches the 201 registration path.
									String data = jsonObject.getString("data");
									String loginResult = jsonObject.optString("isSuccess");
									String mMessage = jsonObject.optString("message");
									String statusCode = jsonObject.optString("statusCode");

									UserInforApplication.getInstance().setmCallBackMessage(mMessage);
									Log.i(TAG, "loginResult:" + loginResult + ";mMessage=" + mMessage + ";statusCode=" + statusCode);

									if (loginResult.equals("true")) {
										hideProgressDialog();
										// data arrives as a JSON string of its own and is parsed a
										// second time.
										JSONObject obj = new JSONObject(data);
										// From here on, later register or binding requests send
										// the server token instead of the Facebook token JSON.
										UserInforApplication.getInstance().setmToken(obj.optString("token"));
										UserInforApplication.getInstance().setmGuid(obj.optString("guid"));
										UserInforApplication.getInstance().setmCookie(obj.optString("cookies"));
										UserInforApplication.getInstance().setmAccountType(obj.optString("type"));

										Log.e(TAG, "guid=" + obj.optString("guid") + ";type=" + obj.optString("type"));

										// The callback data is a JSON object with a fixed type
										// string and the server token, passed later to the login
										// listener.
										Map<String,String> datas = new HashMap<String,String>();

										datas.put("type", "kongzhongpaycenter");
										datas.put("token", obj.optString("token"));
										JSONObject JSONOBJ = new JSONObject(datas);
										UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());														
										Message message = new Message();
										message.what = GUI_STOP_START_DIALOG;
										myMessageHandler.sendMessage(message);																				
									}else{
										hideProgressDialog();
										// 201 is compared as text and routed to the registration
										// case instead of showing a failure toast.
										if (statusCode.equals("201")) {
											//当前的账户不存在,走注册流程
											Message  message = new Message();
											message.what = ACCOUNT_NO_EXIST;
											myMessageHandler.sendMessage(message);
										}else{
											// A numeric status such as "29" becomes 29 and selects
											// the password-mismatch toast; a non-numeric one
											// throws and the catch reports -202.
											mReturnMsg = Integer.valueOf(statusCode);
											/**
											 * 将连接返回的错误异常放入到此处 处理
											 */
											Message  message = new Message();
											message.what = GUI_STOP_FAILE;
											myMessageHandler.sendMessage(message);
										}

									}
								}
								else {
											// 服务器返回null
									hideProgressDialog();
									// An empty or {} reply is treated like a network failure.
									mReturnMsg=-202;
									Message message = new Message();
									message.what = GUI_STOP_FAILE;
									myMessageHandler.sendMessage(message);
								}
							} else {
										// 联网失败
								hideProgressDialog();
								mReturnMsg=-202;
								Message message = new Message();
								message.what = GUI_STOP_FAILE;
								myMessageHandler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideProgressDialog();
							mReturnMsg=-202;
							Message message = new Message();
							message.what = GUI_STOP_FAILE;
							myMessageHandler.sendMessage(message);
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
					}
				}.start();
			}
		}, 1000);
	}

	/**
	 * Binding status codes compared with mReturnMsg in the binding-failure case; any code not
	 * listed shows the generic binding hint.
	 */
	protected static final int  GUI_BINDING_SUCCESS = 2 ;																//绑定流程 绑定成功
	protected static final int  GUI_BINDING_FAILE = 68 ;																//绑定流程 绑定失败
	/**
	 * Registration status for an existing account, checked in the registration-failure case.
	 */
	protected final int ACCOUNT_IS_EXITS = 14;
	public static int  GUI_BINDING_ACCOUNT_NO_EXIST = 63;
	public static int GUI_ACCOUNT_ALREADY_BINDING = 67;
	public static int GUI_ACCOUNT_ALREADY_BINDING_2 = 69 ;
	public static int GUI_ACCOUNT_ALREADY_BINDING_5 = 610 ;
	public static int GUI_ACCOUNT_ALREADY_BINDING_6 = 611 ;
	public static int GUI_ACCOUNT_ALREADY_BINDING_7 = 612 ;
	/**
	 * Written by worker threads just before each failure message is sent and read by the handler;
	 * all requests share this one field.
	 */
	private int mReturnMsg = 0 ;
	/**
	 * Checked against LOGIN_CANCEL by the success and failure cases, which reset it to 0 when it
	 * matches.
	 */
	private int loginState = 0 ;
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, so
	 * handleMessage and the registration Handler created inside it run on that thread.
	 */
	Handler myMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
                // Login success: persists cookie, userType and thirdPartyType to the
                // kz_sdk_configuration preferences, finishes the activity, notifies the login
                // listener with the callback data, records the user in the login history and shows
                // the floating bar.
                case GUI_STOP_START_DIALOG:
                Log.d(TAG, "===登录成功");
				mUserType = "4";
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);

				mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);                 
				SharedPreferences.Editor editor;     
				editor = mSp.edit();                          
				Log.d(TAG, "userType===" + UserInforApplication.getInstance().getmUserType());
				Log.d(TAG, "thirdPartyType===" + UserInforApplication.getInstance().getmThirdPartyType());
				editor.putString("cookie", UserInforApplication.getInstance().getmCookie());
				editor.putString("userType", UserInforApplication.getInstance().getmUserType());
				editor.putString("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType());
				// commit writes the preferences synchronously, so they are stored before the
				// activity finishes and the listener runs.
				editor.commit();
						
				Log.d(TAG, "loginstatesuccess:" + loginState);
				Log.d(TAG, "loginstatesuccess:" + LOGIN_CANCEL);
				// A matching cancel state clears the login flag, account and password and skips
				// the finish, listener and history steps.
				if(loginState == LOGIN_CANCEL){
                    UserInforApplication.getInstance().setLogin(false);
                    UserInforApplication.getInstance().setmPassportName("");
                    UserInforApplication.getInstance().setPassword("");
					loginState = 0;	
					break;
				}
					
				UserInforApplication.getInstance().setLogin(true);
				
				// The activity is finished before the listener is called, so the listener runs
				// while the login screen is already closing.
				mActivity.finish();
				Log.d(TAG, "===登陆成功");
                if (UserInforApplication.getInstance().getmLoginListener() != null){
                    UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
                }

                mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
				DBManager mgr = new DBManager(mActivity);
				UserHistory user = new UserHistory();
				user.setUsername(UserInforApplication.getInstance().getmPassportName());
				user.setLastLoginTime(PublicToolUtil.getNowTime());
				user.setStatus(1);
				// The password is stored Base64-encoded through encodeObject; isExist picks update
				// or insert, and both branches close the database.
				user.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
				if(mgr.isExist(user)){
					Log.i(TAG, "保存密码成功");
					mgr.updateUserHistory(user);
					mgr.closeDB();
				}else{
					Log.i(TAG, "保存密码成功");
					mgr.add(user);
					mgr.closeDB();
				}

				KZSdkPlatform.getInstance().showFloatingBar();

				break;
            // Login failure: chooses the toast text from mReturnMsg and, when
            // AccountLoginingDialog.mShowDialog is set, shows the blocking dialog whose only
            // button exits the process.
            case GUI_STOP_FAILE:
				Log.i(TAG, "loginstate:" + loginState);
				Log.i(TAG, "loginstate:" + LOGIN_CANCEL);
				if(loginState == LOGIN_CANCEL){
					loginState = 0;
					break;
				}

				if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {
					Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_account_password_not_match), Toast.LENGTH_SHORT).show();
				}else if (mReturnMsg==ACCOUNT_NO_EXIST) {
					Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_account_no_exist), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_login_fail), Toast.LENGTH_SHORT).show();
				}
				if (AccountLoginingDialog.mShowDialog) {
					ShowDialog(mActivity);
				}
				break;
					
			// Registration failure: 14 gives the account-exists text, -1202 the illegal-input
			// text, and any other code, including -202, the generic registration failure.
			case GUI_REGISTER_FAILE:
				Log.d(TAG, "===GUI_REGISTER_FAILE///mReturnMsg===" + mReturnMsg);
				String info1 = "";

					
				if (mReturnMsg==ACCOUNT_IS_EXITS) {
					info1 = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_exist);
				}else if(mReturnMsg  == ACCOUNT_IS_NOT_LEGAL)
				{
					info1 = mActivity.getResources().getString(ResourceManager.kz_sdk_input_illegal_hint);
				}

				else {
					info1 = mActivity.getResources().getString(ResourceManager.kz_sdk_register_fail);
				}
				Toast.makeText(mActivity, info1, Toast.LENGTH_SHORT).show();
				break;
                // Account not found: switches userType to the third-party type and sends the
                // registration request on a new thread after the usual one-second delay; success
                // calls the register listener and then sends GUI_STOP_START_DIALOG, which runs the
                // full login-success path.
                case ACCOUNT_NO_EXIST:
                    mUserType = mThirdPartyType;

                    UserInforApplication.getInstance().setmUserType(mUserType);

                    showLoading(strings.Connecting);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpResponse httpResponse = null;
                                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                                    String url = "https://usercenter.example/PayCenter/user/register";
                                    HttpPost request = new HttpPost(url);
                                    list.add(new BasicNameValuePair("game",KZAppInfor.getInstance().getmGameID()));
                                    list.add(new BasicNameValuePair("account",UserInforApplication.getInstance().getmPassportName()));
                                    list.add(new BasicNameValuePair("password",UserInforApplication.getInstance().getPassword()));
                                    list.add(new BasicNameValuePair("deviceId",PublicToolUtil.getSID(mActivity)));
                                    list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
                                    list.add(new BasicNameValuePair("systemVersion",PublicToolUtil.getSystemVersion()));
                                    list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
                                    list.add(new BasicNameValuePair("otherInfo",PublicToolUtil.getOtherInfo()));
                                    list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
                                    list.add(new BasicNameValuePair("cookie", UserInforApplication.getInstance().getmCookie()));
                                    list.add(new BasicNameValuePair("userType", mUserType));
                                    list.add(new BasicNameValuePair("thirdPartyAccount", UserInforApplication.getInstance().getmThirdPartyAccount()));
                                    list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
                                    list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));
                                    list.add(new BasicNameValuePair("phone", UserInforApplication.getInstance().getmPhoneNumber()));
                                    list.add(new BasicNameValuePair("email", UserInforApplication.getInstance().getmEmail()));
                                    // registerType stays "thirdParty" unless a caller changes the
                                    // public field; login resets it.
                                    list.add(new BasicNameValuePair("registerType", registerType));

                                    try {
                                        HttpEntity httpEntity = new UrlEncodedFormEntity(list, "utf-8");
                                        request.setEntity(httpEntity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        httpResponse = httpClient.execute(request);
                                        Log.i(TAG, "===response code:"+ httpResponse.getStatusLine().getStatusCode());
                                        Log.i(TAG, "===response getAllHeaders:"+ httpResponse.getAllHeaders());
                                        Log.i(TAG, "===response.getStatusLine():"+ httpResponse.getStatusLine());
                                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                            HttpEntity httpEntity = httpResponse.getEntity();
                                            String result = EntityUtils.toString(httpEntity);
                                            result = URLDecoder.decode(result, "utf-8");
                                            if (!TextUtils.isEmpty(result)&& !result.equals("{}")) {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // As in the login request, a reply missing data
                                                // throws here and is reported as registration
                                                // failure with -202.
                                                String data = jsonObject.getString("data");
                                                String loginResult = jsonObject.optString("isSuccess");
                                                String mMessage = jsonObject.optString("message");
                                                String statusCode = jsonObject.optString("statusCode");

                                                UserInforApplication.getInstance().setmCallBackMessage(mMessage);
                                                Log.i(TAG, "loginResult:" + loginResult+ ";mMessage=" + mMessage+ ";statusCode=" + statusCode);

                                                if (loginResult.equals("true")) {
                                                    hideProgressDialog();
                                                    JSONObject obj = new JSONObject(data);
                                                    UserInforApplication.getInstance().setmToken(obj.optString("token"));
                                                    UserInforApplication.getInstance().setmGuid(obj.optString("guid"));
                                                    UserInforApplication.getInstance().setmCookie(obj.optString("cookies"));
                                                    UserInforApplication.getInstance().setmAccountType(obj.optString("type"));

                                                    Log.e(TAG,"guid="+ obj.optString("guid")
                                                            + ";type="+ obj.optString("type"));

                                                    Map<String, String> datas = new HashMap<String, String>();
                                                    datas.put("type","kongzhongpaycenter");
                                                    datas.put("token",obj.optString("token"));
                                                    JSONObject JSONOBJ = new JSONObject(datas);
                                                    UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());

                                                    // The register listener is notified before the
                                                    // login-success message is handled, so it sees the
                                                    // new token before the activity finishes.
                                                    if (UserInforApplication.getInstance().getmRegisterListener() != null) {
                                                        UserInforApplication.getInstance().getmRegisterListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
                                                    }

                                                    Message message = new Message();
                                                    message.what = GUI_STOP_START_DIALOG;
                                                    myMessageHandler.sendMessage(message);

                                                } else {
                                                    hideProgressDialog();
                                                    // A non-numeric status throws here and the catch
                                                    // reports -202 instead.
                                                    mReturnMsg = Integer.valueOf(statusCode);
                                                    /**
                                                     * 将连接返回的错误异常放入到此处 处理
                                                     */
                                                    Message message = new Message();
                                                    message.what = GUI_REGISTER_FAILE;
                                                    myMessageHandler.sendMessage(message);
                                                }
                                            } else {
                                                // 服务器返回null
                                                hideProgressDialog();
                                                mReturnMsg = -202;
                                                Message message = new Message();
                                                message.what = GUI_REGISTER_FAILE;
                                                myMessageHandler.sendMessage(message);

                                            }
                                        } else {
                                            // 联网失败
                                            hideProgressDialog();
                                            mReturnMsg = -202;
                                            Message message = new Message();
                                            message.what = GUI_REGISTER_FAILE;
                                            myMessageHandler.sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                        mReturnMsg = -202;
                                        Message message = new Message();
                                        message.what = GUI_REGISTER_FAILE;
                                        myMessageHandler.sendMessage(message);
                                    } finally {
                                        httpClient.getConnectionManager().shutdown();
                                    }

                                }
                            }.start();
                        }
                    }, 1000);

                    break;
                // Binding failure: maps the status code to a toast text and notifies the binding
                // listener with -1 for every code.
                case GUI_BINDING_FAILE:
				String info2 = "";
				if (mReturnMsg == GUI_BINDING_ACCOUNT_NO_EXIST) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_4);
				}else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_3);
				}else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_2) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_bind);
				}else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_5) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_5);
				}else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_6) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_6);
				}else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_7) {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_7);
				}
				else {
					info2 = mActivity.getResources().getString(ResourceManager.kz_sdk_bind_hint_string);
				}
				Toast.makeText(mActivity,info2 , Toast.LENGTH_SHORT).show();
                if (UserInforApplication.getInstance().getmBindingListener() != null) {
                    UserInforApplication.getInstance().getmBindingListener().onFailed(-1);
                }

				break;
			// Binding success: dismisses the dialog passed to the constructor, finishes the
			// activity, restores the logged-in state, persists the same three preferences as login
			// success and reports "1" to the binding listener; unlike login success it writes no
			// login history and does not call the login listener.
			case GUI_BINDING_SUCCESS:
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_bind_mobile_success_hint), Toast.LENGTH_SHORT).show();
				if (null != mLastDialog) {
					mLastDialog.dismiss();
				}

				mActivity.finish();
				
				mUserType = "4";				
				UserInforApplication.getInstance().setmUserType(mUserType);
				UserInforApplication.getInstance().setShowFloatBar(true);
				UserInforApplication.getInstance().setLogout(false);
				mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);                 
				SharedPreferences.Editor tempEditor;     
				tempEditor = mSp.edit();                          
				Log.d(TAG, "userType===" + UserInforApplication.getInstance().getmUserType());
				Log.d(TAG, "thirdPartyType===" + UserInforApplication.getInstance().getmThirdPartyType());
				tempEditor.putString("cookie", UserInforApplication.getInstance().getmCookie());
				tempEditor.putString("userType", UserInforApplication.getInstance().getmUserType());
				tempEditor.putString("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType());
				tempEditor.commit();

                if (UserInforApplication.getInstance().getmBindingListener() != null) {
                    UserInforApplication.getInstance().getmBindingListener().onSuccess("1");
                }
				break;
			}
		};
	};

	/**
	 * Share results are only logged; no listener or UI is notified.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d(TAG, "===取消分享///shareCallback.Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG, "===分享异常///" + String.format("shareCallback.Error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d(TAG, "===分享成功///result.getPostId():" + result.getPostId());
		}
	};

	/**
	 * The host activity must forward its results here so the Facebook login callback in init
	 * fires; calling it before init throws because callbackManager is null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "===handleActivityResult(" + requestCode + "," + resultCode + "," + data);

		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onStart(){
		Log.d(TAG, "===Platform///onStart");
	}
	
	/**
	 * Activation and deactivation pair with onResume and onPause so app events can track app
	 * sessions.
	 */
	public void onResume() {
		Log.d(TAG, "===Platform///onResume");

		AppEventsLogger.activateApp(mActivity);
	}

	public void onPause() {
		Log.d(TAG, "===Platform///onPause");

		AppEventsLogger.deactivateApp(mActivity);
	}

	/**
	 * Destroys the same ad objects as hideAd, for use from the host activity's onDestroy.
	 */
	public void onDestroy() {
		Log.d(TAG, "===Platform///onDestroy");
		if(adView != null){
			adView.destroy();
		}
		if(interstitialAd != null){
			interstitialAd.destroy();
		}
		if(instreamVideoAdView != null){
			instreamVideoAdView.destroy();
		}
		if(adViewRectangle != null){
			adViewRectangle.destroy();
		}
	}
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Creates a new non-cancelable progress dialog on every call and replaces the stored
	 * reference; any exception while creating or showing it is swallowed, so the request still
	 * proceeds without a visible dialog.
	 */
	private void showLoading(String msg) {
		try {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing the reference after dismissal makes repeated calls, such as the try branch followed
	 * by the catch branch, do nothing.
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Shows a non-cancelable alert whose only button finishes this activity and the platform
	 * activity, then ends the process with System.exit(0).
	 */
	private void ShowDialog(Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Current network is not stable, please quit game and log in again");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
				KZSdkPlatform.getInstance().mActivity.finish();
				System.exit(0);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The search key is consumed so it cannot dismiss the dialog; other keys fall
				// through, and setCancelable(false) keeps back from closing it.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
}
