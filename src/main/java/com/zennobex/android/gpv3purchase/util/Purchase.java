/*
 * Parses one store purchase JSON and keeps the raw JSON and signature beside the fields that were
 * read from it; IabHelper builds one only after the signature checks out.
 */
package com.zennobex.android.gpv3purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON and the signature of that JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mDeveloperPayload;
    /**
     * Package-private so that IabHelper can log the SKU and pass the token to consume.
     */
    final String mSku;
    final String mToken;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSignature = signature;
        // optString gives "" when orderId or developerPayload is absent.
        mOrderId = o.optString("orderId");
        // getString throws JSONException when productId or purchaseToken is missing;
        // verifiedPurchase catches that and drops the purchase.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.getString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + mSku + "): " + mOriginalJson;
    }
}
