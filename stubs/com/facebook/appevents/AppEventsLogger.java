/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the analytics service is not rebuilt here).
 * It sends nothing: each event it is handed is printed on standard output with its value and
 * parameters, prefixed "[facebook] ".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        System.out.println("[facebook] " + eventName + " value=" + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        System.out.println("[facebook] " + eventName + " value=" + valueToSum + " " + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        System.out.println("[facebook] purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    private static String format(Bundle bundle) {
        Map<String, Object> map = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map.toString();
    }
}
