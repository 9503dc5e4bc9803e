package com.netease.download.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of a download host key. A key is a host or a URL whose first host label is the
 * channel name with an optional CDN number: "gph2.game.example" is channel "gph" on CDN "2",
 * "http://update.game.example/v1/a.zip" is channel "update" with no CDN number.
 */
public class Util {

    private static final Pattern FIRST_PART = Pattern.compile("^([a-zA-Z]*)[-_]?(\\d*)$");

    /** The first label of the key's host ("gph2" for "http://gph2.game.example:80/x"); "" for null. */
    public static String getDomainFirstPart(String key) {
        if (key == null) {
            return "";
        }
        return key.replaceFirst("^[a-zA-Z]+://", "").split("[/:.]", 2)[0];
    }

    /** The channel name: the first label without its CDN number; "" when the label has another form. */
    public static String parseChannel(String key) {
        Matcher m = FIRST_PART.matcher(getDomainFirstPart(key));
        return m.matches() ? m.group(1) : "";
    }

    /** The CDN number of the key, or "-1" when the host has none. */
    public static String getCdnIndex(String key) {
        Matcher m = FIRST_PART.matcher(getDomainFirstPart(key));
        return m.matches() && !m.group(2).isEmpty() ? m.group(2) : "-1";
    }
}
