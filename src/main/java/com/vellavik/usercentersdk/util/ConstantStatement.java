package com.vellavik.usercentersdk.util;

/**
 * @description 常量
 *
 */
public class ConstantStatement {
	// 监听unity3d游戏sdk返回
	public static boolean UnityCallBack = false;
	// 调用返回概念代码
	public static String SDKListening = "VELLAVIK";
	
	/*
	 * 用户账号服务器地址
	 */
	// 注册接口   
	public static final String USER_REGISTER 				= "https://accounts.example/PayCenter/user/register";

	// 登陆接口
	public static final String USER_LOGIN 					= "https://accounts.example/PayCenter/user/userload";

	// 修改密码接口
	public static final String MODIFY_PASSWORD_URL 			= "https://accounts.example/PayCenter/user/resetPasswordByAccount";

	// 获得官方网站接口
	public static final String OFFICIAL_WEBSITE_URL 		= "http://portal.example";
	
	// 账号绑定接口
	public static final String ACCOUNT_BINDING_URL 			= "https://accounts.example/PayCenter/user/binding";

	// 获得验证码
	public static final String SEND_VERIFY_CODE_URL 		= "https://accounts.example/PayCenter/user/sendVerifyCode";

	// 验证验证码
	public static final String VALIDATE_VERIFY_CODE_URL 	= "https://accounts.example/PayCenter/user/validateVerifyCode";
	
	// 重置密码
	public static final String RESET_PASSWORD_URL 			= "https://accounts.example/PayCenter/user/resetPassword";
	
}
