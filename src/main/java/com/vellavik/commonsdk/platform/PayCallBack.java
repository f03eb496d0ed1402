/*
 * Callback interface that reports a payment's success or failure with a string.
 */
package com.vellavik.commonsdk.platform;

public interface PayCallBack {
    public void onSuccess(String data);
    public void onFail(String data);
}
