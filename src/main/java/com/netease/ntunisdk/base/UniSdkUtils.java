package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Log helpers of the SDK; a null message is logged as "null".
 */
public class UniSdkUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
