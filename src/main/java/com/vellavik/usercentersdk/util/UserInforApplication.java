/*
 * Keeps one process-wide store of user and session state for the SDK: account and profile fields
 * for the registration and binding screens, login flags, screen size and orientation, download
 * status, game and session identifiers, and the callback listeners. Callers get the shared object
 * from getInstance and then read or write each value through plain getters and setters. Almost
 * every setter only assigns. setLogin is the exception: on true it also writes a stored preference
 * through BaseHelper, using the context held by KZSdkPlatform. Values live only in memory, apart
 * from that one preference.
 */
package com.vellavik.usercentersdk.util;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.listener.KZBindingListener;
import com.vellavik.usercentersdk.listener.KZLoginListener;
import com.vellavik.usercentersdk.listener.KZLogoutListener;
import com.vellavik.usercentersdk.listener.KZQuitListener;
import com.vellavik.usercentersdk.listener.KZRegisterListener;
import com.vellavik.usercentersdk.platform.UserBean;

import java.util.List;

public class UserInforApplication {
	/**
	 * The shared instance. It stays null until the first getInstance call and is never reset here.
	 */
	private static UserInforApplication singUserInforApplication;

	/**
	 * Creates the instance on the first call, without locking, and returns that same object on
	 * every later call. Every caller therefore reads and writes one set of values for the life of
	 * the process.
	 */
	public static UserInforApplication getInstance() {
		if (singUserInforApplication == null) {
			singUserInforApplication = new UserInforApplication();
		}
		return singUserInforApplication;
	}

	// 综合部分
	private String mPassportName = "";

	public String getmPassportName() {
		return mPassportName;
	}

	public void setmPassportName(String mPassportName) {
		this.mPassportName = mPassportName;
	}

	// 注册/绑定/画面部分
	private String mPassword = "";
	/**
	 * Each form field starts as "" rather than null, so reads before any set give an empty string.
	 * Setters store the argument exactly as given, null included. Nothing here checks input or
	 * compares mConfirmPassword with mPassword.
	 */
	private String mConfirmPassword = "";
	private String mRealname = "";
	private String mIDCard = "";
	private String mSex = "";
	private String mBirthday = "";
	private String mCountry = "";
	private String mProvience = "";
	private String mCity = "";
	private String mPostcode = "";
	private String mQq = "";
	private String mMsn = "";
	private String mNickName = "";
	private String mPhoneNumber = "";

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getmConfirmPassword() {
		return mConfirmPassword;
	}

	public void setmConfirmPassword(String mConfirmPassword) {
		this.mConfirmPassword = mConfirmPassword;
	}

	public String getRealname() {
		return mRealname;
	}

	public void setRealname(String realname) {
		mRealname = realname;
	}

	public String getIDCard() {
		return mIDCard;
	}

