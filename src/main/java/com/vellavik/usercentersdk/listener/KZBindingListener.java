package com.vellavik.usercentersdk.listener;

/**
 * 绑定回调接口
 */
public interface KZBindingListener extends KZBaseListener{
	
}
