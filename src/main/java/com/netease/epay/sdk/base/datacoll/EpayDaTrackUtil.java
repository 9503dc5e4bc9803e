package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/** The screens' tracking events (page enter, clicks, call results). */
public class EpayDaTrackUtil {
    /**
     * Records one event; kept with the SDK's other events in {@link DATrackUtil#EVENTS}.
     *
     * @param attrs extra attributes (may be null)
     */
    public static void trackEvent(String category, String eventId, String eventPoint, String eventPage, String eventType, Map<String, String> attrs) {
        Map<String, String> event = new HashMap<>();
        if (attrs != null) {
            event.putAll(attrs);
        }
        event.put("category", category);
        event.put("eventId", eventId);
        event.put("eventPoint", eventPoint);
        event.put("eventPage", eventPage);
        event.put("eventType", eventType);
        DATrackUtil.record(event);
    }
}
