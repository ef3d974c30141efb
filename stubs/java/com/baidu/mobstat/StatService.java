/*
 * Stand-in for the Baidu mobile statistics SDK (an outside analytics service, not rebuilt here).
 * It records nothing: each call only writes a log line.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }
}
