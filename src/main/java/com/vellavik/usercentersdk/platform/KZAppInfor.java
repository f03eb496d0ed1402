/*
 * Holds the SDK's shared configuration in one instance that is created when the class loads. init
 * keeps the activity, writes first-run defaults into the "lk_sdk_configuration" preferences,
 * records SIM state and phone number, and then loads feature flags. Those flags come from a debug
 * properties file in the app's external files directory when that file sets mode.debug=true, and
 * from the asset property.cfg otherwise. Both sources go through the same parser, which fills the
 * fields the getters return. Until init runs, the getters return the field initializers. App id,
 * key, game and channel are set only through their setters.
 */
package com.vellavik.usercentersdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class KZAppInfor {
	
	private Activity mContext ;
	private SharedPreferences mSp;
	
	/**
	 * Compared with the stored "footprint" value; a missing key reads as 2, so only a device that
	 * has already run init matches.
	 */
	private static int DEVICE_HAD_LOGINED = 1;
	
	private String mAppId = "";
	private String mAppKey = "";
	private String mGameID = "";
	private String mChannelID = "";
	
	private static final String SDK_VERSION = "1.0.0"; 
	
	private static final String TAG = "kz_sdk";
	
	/**
	 * mContext stays null until init, and debugInitProperties and getDeviceInfor dereference it,
	 * so init must run before anything else here.
	 */
	private static KZAppInfor _instance = new KZAppInfor();
	
	// 是否优先显示手机注册
	private boolean mPhoneRegisterPrefer = true;
	// 手机注册是否自动填写密码
	private boolean mPhoneRegisterAutoFill = false;
	// 手机验证码获取是否自动填写
	private boolean mPhoneVerifyCodeAutoFill = false;
	// 是否显示玩家悬浮条
	private boolean mFloatingBarEnable = false;
	// 玩家悬浮条位置:[左:0, 右:1 ]
	private int mFloatingBarLocation = 0;
	
	// 玩家中心主页是否已启用
	private boolean mUserCenterIndexEnable = false;
	// 玩家中心主页URL
	private String mUserCenterIndexUrl = "";
	
	// 玩家中心论坛是否已启用
	private boolean mUserCenterForumEnable = true;
	// 玩家中心论坛URL
	private String mUserCenterForumUrl = "";
	
	// 玩家中心游戏选择是否已启用
	private boolean mUserCenterGamesEnable = true;
	
	// 接受短信正则表达式
	private String mMsgVerifyCodeRegExp = "\\d{6}(?=\\[星河游戏])";
	
	public static KZAppInfor getInstance() {
		return _instance;
	}
	
	public void init(Activity context){
		mContext = context ;
		mSp = mContext.getSharedPreferences("lk_sdk_configuration", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mSp.edit();
		
		// Example: on a fresh install the key is absent, so 2 != 1 and the else branch runs and
		// writes footprint=1; every later init then takes the first branch.
		int footprint = mSp.getInt("footprint", 2);
		
		if (footprint == DEVICE_HAD_LOGINED) {
			Log.i("kz_sdk_footprint", "DEVICE_HAD_LOGINED");
			editor.commit();
			getDeviceInfor();
		} else {
			//set a new default state
			editor.putInt("auto", 1);
			editor.putInt("footprint", 1);
			editor.putInt("rember", 1);
			editor.putInt("isFirst", 1);
			editor.commit();
			getDeviceInfor();
		}
		
		// Runs after device info has been read in both branches, so a failed config load does not
		// stop SIM detection.
		this.initProperties(context);
	}

	private void initProperties(Context context) {
        // When the debug file is accepted, property.cfg is never opened, so no asset value is
        // mixed in.
        if (debugInitProperties()) {
            return;
        }

        Properties properties = new Properties();

        // try-with-resources closes the asset stream; a missing asset ends in the IOException
        // handler and every flag keeps its initializer.
        try (InputStream in = context.getAssets().open("property.cfg")) {
            properties.load(in);
            initProperties(properties);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
	
	
	private boolean debugInitProperties() {
        boolean isInit = false;
        // 读取本地测试配置文件字段:
        /*
         * mode.debug=true 是否启用调试模式 
         * phone.register.prefer=true 是否优先显示手机注册
         * phone.register.autofill=false 手机注册是否自动填写密码
         * phone.verifycode.autofill=true 手机验证码获取是否自动填写
         * floating.bar.enable=false 是否显示玩家悬浮条
         */
        File dev = new File(mContext.getExternalFilesDir(null),
                "linekong/.lk_sdk_properties");

        if (dev.isFile()) {
            Properties prop = new Properties();
            try (FileInputStream is = new FileInputStream(dev)) {
                prop.load(is);

                // Boolean.valueOf yields true only for "true" (case ignored); any other value or a
                // missing key makes the file ignored, and the asset is used.
                boolean mode = Boolean.valueOf(prop.getProperty(
                        "mode.debug", "false"));
                if (mode) {
                    initProperties(prop);
                    isInit = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isInit;
    }

	/**
	 * Absent keys fall back to the defaults written here, which match the initializers except for
	 * the two URLs: getProperty without a default returns null, so those fields become null. The
	 * outer catch logs any exception, such as a malformed Base64 value, and keeps the fields
	 * already assigned before it.
	 */
	private void initProperties(Properties properties) {
		if (properties == null)
			return;
		try {
			// 是否优先显示手机注册
			mPhoneRegisterPrefer = Boolean
					.valueOf(properties.getProperty(
							"phone.register.prefer", "true"));
			// 手机注册是否自动填写密码
			mPhoneRegisterAutoFill = Boolean
					.valueOf(properties
							.getProperty("phone.register.autofill",
									"false"));
			// 手机验证码获取是否自动填写
			mPhoneVerifyCodeAutoFill = Boolean.valueOf(properties
					.getProperty("phone.verifycode.autofill", "false"));
			// 是否显示玩家悬浮条
			mFloatingBarEnable = Boolean.valueOf(properties
					.getProperty("floating.bar.enable", "false"));
			// 玩家悬浮条位置:[左:0, 右:1 ]
			try {
				// A non-numeric value, e.g. "right", raises NumberFormatException and leaves the
				// previous location in place; numbers other than 0 and 1 are stored as given.
				mFloatingBarLocation = Integer.valueOf(properties
						.getProperty("floating.bar.location", "0"));
			} catch (NumberFormatException e) {
				// ignore
			}

			// 玩家中心主页是否已启用
			mUserCenterIndexEnable = Boolean
					.valueOf(properties.getProperty(
							"center.index.enable", "false"));
			// 玩家中心主页URL
			mUserCenterIndexUrl = properties
					.getProperty("center.index.url");

			// 玩家中心论坛是否已启用
			mUserCenterForumEnable = Boolean
					.valueOf(properties.getProperty(
							"center.forum.enable", "true"));
			// 玩家中心论坛URL
			mUserCenterForumUrl = properties
					.getProperty("center.forum.url");

			// 玩家中心游戏选择是否已启用
			mUserCenterGamesEnable = Boolean
					.valueOf(properties.getProperty(
							"center.games.enable", "true"));

			// 接受短信验证码正则表达式
			String verifyCodeRegExp = properties
					.getProperty("phone.verifycode.regex");
			// The regex is stored Base64-encoded; an empty or missing value keeps the built-in
			// expression, and the decoded bytes become a String in the platform default charset.
			if (!TextUtils.isEmpty(verifyCodeRegExp)) {
				mMsgVerifyCodeRegExp = new String(Base64.decode(
						verifyCodeRegExp, Base64.DEFAULT));
			}
		} catch (Exception e) {
			Log.w(TAG, "读取property.properties文件错误:" + e.getMessage());
		}
	}
	
	
	/**
	 * 返回默认手机注册-优先标识
	 * @return
	 */
	public boolean phoneRegisterPrefer() {
		return mPhoneRegisterPrefer;
	}
	
	/**
	 * 手机注册是否自动填写密码
	 * @return
	 */
	public boolean phoneRegisterAutoFill() {
		return mPhoneRegisterAutoFill;
	}
	
	/**
	 * 手机验证码获取是否自动填写
	 * @return
	 */
	public boolean phoneVerifyCodeAutoFill() {
		return mPhoneVerifyCodeAutoFill;
	}
	
	/**
	 * 是否显示玩家悬浮条
	 * @return
	 */
	public boolean floatingBarEnable() {
		return mFloatingBarEnable;
	}
	
    /**
     * 玩家悬浮条显示位置 [左:0, 右:1 ]
     * @return
     */
	public int floatingBarLocation() {
		return mFloatingBarLocation;
	}
	
	
	/**
	 * 玩家中心主页是否已启用
	 * @return
	 */
	public boolean userCenterIndexEnable() {
		return mUserCenterIndexEnable;
	}
	
	/**
	 * 返回玩家中心主页URL
	 * @return
	 */
	public String userCenterIndexUrl() {
		return mUserCenterIndexUrl;
	}
	
	/**
	 * 玩家中心论坛是否已启用
	 * @return
	 */
	public boolean userCenterForumEnable() {
		return mUserCenterForumEnable;
	}
	
	/**
	 * 返回玩家中心论坛URL
	 * @return
	 */	
	public String userCenterForumUrl() {
		return mUserCenterForumUrl;
	}
	
	/**
	 * 玩家中心游戏选择是否已启用
	 * @return
	 */
	public boolean userCenterGamesEnable() {
		return mUserCenterGamesEnable;
	}
    
	
	/**
	 * 获取SDK版本
	 * @return
	 */
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	/**
	 * 返回验证码正则表达式
	 * @return
	 */
	public String getMsgVerifyCodeRegex() {
		return mMsgVerifyCodeRegExp;
	}
	
	// 获取设备信息
	private void getDeviceInfor() {
		try {
			// Without a network only a toast is shown and SIM state is not recorded; with a ready
			// SIM the phone number is also stored in UserInforApplication. Any exception is
			// printed and swallowed.
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (!PublicToolUtil.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, mContext.getResources()
						.getString(ResourceManager.kz_sdk_network_hint), Toast.LENGTH_SHORT).show();
			} else if (null != tm) {
				if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				    UserInforApplication.getInstance().setHadSim(false);
				} else {
				    UserInforApplication.getInstance().setHadSim(true);
				    UserInforApplication.getInstance().setmPhoneNumber(PublicToolUtil.getPhoneNumber(mContext));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Plain accessors for identifiers set by the caller; init does not read or persist them.
     */
    public String getmAppId() {
        return mAppId;
    }


    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }


    public String getmAppKey() {
        return mAppKey;
    }


    public void setmAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }


    public String getmGameID() {
        return mGameID;
    }


    public void setmGameID(String mGameID) {
        this.mGameID = mGameID;
    }


    public String getmChannelID() {
        return mChannelID;
    }


    public void setmChannelID(String mChannelID) {
        this.mChannelID = mChannelID;
    }

}
