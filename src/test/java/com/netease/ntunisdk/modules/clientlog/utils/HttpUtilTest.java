/*
 * Posts a JSON log through HttpUtil.postData to a local GameServer and checks that exactly one
 * post came in, with the version, cert and id as X-Version, X-Cert and X-Id headers and the body
 * unchanged.
 */
package com.netease.ntunisdk.modules.clientlog.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

/** The client log posted through the native library. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void postData() throws Exception {
        GameServer server = new GameServer("k");
        // The Chinese text and emoji check that the body keeps its UTF-8 bytes on the way.
        String log = "{\"event\":\"login\",\"msg\":\"登录成功🎮\"}";
        assertTrue(HttpUtil.postData(server.url() + "/client_log", log, "1.2", "cert-a", "dev-7"));
        assertEquals(1, server.logs.size());
        assertArrayEquals(new String[] {"1.2", "cert-a", "dev-7", log}, server.logs.get(0));
        server.stop();
    }
}
