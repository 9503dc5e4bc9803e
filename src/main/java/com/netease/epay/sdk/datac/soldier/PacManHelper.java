package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/** Takes diagnostic records and keeps them with the tracking events. */
public class PacManHelper {
    public static void eat(Watch watch) {
        if (watch == null) {
            return;
        }
        Map<String, String> event = new HashMap<>(watch.extras);
        event.put("eventId", watch.action);
        DATrackUtil.record(event);
    }
}
