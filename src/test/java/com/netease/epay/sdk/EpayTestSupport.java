package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.PayServer;

/** What the payment SDK's tests share: the stand-in server, a host app screen, the main looper and the user's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class EpayTestSupport {
    protected PayServer server;
    protected FragmentActivity host;
    /** What the host's callback got from the routed business. */
    protected ControllerResult result;
    /** The screens built here; Robolectric keeps finished ones, whose receivers would hear later broadcasts. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** Holds one of the SDK's request threads while a test wants its requests answered in turn. */
    private final CountDownLatch busy = new CountDownLatch(1);

    @Before
    public void startHost() throws Exception {
        server = PayServer.start();
        HttpClient.serverUrl = server.url();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Ends a business the test left running (as a user abort), destroys its screens, stops the server. */
    @After
    public void stopServer() {
        for (String name : new String[]{"card", "pay"}) {
            BaseController c = ControllerRouter.getController(name);
            if (c != null) {
                c.exitByCallBack(new ControllerResult(ErrorConstant.CUSTOM_CODE.USER_ABORT.code, ErrorConstant.CUSTOM_CODE.USER_ABORT.msg));
            }
        }
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) c.close();
        }
        busy.countDown();
        server.stop();
    }

    /**
     * Keeps one of the SDK's two request threads busy until the test ends, so the requests made
     * from now on are sent, answered and delivered one after another, in the order they are made.
     */
    protected void oneRequestAtATime() {
        HttpClient.startRequest("busy.htm", () -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
            throw new IllegalStateException("sends nothing");
        }, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return true;
            }
        });
    }

    /** Routes a business as the host app does. */
    protected void route(String name, JSONObject json) {
        ControllerRouter.route(name, host, json, r -> result = r);
    }

    /** Waits for the screen or app the SDK starts next and takes its intent. */
    protected static Intent started() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays out the screen the SDK started next; the server's answers wait until it shows, as on a device. */
    protected <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        return build(cls, started()).get();
    }

    /** Lays out this intent's screen as next() does; screens finished before are destroyed first, as on a device. */
    protected <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.close();
        }
        server.hold();
        try {
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            screens.add(c);
            return c;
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

    /** A view of the page shown now (a replaced page's view may linger in the window); null while none shows. */
    protected static <T extends View> T find(FragmentActivity a, int id) {
        Fragment f = content(a);
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    /** Whether the page shown now shows this view (it and the groups it is in are visible). */
    protected static boolean shown(FragmentActivity a, int id) {
        View v = find(a, id);
        while (v != null && v.getVisibility() == View.VISIBLE && v.getParent() instanceof View && v != content(a).getView()) {
            v = (View) v.getParent();
        }
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** The edit field of an InputItemLayout row, or the EditText itself. */
    protected static EditText edit(FragmentActivity a, int id) {
        View v = find(a, id);
        return v instanceof InputItemLayout ? ((InputItemLayout) v).getEditText() : (EditText) v;
    }

    /** Types into a field of the page shown now. */
    protected static void type(FragmentActivity a, int id, String text) {
        edit(a, id).setText(text);
    }

    /** Clicks as a user can: only an enabled view. */
    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("disabled", v.isEnabled());
        v.performClick();
    }

    protected static void click(FragmentActivity a, int id) {
        click(content(a).requireView(), id);
    }

    /** The text of a view (an InputItemLayout's field), or of the text views inside a group. */
    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        if (v instanceof InputItemLayout) v = ((InputItemLayout) v).getEditText();
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c instanceof TextView) sb.append(((TextView) c).getText());
        }
        return sb.toString();
    }

    protected static String text(FragmentActivity a, int id) {
        return text(content(a).requireView(), id);
    }

    /** The view of the dialog fragment open under this tag, once it shows. */
    protected static View dialog(FragmentActivity a, String tag) throws InterruptedException {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Waits until add-card page one shows its number row (its bank lists arrived). */
    protected static <T extends FragmentActivity> T pageOne(T a) throws InterruptedException {
        waitFor(() -> shown(a, R.id.ll_addcard_num_root));
        return a;
    }

    /** On the SMS page: types the code the server sent to this phone and presses done. */
    protected void sms(FragmentActivity a, String phone) throws InterruptedException {
        waitFor(() -> find(a, R.id.et_input_sms) != null && server.lastSmsCode(phone) != null);
        type(a, R.id.et_input_sms, server.lastSmsCode(phone));
        click(a, R.id.btn_done);
    }

    /**
     * Plays the bank's form page in the web view: the user signs there (the form posts to the
     * server) and the page that answers reports back through the JS bridge. Returns the quickPayId.
     */
    protected static String signAtBank(WebViewActivity web, String cardNo, String phone) throws Exception {
        String form = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        Matcher m = Pattern.compile("action=\"([^\"]+)\".*name=\"quickPayId\" value=\"(\\w+)\"").matcher(form);
        assertTrue(form, m.find());
        HttpURLConnection post = (HttpURLConnection) new URL(m.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("quickPayId=" + m.group(2) + "&cardNo=" + cardNo + "&mobilePhone=" + phone)
                .getBytes(StandardCharsets.UTF_8));
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher js = Pattern.compile("postMessage\\('(.+?)'\\)").matcher(page);
        assertTrue(page, js.find());
        web.new Bridge().postMessage(js.group(1));
        return m.group(2);
    }

    /** Back key on page one, "leave" in its exit dialog: the business ends as a user abort. */
    protected void quit(FragmentActivity a) throws InterruptedException {
        a.onBackPressed();
        click(dialog(a, "exitDialog"), R.id.btn_left);
        assertEquals(ErrorConstant.CUSTOM_CODE.USER_ABORT.code, result.code);
    }
}
