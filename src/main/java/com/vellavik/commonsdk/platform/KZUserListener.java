/*
 * Callback interface that reports login success, login failure and logout to the caller.
 */
package com.vellavik.commonsdk.platform;

/**
 * 描述：登录监听类
 */
public interface KZUserListener {
    public void onLoginSuccess(KZUser user, Object data);

    public void onLoginFailed(String msg, Object data);

    public void onLogout(String data);
}
