/*
 * Writes verbose, debug and error lines under the SDK's tag; String.valueOf turns a null message
 * into "null".
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/** The SDK's log, under one tag. */
public class LogUtil {
    private static final String TAG = "epaysdk";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
