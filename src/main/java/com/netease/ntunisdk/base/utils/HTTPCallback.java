package com.netease.ntunisdk.base.utils;

/**
 * Receives the outcome of one queued request, on the queue's thread.
 */
public interface HTTPCallback {

    /**
     * @param response the body of a 2xx answer, or null when every attempt failed
     * @param output   null on success, else why the last attempt failed (status or exception)
     * @return whether the result was consumed; the queue does not act on it
     */
    boolean processResult(String response, String output);
}
