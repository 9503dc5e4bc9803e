import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandle;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.reporter.ReportInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.gl_face_detect.Consts;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.ntunisdk.gl_face_detect.task.GLFaceTokenTask;
import com.netease.ntunisdk.gl_face_detect.task.RealnameMatchTask;
import com.netease.ntunisdk.gl_face_detect.task.ServerApiCallback;
import com.netease.ntunisdk.modules.applicationlifecycle.ApplicationLifecycleModule;
import com.netease.ntunisdk.modules.clientlog.utils.HttpUtil;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;
import stubs.PayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host app: under Robolectric it starts the stand-in servers, calls the SDK the way an
 * app does and prints what each part returns. Start: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static class LoginActivity extends Activity {
    }

    public static class GameActivity extends Activity {
    }

    /** Runs a task and waits for its callback: the value, or "failure <code> <msg>". */
    private static <T> String await(Consumer<ServerApiCallback<T>> task) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        task.accept(new ServerApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done.complete(String.valueOf(result));
            }

            @Override
            public void onFailure(int code, String msg) {
                done.complete("failure " + code + " " + msg);
            }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    /** The game-SDK helpers against the stand-in game server. */
    @Test
    public void gameSdk() throws Exception {
        GameServer server = new GameServer("example-log-key");

        // The download engine's record of a finished task, reported.
        Locale.setDefault(Locale.US); // the report formats its rates with the default locale
        TaskHandle task = new TaskHandle();
        task.mSessionid = "session-1";
        task.mTimeToStartTask = 1_000;
        task.mTimeToEndTask = 9_000;
        task.mTaskAllSizes = 4_194_304;
        task.mTaskFileSuccessCount = 3;
        task.mChannelDnsCostTimeMap.put("gph1.game.example", 30L);
        task.mChannelSpeedMap.put("gph1.game.example", new JSONArray("[480000,520000]"));
        task.mTaskFailCodeMap.put(5, 1L);
        TaskHandleOp.getInstance().setTaskHandle(task);
        DownloadListenerProxy.setmTotalFileCount(4);
        DownloadInitInfo.getInstances().mProjectId = "g42";
        System.out.println("download report: " + ReportInfo.getInstance().getReportInfo(false));

        // The SDK's settings point at the stand-in.
        SdkMgr sdk = SdkMgr.getInst();
        sdk.setPropStr("UNISDK_JF_GAS3_URL", server.url() + "/gas3");
        sdk.setPropStr("JF_LOG_KEY", "example-log-key");
        sdk.setPropStr("JF_GAMEID", "g42");
        sdk.setPropStr("CHANNEL", "netease");
        sdk.setPropInt("USERINFO_AID", 1001);
        Consts.SERVER_URL = server.url();
        GLFaceDetectData person = new GLFaceDetectData();
        person.realname = "张三";
        person.idNum = "110101199003074514";
        System.out.println("face token: "
                + ExampleHost.<String>await(cb -> new GLFaceTokenTask(cb).addGLFaceDetectData("login", person).execute()));
        System.out.println("real-name match 张三 / 110101199003074514: "
                + ExampleHost.<Boolean>await(cb -> new RealnameMatchTask("张三", "110101199003074514", cb).execute()));
        System.out.println("real-name match 张三 / 310104198812120036: "
                + ExampleHost.<Boolean>await(cb -> new RealnameMatchTask("张三", "310104198812120036", cb).execute()));

        // Two activities started and stopped under the registered module.
        new ApplicationLifecycleModule(RuntimeEnvironment.getApplication(), new ApplicationLifecycleModule.Listener() {
            @Override
            public void onForegroundChanged(boolean isForeground) {
                System.out.println("lifecycle: app " + (isForeground ? "in foreground" : "in background"));
            }

            @Override
            public void onActivityLife(int method, String cls) {
                System.out.println("lifecycle: activity event " + method + " " + cls);
            }
        });
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create().start();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start();
        login.stop();
        game.stop();

        // One client-log post through the native library.
        boolean taken = HttpUtil.postData(server.url() + "/client_log", "{\"event\":\"enter_game\",\"aid\":1001}",
                "1.0.0", "cert-example", "device-1");
        System.out.println("client log taken: " + taken + ", server holds " + server.logs.get(0)[3]);
        server.stop();
    }

    private PayServer pay;
    private ControllerResult result;
    private FragmentActivity shown;

    /** Starts the stand-in payment server and points the SDK's HTTP client at it. */
    private void startPayServer() throws Exception {
        pay = PayServer.start();
        HttpClient.serverUrl = pay.url();
    }

    /** Routes a business from the host app's screen, as an app does, and lays out the screen the SDK opens. */
    private void route(String name, JSONObject json) throws Exception {
        result = null;
        FragmentActivity app = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route(name, app, json, r -> result = r);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        pay.hold(); // as on a device, the server answers once the screen is laid out
        shown = (FragmentActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        pay.release();
    }

    /** The page the SDK's screen shows now. */
    private Fragment page() {
        return shown.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** A view on the page shown now; null while it isn't laid out. */
    private View view(int id) {
        Fragment f = page();
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((InputItemLayout) view(id)).setContent(text);
    }

    /** Runs the main looper until the condition holds: the servers answer on their own threads. */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The user types the SMS code the bank sent to the phone; the business ends and the app's callback answers. */
    private void smsCodeToResult(String job, String phone) throws InterruptedException {
        until(() -> view(R.id.et_input_sms) != null);
        System.out.println(job + ": next page " + page().getClass().getSimpleName() + ", code sent to " + phone);
        ((EditText) view(R.id.et_input_sms)).setText(pay.lastSmsCode(phone));
        view(R.id.btn_done).performClick();
        until(() -> result != null);
        System.out.println(job + ": callback: " + result.code + " " + result.msg + " " + result.otherParams);
    }

    /** The host app routes "card" (type 3) to add a bank card and gives the short password to set. */
    @Test
    public void addCard() throws Exception {
        startPayServer();
        route("card", new JSONObject().put("type", 3).put("isNeedSetShortPwd", true).put("shortPwd", "135790")
                .put("finishPageBtnString", "完成").put("appBizType", "wallet"));
        until(() -> view(R.id.ll_addcard_num_root).getVisibility() == View.VISIBLE);
        System.out.println("add card: opened " + shown.getClass().getSimpleName() + " showing " + page().getClass().getSimpleName());
        // The user types the card number; the bank is looked up, then the holder's data and the SMS code.
        type(R.id.input_card, "6222020000000001");
        until(() -> view(R.id.input_card_type).getVisibility() == View.VISIBLE);
        System.out.println("add card: card " + ((InputItemLayout) view(R.id.input_card_type)).getContent());
        view(R.id.btn_next).performClick();
        until(() -> view(R.id.input_holder_name) != null);
        System.out.println("add card: next page " + page().getClass().getSimpleName());
        type(R.id.input_holder_name, "张三");
        type(R.id.input_cert_no, "11010519491231002X");
        type(R.id.input_bank_phone, "13800000001");
        view(R.id.btn_next).performClick();
        smsCodeToResult("add card", "13800000001");
        pay.stop();
    }

    /** The host app routes "card" to re-sign a card (type 8), then to verify a card for a forgotten password (type 7). */
    @Test
    public void reSignAndForgotPwd() throws Exception {
        startPayServer();
        pay.state.identify("张三", "110101199003074514");
        JSONObject card = pay.state.cardJson(pay.state.addSignedCard("6222021234567890123", "13800138000"), true);
        // Re-sign: the masked number and the card's phone show; next sends the SMS.
        route("card", new JSONObject().put("type", 8).put("reSignCard", card));
        until(() -> view(R.id.input_phone).isShown());
        System.out.println("re-sign: opened " + shown.getClass().getSimpleName() + ": card " + ((InputItemLayout) view(R.id.input_card))
                .getEditText().getText() + ", phone " + ((InputItemLayout) view(R.id.input_phone)).getContent());
        view(R.id.btn_next).performClick();
        smsCodeToResult("re-sign", "13800138000");
        // Forgotten password: the user's card is chosen; its holder's certificate and phone send the bank's SMS.
        route("card", new JSONObject().put("type", 7).put("cards", new JSONArray().put(card)));
        until(() -> view(R.id.btn_forgetpwdhome_next_c) != null);
        System.out.println("forgot password: opened " + shown.getClass().getSimpleName());
        view(R.id.btn_forgetpwdhome_next_c).performClick();
        until(() -> view(R.id.input_cert_no) != null);
        System.out.println("forgot password: verify " + ((TextView) view(R.id.tv_card_info)).getText());
        type(R.id.input_cert_no, "110101199003074514");
        type(R.id.input_bank_phone, "13800138000");
        view(R.id.btn_next).performClick();
        smsCodeToResult("forgot password", "13800138000");
        pay.stop();
    }

    /** The host app routes "pay" for an order the user pays with a new card; the SMS code signs it and pays. */
    @Test
    public void payWithNewCard() throws Exception {
        startPayServer();
        pay.state.identify("张三", "110101199003074514");
        String orderId = pay.state.createOrder("12.50");
        route("pay", new JSONObject().put("orderId", orderId).put("amount", "12.50"));
        until(() -> view(R.id.ll_addcard_num_root).getVisibility() == View.VISIBLE);
        type(R.id.input_card, "6222020000000000013");
        until(() -> view(R.id.input_phone).getVisibility() == View.VISIBLE);
        System.out.println("new-card pay: opened " + shown.getClass().getSimpleName() + " showing " + page().getClass().getSimpleName()
                + ", order " + ((TextView) view(R.id.tv_paymethod_order_amount)).getText());
        type(R.id.input_phone, "13800001111");
        view(R.id.btn_next).performClick();
        smsCodeToResult("new-card pay", "13800001111");
        pay.stop();
    }

    /** The host app routes "pay" for an order paid with one of the user's cards and the short password. */
    @Test
    public void payWithShortPassword() throws Exception {
        startPayServer();
        pay.state.identify("张三", "110101199003074514");
        String quickPayId = pay.state.addSignedCard("6214830000001234", "13800138000");
        pay.state.shortPwd = "123456"; // set earlier, as the card flow's set_short_pay_pwd.htm stores it
        String orderId = pay.state.createOrder("12.50");
        route("pay", new JSONObject().put("orderId", orderId).put("amount", "12.50")
                .put("cards", new JSONArray().put(pay.state.cardJson(quickPayId, false))));
        System.out.println("short-password pay: opened " + shown.getClass().getSimpleName() + " showing " + page().getClass().getSimpleName());
        // The user types the six digits on the keyboard (the grid's hidden number field).
        EditText digits = (EditText) ((ViewGroup) view(R.id.et_payshorty_pwd)).getChildAt(0);
        for (char c : "123456".toCharArray()) {
            digits.append(String.valueOf(c));
        }
        until(() -> result != null);
        System.out.println("short-password pay: callback: " + result.code + " " + result.msg + " " + result.otherParams);
        pay.stop();
    }
}
