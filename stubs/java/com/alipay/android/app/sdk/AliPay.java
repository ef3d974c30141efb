/*
 * Stand-in for the Alipay payment SDK (an outside payment service that can't be had here).
 * It takes no payment: pay() logs the order it is handed and always answers unpaid, with the
 * status the SDK gives when the user cancels (6001).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {

    private static final String TAG = "AliPay";

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String order) {
        Log.d(TAG, "pay " + order);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
