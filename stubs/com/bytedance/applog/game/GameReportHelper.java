package com.bytedance.applog.game;

import android.util.Log;

/**
 * Stand-in for ByteDance AppLog's game reports, which no registry here serves: it logs each
 * purchase event it is given.
 */
public class GameReportHelper {

    public static void onEventPurchase(String event, String contentType, String contentName, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("AppLog", event + " " + contentType + " " + contentName + " x" + contentNum + " "
                + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
