// Stand-in for the Facebook SDK's share dialog (Facebook can't be reached here): showing it logs
// the link it was given (tag "Facebook"); nothing is posted, so no share result ever comes back.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    /**
     * Drops the callback; the SDK registers it with the manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Log.i("Facebook", "share " + content);
    }
}
