/*
 * Checks the JSON that ReportInfo builds from the task handle registered in setUp and from shared
 * singletons: init info, network type and split threshold. fullReport fills every section and
 * checks the derived numbers. emptySectionsLeftOut checks which sections remain when empty, and
 * that getReportInfo(true) gives udt_ver but not sessionid or dl_task_files.
 */
package com.netease.download.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandle;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download report built from a filled task handle. */
@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {

    /**
     * Saved before setUp changes the default locale, so tearDown can restore it for later tests.
     */
    private final Locale mLocale = Locale.getDefault();
    private TaskHandle h;

    @Before
    public void setUp() {
        // A device locale whose decimal separator is a comma: the rates are still reported.
        Locale.setDefault(Locale.GERMANY);
        h = new TaskHandle();
        TaskHandleOp.getInstance().setTaskHandle(h);
        DownloadInitInfo.getInstances().mUnisdkVersion = "3.1.0";
        DownloadInitInfo.getInstances().mUdid = "udid-1";
        ReportUtil.getInstances().mNetworkType = "wifi";
        ConfigProxy.getInstances().getmConfigParams().mSplitThreshold = 4096;
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void fullReport() throws Exception {
        DownloadListenerProxy.setmTotalFileCount(7);
        // 3 of 7 files done gives 3/7 = 0.42857, reported as a percentage with two decimals,
        // 42.86, and asserted exactly.
        h.mTaskFileSuccessCount = 3;
        h.mMergeRate = 0.123456;
        // 21000 - 1000 = 20000 ms is the cost total. 10485760 bytes over 20 s is 524288 bytes/s,
        // reported as speed total 512, that is 524288 / 1024.
        h.mTimeToStartTask = 1_000;
        h.mTimeToEndTask = 21_000;
        h.mTaskAllSizes = 10_485_760;
        h.mTimeToStartHTTPDNS = 10;
        h.mTimeToFinishHTTPDNS = 15;
        h.mWifiOnly = true;
        h.mSessionid = "s-1";
        // Only two of these three entries reach localdns_time: gph1 as group gph with key 1, and
        // the update URL as group update with key update. other3 is left out.
        h.mChannelDnsCostTimeMap.put("gph1.game.example", 30L);
        h.mChannelDnsCostTimeMap.put("http://update.game.example/v1/a.zip", 45L);
        h.mChannelDnsCostTimeMap.put("other3.game.example", 99L);
        h.mChannelDownloadCostTimeMap.put("gdl-2.game.example", 1200L);
        h.mChannelSpeedMap.put("gph1.game.example", new JSONArray("[100,101]"));
        h.mChannelHttpdnsIpMap.put("cdn9.game.example", new JSONArray("[\"10.0.0.9\"]"));
        h.mTaskFailCodeMap.put(5, 2L);
        h.mTaskFailCancelCodeCount = 1;
        h.mTaskFailFileInfoMap.put(5, new JSONArray("[\"a.zip\"]"));
        h.mHttpFailMap.put(404, 1L);
        h.mHttpFailCount = 1;

        JSONObject r = new JSONObject(ReportInfo.getInstance().getReportInfo(false));

        assertEquals("s-1", r.getString("sessionid"));
        assertEquals("udid-1", r.getString("udid"));
        assertEquals("wifi", r.getString("network"));
        // udt_ver stays 2.8.10 whatever version setUp puts in init info; that version goes under
        // KEY_UNISDK_VER.
        assertEquals("2.8.10", r.getString("udt_ver"));
        assertEquals("true", r.get("dl_params_wifionly"));
        assertEquals(4096, r.getLong("dl_params_split"));
        assertEquals(42.86, r.getDouble("complete_rate"), 0);
        assertEquals(0.1235, r.getDouble("dl_merge_rate"), 0);
        JSONObject dns = r.getJSONObject("localdns_time");
        assertEquals(2, dns.length());
        assertEquals(30, dns.getJSONObject("gph").getLong("1"));
        assertEquals(45, dns.getJSONObject("update").getLong("update"));
        JSONObject cost = r.getJSONObject("dl_task_cost");
        assertEquals(20_000, cost.getLong("total"));
        // 30 + 45 from the two kept DNS entries, plus 15 - 10 = 5 ms of HTTPDNS time, gives 80.
        // other3's 99 is not counted.
        assertEquals(80, cost.getLong("dns"));
        assertEquals(1200, cost.getJSONObject("download").getLong("2"));
        JSONObject speed = r.getJSONObject("dl_task_speed");
        assertEquals(512, speed.getLong("total"));
        // Over the samples 100 and 101: max 101, min 100, and the average 100.5 comes out as 100.
        assertEquals("101/100/100", speed.getJSONObject("max").get("1") + "/"
                + speed.getJSONObject("min").get("1") + "/" + speed.getJSONObject("avg").get("1"));
        assertEquals("10.0.0.9", r.getJSONObject("httpdns_ips").getJSONObject("cdn").getJSONArray("9").get(0));
        // Compared as text, so key order matters too. Key 0 holds the success count 3, key 5 the
        // fail-code count 2, and key 12 the cancel count 1.
        assertEquals("{\"0\":3,\"5\":2,\"12\":1}", r.getJSONObject("retcode_num").toString());
        assertEquals(1, r.getJSONObject("httpcode_num").getLong("total"));
        assertEquals("a.zip", r.getJSONArray("errcode_5_files").get(0));
        assertEquals("3.1.0", r.getString(KeyConst.KEY_UNISDK_VER));
    }

    @Test
    public void emptySectionsLeftOut() throws Exception {
        // With no files at all, complete_rate comes out 0 rather than failing on a division.
        DownloadListenerProxy.setmTotalFileCount(0);
        h.mTaskFailCancelCodeCount = 2;

        JSONObject base = new JSONObject(ReportInfo.getInstance().getReportInfo(true));
        assertEquals("2.8.10", base.getString("udt_ver"));
        assertFalse(base.has("sessionid"));
        assertFalse(base.has("dl_task_files"));

        JSONObject r = new JSONObject(ReportInfo.getInstance().getReportInfo(false));
        assertEquals(0, r.getDouble("complete_rate"), 0);
        // localdns_ips stays as an empty object, and removed_ip and httpdns stay present. Every
        // key in the loop must be absent, retcode_num included, even though the cancel count is 2.
        assertEquals(0, r.getJSONObject("localdns_ips").length());
        assertTrue(r.has("removed_ip") && r.has("httpdns"));
        for (String k : new String[] {"dl_task_speed", "retcode_num", "httpcode_num", "removed_ips", "httpdns_ips"}) {
            assertFalse(k, r.has(k));
        }
    }
}
