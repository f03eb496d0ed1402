/*
 * Application subclass that adds nothing, so it behaves as a plain Application.
 */
package com.vellavik.commonsdk.platform;

import android.app.Application;

public class KZApplication extends Application{
}
