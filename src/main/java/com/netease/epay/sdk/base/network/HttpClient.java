package com.netease.epay.sdk.base.network;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the SDK's requests to the payment server: the JSON body goes to {@link #serverUrl} + path
 * on a background thread, the answer (one JSON object with "retcode", "retdesc" and the data
 * fields) comes back to the callback on the main thread. Every request also carries
 * "clientRequestId" (a new UUID, also set on the callback), "encodeFactor" (the running
 * business's key the server decrypts its encrypted fields with) and the running order's "orderId".
 */
public class HttpClient {
    /** Base address of the payment server (tests point it at the stand-in). */
    public static String serverUrl = "https://epay-sdk.example/";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "epay-http");
        t.setDaemon(true);
        return t;
    });

    public static <T> void startRequest(String path, JSONObject params, boolean showLoading, FragmentActivity act, INetCallback<T> cb) {
        startRequest(path, () -> params, showLoading, act, cb);
    }

    /** @param cacheable whether the answer may be reused; this client always asks the server */
    public static <T> void startRequest(String path, JSONObject params, boolean showLoading, FragmentActivity act, INetCallback<T> cb, boolean cacheable) {
        startRequest(path, () -> params, showLoading, act, cb);
    }

    /**
     * @param showLoading whether the caller wants a loading view; this client shows none
     * @param act the screen the answer is for: a finishing or destroyed screen gets no callback
     */
    public static <T> void startRequest(String path, IParamsCallback params, boolean showLoading, FragmentActivity act, INetCallback<T> cb) {
        String requestId = UUID.randomUUID().toString();
        if (cb instanceof AbsNetCallback) {
            ((AbsNetCallback<?>) cb).clientRequestId = requestId;
        }
        String factor = LogicUtil.getFactor(ControllerRouter.getTopBus());
        String orderId = ControllerRouter.getTopBus().orderId;
        EXECUTOR.execute(() -> {
            Object data = null;
            NewBaseResponse fail = null;
            try {
                JSONObject given = params.getJsonObject();
                JSONObject body = given == null ? new JSONObject() : new JSONObject(given.toString());
                body.put("clientRequestId", requestId);
                body.put("encodeFactor", factor);
                if (orderId != null && !body.has("orderId")) body.put("orderId", orderId);
                String text = post(serverUrl + path, body.toString());
                LogUtil.d(path + " -> " + text);
                JSONObject answer = new JSONObject(text);
                if (ErrorConstant.CUSTOM_CODE.SUCCESS.code.equals(answer.optString("retcode"))) {
                    Type type = responseType(cb.getClass());
                    data = type == Object.class || type == JSONObject.class ? answer : SdkGson.getGson().fromJson(text, type);
                } else {
                    fail = SdkGson.getGson().fromJson(text, NewBaseResponse.class);
                }
            } catch (IOException e) {
                LogUtil.e(path + " failed: " + e);
                fail = new NewBaseResponse(ErrorConstant.CUSTOM_CODE.NET_ERROR.code, ErrorConstant.CUSTOM_CODE.NET_ERROR.msg);
            } catch (Exception e) {
                LogUtil.e(path + " bad answer: " + e);
                fail = new NewBaseResponse(ErrorConstant.CUSTOM_CODE.DATA_PARSE_ERROR.code, ErrorConstant.CUSTOM_CODE.DATA_PARSE_ERROR.msg);
            }
            Object result = data;
            NewBaseResponse failure = fail;
            new Handler(Looper.getMainLooper()).post(() -> deliver(act, cb, result, failure));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(FragmentActivity act, INetCallback<T> cb, Object data, NewBaseResponse fail) {
        if (act != null && (act.isFinishing() || act.isDestroyed())) {
            return;
        }
        cb.onResponseArrived();
        if (fail == null) {
            cb.success(act, (T) data);
        } else if (!cb.parseFailureBySelf(fail)) {
            cb.onUnhandledFail(act, fail);
        }
    }

    /** T of the callback's class, read from the first generic INetCallback supertype. */
    private static Type responseType(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && INetCallback.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return Object.class;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
