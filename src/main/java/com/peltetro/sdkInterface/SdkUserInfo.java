package com.peltetro.sdkInterface;

/**
 * The logged-in SDK user, as the game asks for it.
 */
public class SdkUserInfo {
}
