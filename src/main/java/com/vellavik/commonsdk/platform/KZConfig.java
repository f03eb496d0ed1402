package com.vellavik.commonsdk.platform;

/**
 * Settings of the common SDK.
 */
public class KZConfig {
    /** Log tag of the common SDK. */
    public static String TAG = "vellavik///KZ";
}
