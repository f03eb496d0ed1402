// Stand-in for the Facebook SDK's app events (Facebook can't be reached here): each call logs its
// name and values (tag "Facebook").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i("Facebook", "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.i("Facebook", "deactivateApp");
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("Facebook", "logPurchase " + amount + " " + currency);
    }

    public void logEvent(String name) {
        Log.i("Facebook", "logEvent " + name);
    }

    public void logEvent(String name, double value, Bundle parameters) {
        Log.i("Facebook", "logEvent " + name + " " + value + " " + parameters);
    }
}
