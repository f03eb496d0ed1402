/*
 * Wraps the InAppBillingService calls for one app. Setup, inventory, SKU details and consume do
 * their service work on the calling thread and post only the listener call through mHandler. A
 * purchase is two steps: launchPurchaseFlow records the request code and listener, and the
 * activity must pass its result into handleActivityResult, which delivers the outcome once.
 * Purchases from the inventory and from the flow both go through verifiedPurchase.
 */
package com.zennobex.android.gpv3purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing: sets the billing service up, lists the owned purchases, fetches SKU
 * details, runs the purchase flow and consumes purchases. A purchase is parsed from the store's
 * JSON and kept only when its signature verifies against the app's public key, so an empty key
 * refuses every purchase. Listeners are called on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so the posted listener calls run on the main thread whichever
     * thread called in.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * The request code and listener are the one pending purchase. launchPurchaseFlow sets them,
     * and handleActivityResult reads and clears the listener.
     */
    private int mPurchaseRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(int resultCode, ArrayList<SkuDetails> details);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        int response = InAppBillingService.isBillingSupported(mContext.getPackageName());
        // Only response 0 reads as success; any other code from the service is passed on unchanged
        // with the failure message.
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Setup successful." : "Billing is not available.");
        logDebug("Setup: " + result);
        mHandler.post(() -> listener.onIabSetupFinished(result));
    }

    /** The owned purchases whose signatures verify; refused ones are left out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        // Each owned entry pairs purchase JSON at index 0 with its signature at index 1. An entry
        // that fails verification or parsing is dropped without stopping the loop.
        for (String[] owned : InAppBillingService.getPurchases(mContext.getPackageName())) {
            Purchase purchase = verifiedPurchase(owned[0], owned[1]);
            if (purchase != null) {
                inventory.mPurchases.add(purchase);
            }
        }
        mHandler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void querySkuDetailsAsync(List<String> skus, final QuerySkuDetailsFinishedListener listener) {
        final ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        int response = BILLING_RESPONSE_RESULT_OK;
        try {
            // A parse failure ends the loop, so details keeps the SKUs parsed before it, and the
            // listener gets -1002 with that partial list.
            for (String json : InAppBillingService.getSkuDetails(mContext.getPackageName(), skus)) {
                details.add(new SkuDetails(json));
            }
        } catch (Exception e) {
            Log.e(TAG, "Bad SKU details answer", e);
            response = IABHELPER_BAD_RESPONSE;
        }
        final int resultCode = response;
        mHandler.post(() -> listener.onQuerySkuDetailsFinished(resultCode, details));
    }

    /** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws Exception {
        logDebug("Purchase flow for " + sku + ", request code " + requestCode);
        // The code and listener are stored before buy, so the result that comes back later can be
        // matched to this flow. A second launch replaces the first flow's listener.
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        InAppBillingService.buy(act, requestCode, sku, extraData);
    }

    /** Finishes the purchase flow with the store's answer; false when the request code isn't ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no flow is pending, such as after dispose or after an earlier answer has
        // already been delivered.
        if (requestCode != mPurchaseRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so one flow reports at most once.
        mPurchaseListener = null;
        // A missing intent or a missing response code both become -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        // For example, RESULT_CANCELED with response 0 reports -1002, while RESULT_OK with
        // response 1 reports 1; the purchase is null either way.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : response, "Purchase not paid (result " + resultCode + ")."), null);
            return true;
        }
        Purchase purchase = verifiedPurchase(data.getStringExtra(InAppBillingService.PURCHASE_DATA),
                data.getStringExtra(InAppBillingService.DATA_SIGNATURE));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
        }
        return true;
    }

    /**
     * Consumes in list order and keeps going after a failure, so results holds one entry per
     * purchase at the same index.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            int response = InAppBillingService.consume(mContext.getPackageName(), purchase.mToken);
            results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                    ? "Consumed " : "Error consuming ") + purchase.mSku));
        }
        mHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    /** Lets go of the service: a purchase answer that comes later is not handled. */
    public void dispose() {
        logDebug("Disposing.");
        // Clears the pending listener, so handleActivityResult returns false for any answer to an
        // earlier flow.
        mPurchaseListener = null;
    }

    private Purchase verifiedPurchase(String json, String signature) {
        try {
            if (verify(json, signature)) {
                return new Purchase(json, signature);
            }
            Log.w(TAG, "Purchase refused, its signature does not verify: " + json);
        } catch (Exception e) {
            Log.e(TAG, "Bad purchase data: " + json, e);
        }
        return null;
    }

    /** An RSA/SHA1 signature check of the purchase JSON against the app's public key. */
    private boolean verify(String signedData, String signature) throws Exception {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // The key text is Base64 of an X.509 encoded RSA public key; a malformed key throws, and
        // verifiedPurchase catches that and returns null.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(key);
        sig.update(signedData.getBytes("UTF-8"));
        // The signature is Base64 too, checked against the exact UTF-8 bytes of the JSON, so any
        // change to the JSON text fails verification.
        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
