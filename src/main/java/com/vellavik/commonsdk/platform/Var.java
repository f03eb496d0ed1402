/*
 * Process-wide static flags for lifecycle and init calls, plus the current user.
 */
package com.vellavik.commonsdk.platform;

/**
 * 全局变量
 */
public class Var {
    public static boolean onCreateCalled = false;
    public static boolean onResumeCalled = false;
    public static boolean applicationInitCalled = false;
    public static KZUser user;
}
