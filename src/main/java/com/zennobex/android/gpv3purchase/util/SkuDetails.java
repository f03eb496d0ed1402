/*
 * Parses one store SKU-details JSON into read-only fields.
 */
package com.zennobex.android.gpv3purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store listing of one SKU.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    private final String mDescription;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required, and getString throws JSONException without it, which
        // querySkuDetailsAsync catches. Title, price and description become "" when absent.
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
