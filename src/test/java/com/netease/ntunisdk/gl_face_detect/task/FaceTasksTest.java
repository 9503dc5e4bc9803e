/*
 * Runs GLFaceTokenTask and RealnameMatchTask against a local GameServer, whose URL setUp writes
 * into SdkMgr's GAS3 property and into Consts.SERVER_URL, with tearDown putting the old URL back
 * and stopping the server. Each task reports once to an Outcome callback on another thread, and
 * the test thread waits on its latch before reading the value or failure. The tests cover a token,
 * a real-name match and failure codes for missing data, the test host, a wrong signing key and no
 * key.
 */
package com.netease.ntunisdk.gl_face_detect.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

/** The face token and the real-name match against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class FaceTasksTest {

    /**
     * One value serves as both the server's HMAC secret and JF_LOG_KEY, so request signatures
     * verify unless a test changes the property.
     */
    private static final String KEY = "log-key-1";
    /**
     * Field initializers run before setUp swaps the URL, so this holds the value tearDown must
     * restore; a test that switches hosts changes it too.
     */
    private final String mServerUrl = Consts.SERVER_URL;
    private GameServer server;

    /** Records the one outcome a task reports (on the HTTP queue's thread). */
    static class Outcome<T> implements ServerApiCallback<T> {
        /**
         * A count of one lets whichever callback comes first release await; the fields are written
         * before countDown, so the waiting thread sees them after await returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        int code;
        String msg;

        @Override
        public void onSuccess(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onFailure(int c, String m) {
            code = c;
            msg = m;
            done.countDown();
        }

        Outcome<T> await() throws InterruptedException {
            // The test fails if neither callback arrives within 20 seconds, rather than hanging.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServer(KEY);
        SdkMgr sdk = SdkMgr.getInst();
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/gas3");
        sdk.setPropStr("JF_LOG_KEY", KEY);
        sdk.setPropStr("JF_GAMEID", "g42");
        sdk.setPropStr("CHANNEL", "netease");
        sdk.setPropStr("UNISDK_JF_GAS_TOKEN", "tok");
        // Points the face-token request at the local server's FACE_TOKEN_PATH.
        Consts.SERVER_URL = server.url();
    }

    @After
    public void tearDown() {
        Consts.SERVER_URL = mServerUrl;
        server.stop();
    }

    private static GLFaceDetectData person(String name, String id) {
        GLFaceDetectData d = new GLFaceDetectData();
        d.realname = name;
        d.idNum = id;
        return d;
    }

    private Outcome<String> faceToken(String scene, GLFaceDetectData data) throws InterruptedException {
        Outcome<String> o = new Outcome<>();
        GLFaceTokenTask task = new GLFaceTokenTask(o);
        // With null data no scene or identity is sent, so the server answers code 400 for the
        // first missing field, which the task reports as code 5.
        if (data != null) {
            task.addGLFaceDetectData(scene, data);
        }
        task.execute();
        return o.await();
    }

    private Outcome<Boolean> match(String name, String id) throws InterruptedException {
        Outcome<Boolean> o = new Outcome<>();
        new RealnameMatchTask(name, id, o).execute();
        return o.await();
    }

    @Test
    public void faceTokenFromTheServer() throws Exception {
        // The server makes the token as "ft_" followed by 32 hex characters of the HMAC over
        // scene, name, id and game id.
        String token = faceToken("login", person("张三", "110101199003074514")).value;
        assertTrue(token, token.startsWith("ft_"));
    }

    @Test
    public void faceTokenFailsWithCode5() throws Exception {
        // Without the face data the server answers an error code.
        Outcome<String> o = faceToken(null, null);
        assertEquals(5, o.code);
        assertEquals("server error", o.msg);
        // A GAS3 URL containing "test" switches to the test server, which is not reachable here.
        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/test/gas3");
        assertEquals(5, faceToken("login", person("张三", "1")).code);
        assertEquals("https://common-server-test.example", Consts.SERVER_URL);
    }

    @Test
    public void realnameMatchSigned() throws Exception {
        // The name and id card are in the server's table; the id is compared ignoring case.
        assertEquals(Boolean.TRUE, match("张三", "110101199003074514").value);
    }

    @Test
    public void realnameMatchFailures() throws Exception {
        // A wrong key: the server rejects the signature.
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "other-key");
        Outcome<Boolean> o = match("张三", "110101199003074514");
        assertEquals(13, o.code);
        assertEquals("server error", o.msg);
        // No key: signing throws and nothing is sent.
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", null);
        o = match("张三", "110101199003074514");
        assertEquals(9999, o.code);
        assertEquals("addSecureHeader error", o.msg);
    }
}
