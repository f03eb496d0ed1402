/*
 * Shared static values: a request code and a payment endpoint address, both reassignable.
 */
package com.vellavik.commonsdk.platform.googlePlay;

public class Constants {
	public static int RC_REQUEST = 900913;
	public static String PayURL="https://payments.example/pay/googleplay";
}
