package com.netease.download.config;

/**
 * Download settings; the reporter sends the split threshold as dl_params_split.
 */
public class ConfigParams {

    /** Size in bytes above which a file is downloaded in parts. */
    public long mSplitThreshold;
}
