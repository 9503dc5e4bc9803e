/*
 * Holds one download task's record as public fields that the engine writes, and getters that
 * return each field unchanged without computing anything. The per-host and per-code maps are
 * created empty with each instance, so a fresh handle can take put calls straight away, as the
 * example host does for DNS cost and speed samples. The getters hand back the same map objects,
 * not copies, so anything a reader puts into a returned map lands in this task's record. None of
 * the access is synchronised.
 */
package com.netease.download.downloader;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * State of one download task as the engine records it: times in ms, sizes in bytes, counts of
 * files. Map keys are the download hosts (see Util); a caller fills the public fields.
 */
public class TaskHandle {

    // times (ms since the epoch)
    public long mTimeToStartTask, mTimeToEndTask;
    /**
     * Each start/finish pair brackets one phase; both stay 0 until written, so an unset pair spans
     * 0 ms, while a task from 1_000 to 9_000 spans 8_000 ms.
     */
    public long mTimeToStartHTTPDNS, mTimeToFinishHTTPDNS;
    public long mTimeToStartParseParams, mTimeToFinishParseParams;

    // per-host records
    public HashMap<String, Long> mChannelDownloadCostTimeMap = new HashMap<>();
    /**
     * A key such as "gph1.game.example" maps to 30L here; Util reads channel "gph" and CDN number
     * "1" from that key.
     */
    public HashMap<String, Long> mChannelDnsCostTimeMap = new HashMap<>();
    /**
     * The map holds the JSONArray objects themselves, so appending to an array after putting it
     * changes what this record holds.
     */
    public HashMap<String, JSONArray> mChannelDnsIpMap = new HashMap<>();
    public HashMap<String, JSONArray> mRemoveIpsMap = new HashMap<>();
    public HashMap<String, JSONArray> mChannelHttpdnsIpMap = new HashMap<>();
    /** Speed samples in bytes per second. */
    public HashMap<String, JSONArray> mChannelSpeedMap = new HashMap<>();

    // failures: result code or HTTP status -> count, or -> names of the files
    public HashMap<Integer, Long> mTaskFailCodeMap = new HashMap<>();
    /**
     * Absent codes have no entry, and a reader that unboxes get(code) straight to a long throws
     * NullPointerException, so use getOrDefault or check for null.
     */
    public HashMap<Integer, Long> mHttpFailMap = new HashMap<>();
    /**
     * Kept beside the count maps; nothing here keeps an array's length equal to the matching
     * count.
     */
    public HashMap<Integer, JSONArray> mTaskFailFileInfoMap = new HashMap<>();
    public HashMap<Integer, JSONArray> mHttpFailFileNameMap = new HashMap<>();
    /**
     * Plain counters with no link to the maps: mHttpFailCount is not derived from mHttpFailMap and
     * must be set on its own.
     */
    public int mTaskFailCancelCodeCount;
    public long mHttpFailCount;

    // sizes (bytes)
    public long mTaskAllSizes, mTaskMergeAllSizes, mTaskCurTimeDownloadSizes;
    /**
     * Sizes are long, so totals past 2 GiB fit; 4_194_304 bytes, for example, is 4 MiB.
     */
    public long mTaskDownloadFileVerifySizes, mTaskDownloadMergeFileVerifySizes;

    // file counts; "Core" counts the files that entered the download core (getTaskFileEnterDownloadProcessCore*)
    public int mTaskFileSuccessCount, mTaskFileHasSuccessCount;
    /**
     * All default to 0, and nothing checks that the success and fail counts add up to mCoreCount.
     */
    public int mCoreCount, mCoreSuccessCount, mCoreFailCount, mCoreVerifySuccessCount, mCoreVerifyFailCount;
    public int mCoreMergeFileCount, mCoreMergeFileVerifySuccessCount, mCoreMergeFileVerifyFailCount;
    /**
     * Stored exactly as written, with no rounding or range check.
     */
    public double mMergeRate;

    // flags and task parameters
    public boolean mRemoveIp, mIsHttpdns, mMergeMode, mWifiOnly, mRenew;
    /**
     * Strings default to null, not "", until a caller sets them.
     */
    public String mSessionid, mNtesOrbitId, mDownloadId, mType, mChannel1, mStatus, mLogTest;
    /**
     * Ints default to 0, so a fresh handle reports no lost or switched network and zero threads.
     */
    public int mNetworkLost, mNetworkSwitch, mThreadnum, mOverSea, mMergeSpace, mMergeMax;

