/*
 * Payment callbacks: the base success and failure callbacks plus a cancel that carries a message.
 */
package com.vellavik.usercentersdk.listener;

/**
 * 支付回调接口
 */
public interface KZPayListener extends KZBaseListener {
	public void onCancel(String msg);
}
