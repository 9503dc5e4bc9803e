package com.netease.download.reporter;

/**
 * The network state the report sends. The host, which can read the device's connectivity, sets
 * the public fields.
 */
public class ReportUtil {

    private static ReportUtil sInstance;

    /** Network type such as "wifi" or "4g". */
    public String mNetworkType;
    /** Signal level, 0 (none) to 4 (full). */
    public int mNetworkSignal;

    public static synchronized ReportUtil getInstances() {
        if (sInstance == null) {
            sInstance = new ReportUtil();
        }
        return sInstance;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public int getNetworkSignal() {
        return mNetworkSignal;
    }
}
