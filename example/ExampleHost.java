import android.app.Activity;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandle;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.reporter.ReportInfo;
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
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;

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

    /** The game-SDK helpers G1-G5 against the stand-in game server. */
    @Test
    public void gameSdk() throws Exception {
        GameServer server = new GameServer("example-log-key");

        // G1: the download engine's record of a finished task, reported.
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
        System.out.println("G1 download report: " + ReportInfo.getInstance().getReportInfo(false));

        // G2, G3: the SDK's settings point at the stand-in.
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
        System.out.println("G2 face token: "
                + ExampleHost.<String>await(cb -> new GLFaceTokenTask(cb).addGLFaceDetectData("login", person).execute()));
        System.out.println("G3 real-name match 张三 / 110101199003074514: "
                + ExampleHost.<Boolean>await(cb -> new RealnameMatchTask("张三", "110101199003074514", cb).execute()));
        System.out.println("G3 real-name match 张三 / 310104198812120036: "
                + ExampleHost.<Boolean>await(cb -> new RealnameMatchTask("张三", "310104198812120036", cb).execute()));

        // G4: two activities started and stopped under the registered module.
        new ApplicationLifecycleModule(RuntimeEnvironment.getApplication(), new ApplicationLifecycleModule.Listener() {
            @Override
            public void onForegroundChanged(boolean isForeground) {
                System.out.println("G4 app " + (isForeground ? "in foreground" : "in background"));
            }

            @Override
            public void onActivityLife(int method, String cls) {
                System.out.println("G4 activity event " + method + " " + cls);
            }
        });
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create().start();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start();
        login.stop();
        game.stop();

        // G5: one client-log post through the native library.
        boolean taken = HttpUtil.postData(server.url() + "/client_log", "{\"event\":\"enter_game\",\"aid\":1001}",
                "1.0.0", "cert-example", "device-1");
        System.out.println("G5 client log taken: " + taken + ", server holds " + server.logs.get(0)[3]);
        server.stop();
    }
}