	public void setIDCard(String iDCard) {
		mIDCard = iDCard;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String sex) {
		mSex = sex;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public String getProvience() {
		return mProvience;
	}

	public void setProvience(String provience) {
		mProvience = provience;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getPostcode() {
		return mPostcode;
	}

	public void setPostcode(String postcode) {
		mPostcode = postcode;
	}

	public String getQq() {
		return mQq;
	}

	public void setQq(String qq) {
		mQq = qq;
	}

	public String getMsn() {
		return mMsn;
	}

	public void setMsn(String msn) {
		mMsn = msn;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	// 登录部分
	private boolean mAutoLogin = false;

	/**
	 * mIsLogin and mAutoLogin are held only in memory. Both start false and reset to false
	 * whenever the process starts again.
	 */
	private boolean mIsLogin = false;

	public boolean isAutoLogin() {
		return mAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		mAutoLogin = autoLogin;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public void setLogin(boolean isLogin) {
		this.mIsLogin = isLogin;
		// Only a true value touches storage. It writes "false" under the "com.vellavik.logout"
		// preference so a later start does not read the account as logged out. Setting false
		// leaves that preference as it was.
		if (mIsLogin) {
			// Any exception from getContext or setPreference is caught and dropped. In that case
			// mIsLogin is already true while the stored flag keeps its old value.
			try {
				// 登录后清除已注销标记
				BaseHelper.setPreference(KZSdkPlatform.getInstance().getContext(),
						"com.vellavik.logout", "false");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The list starts as null, unlike the string fields. The setter keeps the reference it is
	 * given and the getter hands that same reference back, so changes made through one holder show
	 * up for every holder.
	 */
	private List<UserBean> mUserList;

	public List<UserBean> getUserList() {
		return mUserList;
	}

	public void setUserList(List<UserBean> mUserList) {
		this.mUserList = mUserList;
	}

	/**
	 * 手机号码
	 */
	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	/**
	 * 是否插有sim卡
	 */
	private boolean isHadSim;

	/**
	 * isHadSim defaults to false until a caller sets it.
	 */
	public boolean isHadSim() {
		return isHadSim;
	}

	public void setHadSim(boolean isHadSim) {
		this.isHadSim = isHadSim;
	}

	/**
	 * 画面方向(竖屏, 横屏)
	 */
	private int mScreenOrientation = 0;

	/**
	 * Starts at 0 and is stored as given. No range is checked here.
	 */
	public int getmScreenOrientation() {
		return mScreenOrientation;
	}

	public void setmScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}

	/**
	 * 登录状态
	 */
	private int mUserLoginingState;

	/**
	 * Starts at 0. It is separate from mIsLogin, so changing either one leaves the other as it
	 * was.
	 */
	public int getmUserLoginingState() {
		return mUserLoginingState;
	}

	public void setmUserLoginingState(int mUserLoginingState) {
		this.mUserLoginingState = mUserLoginingState;
	}

	/**
	 * Every listener field starts null and returns null until it is set. Callers must check for
	 * null before invoking it.
	 */
	private KZLoginListener mLoginListener;

	public KZLoginListener getmLoginListener() {
		return mLoginListener;
	}

	public void setmLoginListener(KZLoginListener mLoginListener) {
		this.mLoginListener = mLoginListener;
	}

	/**
	 * Width and height default to 0 until set, so any size math done before they are set sees 0.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private String mKey = "";
	private String mMessage = "";
	private String mGameRole = "";
	private String mGameServer = "";
	private String mPlayerId = "";
	private String mToken = "";

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	/**
	 * Returns mKey, which starts as "" and holds whatever the last setmKey call passed.
	 */
	public String getmKey() {
		return mKey;
	}

	public void setmKey(String mKey) {
		this.mKey = mKey;
	}

	/**
	 * The download flag and downingPathString change independently. For example, setDowning(false)
	 * leaves the last path in place.
	 */
	private boolean isDowning = false; // 是否正在下载

	public boolean isDowning() {
		return isDowning;
	}

	public void setDowning(boolean isDowning) {
		this.isDowning = isDowning;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	private String downingPathString = "";

	public String getDowningPathString() {
		return downingPathString;
	}

	public void setDowningPathString(String downingPathString) {
		this.downingPathString = downingPathString;
	}

	/**
	 * Like the other listener fields, this holds a single reference. Each set replaces the
	 * previous listener, and nothing here keeps a list of listeners.
	 */
	private KZQuitListener mQuitListener;

	public KZQuitListener getmQuitListener() {
		return mQuitListener;
	}

	public void setmQuitListener(KZQuitListener mQuitListener) {
		this.mQuitListener = mQuitListener;
	}

	private KZLogoutListener mLogoutListener;

	public KZLogoutListener getmLogoutListener() {
		return mLogoutListener;
	}

	public void setmLogoutListener(KZLogoutListener mLogoutListener) {
		this.mLogoutListener = mLogoutListener;
	}

	private KZBindingListener mBindingListener;

	public KZBindingListener getmBindingListener() {
		return mBindingListener;
	}

	public void setmBindingListener(KZBindingListener mBindingListener) {
		this.mBindingListener = mBindingListener;
	}

	private KZRegisterListener mRegisterListener;

	public KZRegisterListener getmRegisterListener() {
		return mRegisterListener;
	}

	public void setmRegisterListener(KZRegisterListener mRegisterListener) {
		this.mRegisterListener = mRegisterListener;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String token) {
		this.mToken = token;
	}

	/**
	 * mGameRole, mGameServer and mPlayerId start as "" and are plain holders. setmPlayerId stores
	 * its argument under the name mPlayerId.
	 */
	public String getmGameRole() {
		return mGameRole;
	}

	public void setmGameRole(String gameRole) {
		this.mGameRole = gameRole;
	}

	public String getmGameServer() {
		return mGameServer;
	}

	public void setmGameServer(String gameServer) {
		this.mGameServer = gameServer;
	}

	public String getmPlayerId() {
		return mPlayerId;
	}

	public void setmPlayerId(String lookPlayerId) {
		this.mPlayerId = lookPlayerId;
	}

	/**
	 * contectAddress starts as "" and only changes through its setter.
	 */
	private String contectAddress = "";

	public String getContectAddress() {
		return contectAddress;
	}

	public void setContectAddress(String contectAddress) {
		this.contectAddress = contectAddress;
	}

	/**
	 * 开发模式
	 */
	private boolean delepoment = false;

	/**
	 * The getter and setter use the name Devepoment, while the field is delepoment. It starts
	 * false.
	 */
	public boolean isDevepoment() {
		return delepoment;
	}

	public void setDevepoment(boolean delepoment) {
		this.delepoment = delepoment;
	}

	private boolean isLogout = false;

	/**
	 * This field is separate from the stored "com.vellavik.logout" preference. setLogin(true)
	 * does not clear it, so callers that log back in must reset it themselves.
	 */
	public boolean isLogout() {
		return isLogout;
	}

	/**
	 * Assigns only the in-memory field. No stored preference is written, unlike setLogin.
	 */
	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}

	/**
	 * The only flag here that starts true. Callers must set it to false to change that.
	 */
	private boolean isShowFloatBar = true;

	public boolean isShowFloatBar() {
		return isShowFloatBar;
	}

	public void setShowFloatBar(boolean isShowFloatBar) {
		this.isShowFloatBar = isShowFloatBar;
	}

	/**
	 * These fields are public and also have accessors. A direct write such as mGuid = x changes
	 * the same value the getter returns, and it skips the setter.
	 */
	public String mGuid = "";
	public String mCookie = "";
	public String mAccountType = "";
	public String mEmail = "";
	public String mRegisterType = "";
	public String mRegisterAccount = "";
	public String mUserType = "";
	public String mThirdPartyAccount = "";
	public String mThirdPartyType = "";
	public String mCallBackMessage = "";

	public String getmGuid() {
		return mGuid;
	}

	public void setmGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getmCookie() {
		return mCookie;
	}

	public void setmCookie(String cookie) {
		this.mCookie = cookie;
	}

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getmAccountType() {
		return mAccountType;
	}

	public void setmAccountType(String mAccountType) {
		this.mAccountType = mAccountType;
	}

	public String getmThirdPartyType() {
		return mThirdPartyType;
	}

	public void setmThirdPartyType(String mThirdPartyType) {
		this.mThirdPartyType = mThirdPartyType;
	}

	public String getmThirdPartyAccount() {
		return mThirdPartyAccount;
	}

	public void setmThirdPartyAccount(String mThirdPartyAccount) {
		this.mThirdPartyAccount = mThirdPartyAccount;
	}

	public String getmCallBackMessage() {
		return mCallBackMessage;
	}

	public void setmCallBackMessage(String mCallBackMessage) {
		this.mCallBackMessage = mCallBackMessage;
	}

	public String getmRegisterType() {
		return mRegisterType;
	}

	public void setmRegisterType(String mRegisterType) {
		this.mRegisterType = mRegisterType;
	}

	public String getmRegisterAccount() {
		return mRegisterAccount;
	}

	public void setmRegisterAccount(String mRegisterAccount) {
		this.mRegisterAccount = mRegisterAccount;
	}

	public String getmUserType() {
		return mUserType;
	}

	public void setmUserType(String mUserType) {
		this.mUserType = mUserType;
	}

	/**
	 * Unlike mCallBackMessage above, mCallBackData is private and is reachable only through its
	 * getter and setter. It also starts as "".
	 */
	private String mCallBackData = "";

	public String getmCallBackData() {
		return mCallBackData;
	}

	public void setmCallBackData(String mCallBackData) {
		this.mCallBackData = mCallBackData;
	}
}
