package com.netease.epay.sdk.base.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records unexpected states and exceptions by code. There is no crash-report server: the records
 * are logged and the last ones kept in {@link #RECORDS}.
 */
public class ExceptionUtil {
    /** The latest records ("code" or "code: exception"), at most 100. */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<>());

    /** Records an unexpected state by its code. */
    public static void uploadSentry(String code) {
        record(code);
    }

    public static void handleException(Throwable e, String code) {
        record(code + ": " + e);
    }

    private static void record(String entry) {
        LogUtil.e("exception " + entry);
        synchronized (RECORDS) {
            if (RECORDS.size() >= 100) {
                RECORDS.remove(0);
            }
            RECORDS.add(entry);
        }
    }
}
