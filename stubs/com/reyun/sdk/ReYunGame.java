// Stand-in for the ReYun game-tracking SDK (a tracking service that can't be reached here):
// each call logs its name and values under the tag "ReYun".
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Nothing is kept between calls, so no call depends on initWithKeyAndChannelId having run first,
 * and the context arguments are never read.
 */
public class ReYunGame {
    public enum Gender { M, F }

    public enum QuestStatus { a, c, f }

    static void log(String call, Object... values) {
        Log.i("ReYun", call + " " + Arrays.toString(values));
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        log("ReYunGame.initWithKeyAndChannelId", appKey, channelId);
    }

    public static void startHeartBeat(Context context) {
        log("ReYunGame.startHeartBeat");
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverId, String name, Gender gender, String age) {
        log("ReYunGame.setLoginWithAccountID", accountId, level, serverId, name, gender, age);
    }

    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, String age, String serverId, String name) {
        log("ReYunGame.setRegisterWithAccountID", accountId, accountType, gender, age, serverId, name);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount,
            float virtualCoinAmount, String iapName, int iapAmount) {
        log("ReYunGame.setPaymentStart", transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
            float virtualCoinAmount, String iapName, int iapAmount, int level) {
        log("ReYunGame.setPayment", transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount, level);
    }

    public static void setQuest(String questId, QuestStatus status, String questType) {
        log("ReYunGame.setQuest", questId, status, questType);
    }

    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice) {
        log("ReYunGame.setEconomy", itemName, itemAmount, itemTotalPrice);
    }

    public static void setEvent(String eventName, java.util.Map<String, String> extra) {
        log("ReYunGame.setEvent", eventName, extra);
    }

    public static void exitSdk() {
        log("ReYunGame.exitSdk");
    }
}
