package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.PayServer;

/** What the payment SDK's tests share: the stand-in server, a host app screen and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class EpayTestSupport {
    protected PayServer server;
    protected FragmentActivity host;
    /** What the host's callback got from the routed business. */
    protected ControllerResult result;

    @Before
    public void startHost() throws Exception {
        server = PayServer.start();
        HttpClient.serverUrl = server.url();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Routes a business as the host app does. */
    protected void route(String name, JSONObject json) {
        ControllerRouter.route(name, host, json, r -> result = r);
    }

    /** Lays out the screen the SDK started last; the server's answers wait until it shows, as on a device. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        server.hold();
        try {
            return Robolectric.buildActivity(cls, intent).setup().get();
        } finally {
            server.release();
        }
    }

    /** Runs the main looper until the condition holds: answers come from the HTTP thread. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The page a screen shows in its content container. */
    protected static Fragment content(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
