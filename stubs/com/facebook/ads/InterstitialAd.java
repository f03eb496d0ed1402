// Stand-in for the Facebook Audience Network's full-screen ad (ads can't be served here): loading
// logs and reports loaded at once; showing logs and reports it displayed and then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.log("InterstitialAd.loadAd " + placementId);
        listener.onAdLoaded(this);
    }

    public boolean show() {
        AdSettings.log("InterstitialAd.show " + placementId);
        // Both fire before show returns; the SDK's dismiss waits for the user.
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public void destroy() {
        AdSettings.log("InterstitialAd.destroy " + placementId);
    }
}