    public long getTimeToStartTask() { return mTimeToStartTask; }
    public long getTimeToEndTask() { return mTimeToEndTask; }
    public long getTimeToStartHTTPDNS() { return mTimeToStartHTTPDNS; }
    public long getTimeToFinishHTTPDNS() { return mTimeToFinishHTTPDNS; }
    public long getTimeToStartParseParams() { return mTimeToStartParseParams; }
    public long getTimeToFinishParseParams() { return mTimeToFinishParseParams; }

    public HashMap<String, Long> getChannelDownloadCostTimeMap() { return mChannelDownloadCostTimeMap; }
    public HashMap<String, Long> getChannelDnsCostTimeMap() { return mChannelDnsCostTimeMap; }
    public HashMap<String, JSONArray> getChannelDnsIpMap() { return mChannelDnsIpMap; }
    public HashMap<String, JSONArray> getRemoveIpsMap() { return mRemoveIpsMap; }
    public HashMap<String, JSONArray> getChannelHttpdnsIpMap() { return mChannelHttpdnsIpMap; }
    public HashMap<String, JSONArray> getChannelSpeedMap() { return mChannelSpeedMap; }

    public HashMap<Integer, Long> getTaskFailCodeMap() { return mTaskFailCodeMap; }
    public HashMap<Integer, Long> getHttpFailMap() { return mHttpFailMap; }
    public HashMap<Integer, JSONArray> getTaskFailFileInfoMap() { return mTaskFailFileInfoMap; }
    public HashMap<Integer, JSONArray> getHttpFailFileNameMap() { return mHttpFailFileNameMap; }
    public int getTaskFailCancelCodeCount() { return mTaskFailCancelCodeCount; }
    public long getHttpFailCount() { return mHttpFailCount; }

    public long getTaskAllSizes() { return mTaskAllSizes; }
    public long getTaskMergeAllSizes() { return mTaskMergeAllSizes; }
    public long getTaskCurTimeDownloadSizes() { return mTaskCurTimeDownloadSizes; }
    public long getTaskDownloadFileVerifySizes() { return mTaskDownloadFileVerifySizes; }
    public long getTaskDownloadMergeFileVerifySizes() { return mTaskDownloadMergeFileVerifySizes; }

    public int getTaskFileSuccessCount() { return mTaskFileSuccessCount; }
    public int getTaskFileHasSuccessCount() { return mTaskFileHasSuccessCount; }
    /**
     * Each long getter name reads the short mCore field named in the same place in the
     * declarations above.
     */
    public int getTaskFileEnterDownloadProcessCoreCount() { return mCoreCount; }
    public int getTaskFileEnterDownloadProcessCoreSuccessCount() { return mCoreSuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreFailCount() { return mCoreFailCount; }
    public int getTaskFileEnterDownloadProcessCoreVerifySuccessCount() { return mCoreVerifySuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreVerifyFailCount() { return mCoreVerifyFailCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileCount() { return mCoreMergeFileCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() { return mCoreMergeFileVerifySuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount() { return mCoreMergeFileVerifyFailCount; }
    public double getMergeRate() { return mMergeRate; }

    public boolean isRemoveIp() { return mRemoveIp; }
    /**
     * The doubled "isIs" prefix stays as it is; renaming it breaks any caller that uses this name.
     */
    public boolean isIsHttpdns() { return mIsHttpdns; }
    public boolean isMergeMode() { return mMergeMode; }
    public boolean isWifiOnly() { return mWifiOnly; }
    public boolean isRenew() { return mRenew; }
    public String getSessionid() { return mSessionid; }
    public String getNtesOrbitId() { return mNtesOrbitId; }
    public String getDownloadId() { return mDownloadId; }
    public String getType() { return mType; }
    public String getChannel1() { return mChannel1; }
    public String getStatus() { return mStatus; }
    public String getLogTest() { return mLogTest; }
    public int getNetworkLost() { return mNetworkLost; }
    public int getNetworkSwitch() { return mNetworkSwitch; }
    public int getThreadnum() { return mThreadnum; }
    public int getOverSea() { return mOverSea; }
    public int getMergeSpace() { return mMergeSpace; }
    public int getMergeMax() { return mMergeMax; }
}
