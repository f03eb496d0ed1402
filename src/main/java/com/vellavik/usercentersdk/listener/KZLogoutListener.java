package com.vellavik.usercentersdk.listener;

/**
 * 登出回调接口
 */
public interface KZLogoutListener extends KZBaseListener{
	
}
