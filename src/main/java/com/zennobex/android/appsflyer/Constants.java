/*
 * Holds payment and app settings as static fields shared across the process; those defaulting to
 * null or empty stay so until some code assigns them.
 */
package com.zennobex.android.appsflyer;

import android.content.res.Configuration;

/**
 * 密钥
 * 
 */
public class Constants {
	/**
	 * None of these fields is final, so any class can overwrite them and every reader sees the
	 * latest value.
	 */
	public static String APP_ID = null;
	public static String BUO_SECRET = null;
	/**
	 * 支付测试服地址
	 */
	public static String RequestURL = "http://paystage.example:6001/paymentsystem/newmycard";
	/**
	 * 游戏服务编号
	 */
	public static String GameID = "";
	public static String AuthCode = "";
	/**
	 * 充值id
	 */
	public static String FacServiceId = "";
	public static String Key = "";
	/**
	 * 项目代号
	 */
	public static String ItemCode = "";
	
	/**
	 * 支付PAY_ID
	 */
	public static String PAY_ID = null;
	/**
	 * RSA 私钥
	 */
	public static String PAY_RSA_PRIVATE = null;
	/**
	 * RSA 公钥
	 */
	public static String PAY_RSA_PUBLIC = null;
	/**
	 * paywall 横竖屏方向
	 */
	public static int PAY_ORI = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * 当前运行模式
	 */
	public static boolean SandBoxMode = false;
}
