// Stand-in for the ReYun Track SDK (a tracking service that can't be reached here):
// each call logs its name and values under the tag "ReYun".
package com.reyun.sdk;

import android.content.Context;

/**
 * Reuses ReYunGame.log, so its entries share the "ReYun" tag and are told apart only by the
 * "ReYunTrack." prefix; the context is never read.
 */
public class ReYunTrack {
    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        ReYunGame.log("ReYunTrack.initWithKeyAndChannelId", appKey, channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        ReYunGame.log("ReYunTrack.setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        ReYunGame.log("ReYunTrack.setLoginSuccessBusiness", accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        ReYunGame.log("ReYunTrack.setPaymentStart", transactionId, paymentType, currencyType, currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        ReYunGame.log("ReYunTrack.setPayment", transactionId, paymentType, currencyType, currencyAmount);
    }

    public static void setEvent(String eventName) {
        ReYunGame.log("ReYunTrack.setEvent", eventName);
    }

    public static void exitSdk() {
        ReYunGame.log("ReYunTrack.exitSdk");
    }
}
