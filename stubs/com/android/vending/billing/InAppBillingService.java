// Stand-in for the Google Play in-app billing service (the store app's billing service, which can't
// be had here): an in-process store with one test product. It answers unpaid: nothing is owned, and
// a purchase flow ends not paid (user cancelled). Only a test's own call to answerPaid(true) makes a
// purchase flow answer paid; the stand-in holds no signing key, so such a purchase carries a
// signature that no public key verifies.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Extras of the answer the purchase screen gives the activity that opened it. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String SIGNATURE = "dW5zaWduZWQ=";
    // productId, title, price, description
    private static final String[][] PRODUCTS = {{"android.test.purchased", "Gem (test)", "$1.50", "A test product"}};

    private static boolean paid;
    private static int orders;
    /**
     * Purchases live only in this process's memory, so a restart forgets them, unlike the Play
     * store, which keeps them for the account.
     */
    private static final Map<String, String> owned = new LinkedHashMap<String, String>(); // token -> purchase JSON

    /** For tests only: from now on a purchase flow answers paid (true) or not paid (false). */
    public static void answerPaid(boolean yes) {
        paid = yes;
    }

    /**
     * Always RESULT_OK whatever the package, whereas the Play billing service reports billing
     * unavailable where it cannot bill.
     */
    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The owned, unconsumed purchases: {purchase JSON, signature} each. */
    public static List<String[]> getPurchases(String packageName) {
        List<String[]> list = new ArrayList<String[]>();
        for (String json : owned.values()) {
            list.add(new String[] {json, SIGNATURE});
        }
        return list;
    }

    /** The details JSON of each asked SKU the store sells; unknown SKUs are left out. */
    public static List<String> getSkuDetails(String packageName, List<String> skus) throws Exception {
        List<String> list = new ArrayList<String>();
        for (String[] p : PRODUCTS) {
            if (skus.contains(p[0])) {
                list.add(new JSONObject().put("productId", p[0]).put("type", "inapp").put("title", p[1])
                        .put("price", p[2]).put("description", p[3]).toString());
            }
        }
        return list;
    }

    /**
     * The purchase screen: it answers the activity that opened it through its onActivityResult, on
     * the main thread, as the system delivers a result.
     */
    public static void buy(final Activity activity, final int requestCode, String sku, String payload) throws Exception {
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (!paid) {
            data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        } else if (!sku.equals(PRODUCTS[0][0])) {
            data.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        } else {
            String token = "token." + (++orders);
            String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", activity.getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
            owned.put(token, json);
            data.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, json).putExtra(DATA_SIGNATURE, SIGNATURE);
            resultCode = Activity.RESULT_OK;
        }
        final int result = resultCode;
        final Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    onActivityResult.invoke(activity, requestCode, result, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static int consume(String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
