package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

/**
 * Log helper of the SDK modules.
 */
public class LogModule {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
