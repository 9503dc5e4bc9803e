package com.netease.download.util;

import android.util.Log;

/**
 * Log helper of the downloader.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
