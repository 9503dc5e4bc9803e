package com.netease.download.listener;

/**
 * Keeps the number of files the current download task was given.
 */
public class DownloadListenerProxy {

    private static int mTotalFileCount;

    public static int getmTotalFileCount() {
        return mTotalFileCount;
    }

    public static void setmTotalFileCount(int totalFileCount) {
        mTotalFileCount = totalFileCount;
    }
}
