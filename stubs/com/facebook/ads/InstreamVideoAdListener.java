// Stand-in for the Facebook Audience Network's in-stream video ad listener.
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}
