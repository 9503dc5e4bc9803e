package com.netease.ntunisdk.gl_face_detect;

import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for the GAS servers.
 */
public class Utils {

    /** Header carrying the signature of the request body. */
    public static final String SIGN_HEADER = "X-JF-Sign";

    /**
     * Puts the HMAC-SHA256 of body under key, as 64 lower-case hex digits, into headers; the server
     * computes the same over the bytes it receives. Only the body of item is signed. Throws when
     * key is null or empty.
     */
    public static void addJFGasSign(HTTPQueue.QueueItem item, String body, HashMap<String, String> headers,
            String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
        headers.put(SIGN_HEADER, String.format("%064x", new BigInteger(1, sign)));
    }
}
