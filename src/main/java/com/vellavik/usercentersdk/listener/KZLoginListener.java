package com.vellavik.usercentersdk.listener;

/**
 * 登录回调接口
 */
public interface KZLoginListener extends KZBaseListener{
	
}
