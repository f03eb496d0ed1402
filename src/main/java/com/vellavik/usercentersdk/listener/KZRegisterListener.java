package com.vellavik.usercentersdk.listener;

/**
 * 注册回调接口
 */
public interface KZRegisterListener extends KZBaseListener{
	
}
