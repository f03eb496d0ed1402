package com.vellavik.android.w8;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.vellavik.android.w8";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kongzhongwang";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.0.11";
}
