// Stand-in for the Facebook Audience Network's settings (ads can't be served here): the stand-in
// ads log their calls under the tag "FacebookAds".
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static void addTestDevice(String deviceId) {
        log("addTestDevice " + deviceId);
    }

    static void log(String message) {
        Log.i("FacebookAds", message);
    }
}
