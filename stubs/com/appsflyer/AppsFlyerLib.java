// Stand-in for the AppsFlyer tracking SDK (a tracking service that can't be reached here): each
// call logs its name and values under the tag "AppsFlyer".
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setImeiData(String imei) {
        Log.i("AppsFlyer", "setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.i("AppsFlyer", "setAndroidIdData " + androidId);
    }

    public void startTracking(Application application, String key) {
        Log.i("AppsFlyer", "startTracking " + key);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
    }
}
