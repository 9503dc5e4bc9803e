package com.netease.download.downloader;

/**
 * Device and app facts given when the downloader is initialised; the report sends them as they
 * are. The host fills the public fields.
 */
public class DownloadInitInfo {

    private static DownloadInitInfo sInstance;

    public String mUnisdkVersion, mUnisdkChannelVersion, mTransid, mUdid, mOsName, mOsVer;
    public String mMobileType, mTimeZone, mAreaZone, mImsi, mAppChannel, mProjectId;

    public static synchronized DownloadInitInfo getInstances() {
        if (sInstance == null) {
            sInstance = new DownloadInitInfo();
        }
        return sInstance;
    }

    public String getmUnisdkVersion() { return mUnisdkVersion; }
    public String getmUnisdkChannelVersion() { return mUnisdkChannelVersion; }
    public String getmTransid() { return mTransid; }
    public String getmUdid() { return mUdid; }
    public String getmOsName() { return mOsName; }
    public String getmOsVer() { return mOsVer; }
    public String getmMobileType() { return mMobileType; }
    public String getmTimeZone() { return mTimeZone; }
    public String getmAreaZone() { return mAreaZone; }
    /** The network operator (IMSI prefix), sent as network_isp. */
    public String getmImsi() { return mImsi; }
    public String getmAppChannel() { return mAppChannel; }
    public String getProjectId() { return mProjectId; }
}
