package com.vellavik.usercentersdk.listener;

/**
 * 初始化监听接口
 */
public interface KZInitListener extends KZBaseListener {

}
