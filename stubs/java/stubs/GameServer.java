package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the game SDK's servers, on 127.0.0.1 with a free port: the common server's
 * face-token path, the GAS3 real-name check (any path ending in /realname_match, signed with
 * the X-JF-Sign header) and the client-log endpoint /client_log that libandroidmainruns posts to.
 */
public class GameServer {

    public static final String FACE_TOKEN_PATH = "/api/users/face_recognition/get_ds_token";

    /** The identities the real-name check knows: name -> id card number. */
    private static final Map<String, String> IDENTITIES = Map.of(
            "张三", "110101199003074514",
            "李四", "31010419881212003X");

    /** Client-log posts as received: {X-Version, X-Cert, X-Id, body}. */
    public final List<String[]> logs = new CopyOnWriteArrayList<>();

    private final String mKey;
    private final HttpServer mServer;

    /** key: the shared secret of the request signature (JF_LOG_KEY), also used to make tokens. */
    public GameServer(String key) throws IOException {
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** "http://127.0.0.1:<port>", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            if (path.equals(FACE_TOKEN_PATH)) {
                answer = faceToken(new JSONObject(body));
            } else if (path.endsWith("/realname_match")) {
                answer = realnameMatch(body, ex.getRequestHeaders().getFirst("X-JF-Sign"));
            } else if (path.equals("/client_log") && !body.isEmpty()) {
                logs.add(new String[] {ex.getRequestHeaders().getFirst("X-Version"),
                        ex.getRequestHeaders().getFirst("X-Cert"), ex.getRequestHeaders().getFirst("X-Id"), body});
                answer = "ok";
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** A token for a scene and identity: the keyed hash of the request's fields. */
    private String faceToken(JSONObject req) throws Exception {
        String fields = "";
        for (String k : new String[] {"scene", "realname", "id_num", "game_id"}) {
            if (req.optString(k).isEmpty()) {
                return new JSONObject().put("code", 400).put("msg", "missing " + k).toString();
            }
            fields += req.getString(k) + "|";
        }
        return new JSONObject().put("code", 0).put("face_token", "ft_" + hmac(fields).substring(0, 32)).toString();
    }

    /** Checks the signature of the exact body, then the name and id card against the table. */
    private String realnameMatch(String body, String sign) throws Exception {
        if (!hmac(body).equals(sign)) {
            return new JSONObject().put("code", 401).put("subcode", 0).put("msg", "bad sign").toString();
        }
        JSONObject req = new JSONObject(body);
        boolean match = req.optString("id_card").equalsIgnoreCase(IDENTITIES.get(req.optString("name")));
        return new JSONObject().put("code", 200).put("subcode", 1).put("is_match_realname", match).toString();
    }

    /** HMAC-SHA256 of data under the server's key, lower-case hex. */
    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
    }
}
