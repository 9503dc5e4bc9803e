/*
 * Lazily creates one shared ConfigProxy; every caller gets the same ConfigParams object and
 * changes it in place.
 */
package com.netease.download.config;

/**
 * Holds the download configuration in use.
 */
public class ConfigProxy {

    private static ConfigProxy sInstance;

    private final ConfigParams mConfigParams = new ConfigParams();

    /**
     * Synchronized, so two first calls cannot create two instances.
     */
    public static synchronized ConfigProxy getInstances() {
        if (sInstance == null) {
            sInstance = new ConfigProxy();
        }
        return sInstance;
    }

    public ConfigParams getmConfigParams() {
        return mConfigParams;
    }
}
