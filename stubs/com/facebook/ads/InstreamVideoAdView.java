// Stand-in for the Facebook Audience Network's in-stream video ad (ads can't be served here):
// loading logs and reports loaded at once; showing logs and reports the video complete.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;

public class InstreamVideoAdView extends ViewGroup implements Ad {
    private final String placementId;
    private final AdSize size;
    private InstreamVideoAdListener listener;

    public InstreamVideoAdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.log("InstreamVideoAdView.loadAd " + placementId + " " + size);
        listener.onAdLoaded(this);
    }

    public boolean show() {
        AdSettings.log("InstreamVideoAdView.show " + placementId);
        // Reported before show returns, and nothing plays.
        listener.onAdVideoComplete(this);
        return true;
    }

    public void destroy() {
        AdSettings.log("InstreamVideoAdView.destroy " + placementId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
