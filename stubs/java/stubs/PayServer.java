package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the payment backend the SDK's HttpClient talks to: a small HTTP server on
 * 127.0.0.1 that answers each "xxx.htm" POST (a JSON body) with one JSON object, retcode
 * "000000" on success plus the response model's fields, computed from the request and from what
 * the flow built up so far (see {@link PayState}); the pages the SDK's web view opens are plain
 * HTML. Not a payment system: no real money moves.
 */
public class PayServer {
    public static final String OK = "000000";

    private final HttpServer http;
    /** Everything the flows build up; tests may read and prepare it. */
    public final PayState state = new PayState();
    /** Failures a test asked for: path -> {retcode, retdesc}, answered once. */
    private final Map<String, String[]> failNext = new HashMap<>();
    /** While closed, answers wait: a test holds them while a screen is laid out, as a device's network is slower. */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    private PayServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PayServer start() throws IOException {
        return new PayServer();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the SDK's HttpClient.serverUrl is set to. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers wait from now until {@link #release()}. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    /** The last SMS code sent to a phone, as the user reads it on the phone; null if none. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** The next request to this path answers this failure instead (redirect and error codes). */
    public synchronized void failNext(String path, String retcode, String retdesc) {
        failNext.put(path, new String[]{retcode, retdesc});
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            gate.await();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A page opened by its link carries its fields in the query.
            String query = ex.getRequestURI().getRawQuery();
            JSONObject req = body.trim().startsWith("{") ? new JSONObject(body) : form(body.isEmpty() && query != null ? query : body);
            String page = state.page(path, req);
            if (page != null) {
                type = "text/html; charset=utf-8";
                answer = page;
            } else {
                answer = answer(path, req).toString();
            }
        } catch (PayState.FailWith f) {
            answer = f.answer.toString();
        } catch (PayState.Fail f) {
            answer = fail(f.code, f.getMessage()).toString();
        } catch (Exception e) {
            answer = fail("999999", "系统繁忙，请稍后再试").toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws Exception {
        String[] f = failNext.remove(path);
        if (f != null) {
            return fail(f[0], f[1]);
        }
        JSONObject data = state.handle(path, req, url());
        data.put("retcode", OK);
        data.put("retdesc", "成功");
        return data;
    }

    /** An HTML form's (x-www-form-urlencoded) fields, as the bank's form page posts them. */
    private static JSONObject form(String body) throws Exception {
        JSONObject jo = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                jo.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return jo;
    }

    static JSONObject fail(String code, String desc) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("retcode", code);
            jo.put("retdesc", desc);
        } catch (Exception ignored) {
        }
        return jo;
    }
}
