package com.netease.epay.sdk.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens other apps. */
public class AppUtils {
    /**
     * Opens the app that handles {@code schemeUrl} (e.g. a bank's app).
     *
     * @param newTask starts it in a new task
     */
    public static void openOuterApp(Context context, String schemeUrl, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ExceptionUtil.handleException(e, "EP_OPEN_APP");
        }
    }
}
