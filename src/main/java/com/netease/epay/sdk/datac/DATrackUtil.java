package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the SDK's tracking events. There is no tracking server: each event is logged and the
 * latest ones are kept in {@link #EVENTS} (tests read them).
 */
public class DATrackUtil {
    private static final int MAX_EVENTS = 500;
    /** The latest events, oldest first. */
    public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    /** A server suggested an action (e.g. a redirect) for a failure. */
    public static void trackSuggestActionOccur(String event, String code, String desc) {
        Map<String, String> e = new HashMap<>();
        e.put("eventId", event);
        e.put("errorCode", code);
        e.put("errorMsg", desc);
        record(e);
    }

    /** Logs and keeps one event (the oldest is dropped past the limit). */
    public static void record(Map<String, String> event) {
        LogUtil.d("track " + event);
        synchronized (EVENTS) {
            if (EVENTS.size() >= MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
    }
}
