package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/** Runs work on the main thread later, unless the screen has gone by then. */
public class UIDispatcher {
    public static void runOnUiThread(FragmentActivity act, Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (act == null || !(act.isFinishing() || act.isDestroyed())) {
                task.run();
            }
        }, delayMillis);
    }
}
