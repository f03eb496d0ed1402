// Stand-in for the Facebook Audience Network's banner view (ads can't be served here): loading
// logs and reports loaded at once; it shows a grey box of the ad's size; destroying logs and takes
// it off the screen.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize size;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        setBackgroundColor(Color.GRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.log("AdView.loadAd " + placementId + " " + size);
        // Runs before loadAd returns and throws with no listener set; the SDK calls back later.
        listener.onAdLoaded(this);
    }

    public void destroy() {
        AdSettings.log("AdView.destroy " + placementId);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(size.width < 0 ? MeasureSpec.getSize(widthSpec) : (int) (size.width * dp), (int) (size.height * dp));
    }
}
