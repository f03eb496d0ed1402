package com.peltetro.sdkInterface;

/**
 * The role data the game hands to the SDK.
 */
public class RoleInfo {
}
