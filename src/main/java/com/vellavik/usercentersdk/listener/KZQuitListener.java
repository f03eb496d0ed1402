package com.vellavik.usercentersdk.listener;

/**
 * 退出回调接口
 */
public interface KZQuitListener extends KZBaseListener{
	
}
