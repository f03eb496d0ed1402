// Stand-in for the Facebook SDK's app invite dialog (Facebook can't be reached here): showing it
// logs the invite it was given (tag "Facebook").
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static void show(Activity activity, AppInviteContent content) {
        Log.i("Facebook", "invite " + content);
    }
}
