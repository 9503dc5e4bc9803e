package com.netease.ntunisdk.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings, as string properties the host sets at start-up (server URLs, keys, game and
 * user ids). The login channel, app channel and platform are properties too: CHANNEL,
 * APP_CHANNEL and PLATFORM.
 */
public class SdkMgr {

    private static final SdkMgr sInst = new SdkMgr();

    private final ConcurrentHashMap<String, String> mProps = new ConcurrentHashMap<>();

    public static SdkMgr getInst() {
        return sInst;
    }

    /** A null value removes the property. */
    public void setPropStr(String key, String value) {
        if (value == null) {
            mProps.remove(key);
        } else {
            mProps.put(key, value);
        }
    }

    public String getPropStr(String key) {
        return mProps.get(key);
    }

    public void setPropInt(String key, int value) {
        mProps.put(key, String.valueOf(value));
    }

    /** The property as a number, or def when it is unset or not a number. */
    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(mProps.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getChannel() {
        return getPropStr("CHANNEL");
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL");
    }

    /** "android" unless the host says otherwise. */
    public String getPlatform() {
        return mProps.getOrDefault("PLATFORM", "android");
    }
}
