package stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in backend's side of the SDK's field encryption (part of {@link PayServer}): fields
 * come as Base64 of AES/ECB/PKCS5Padding ciphertext under the business key the request carries
 * in "encodeFactor"; a signed field set also carries "sign", the SHA-256 hex of the plain
 * "key=value" pairs sorted by key and joined with '&'.
 */
class Crypto {
    private static final String[] SIGNED = {"cardNo", "mobilePhone", "cardAccountName", "certNo", "validDate", "cvv2"};

    /** The plain text of an encrypted field; null when it isn't valid ciphertext under the key. */
    static String decrypt(JSONObject req, String value) {
        return decrypt(value, req.optString("encodeFactor", null));
    }

    static String decrypt(String value, String key) {
        if (value == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A six-digit password as sent either plain or encrypted under the key. */
    static String password(String value, String key) {
        return value != null && value.matches("\\d{6}") ? value : decrypt(value, key);
    }

    /** The decrypted holder fields of a signed request; fails when the sign doesn't match them. */
    static Map<String, String> signParams(JSONObject req) throws PayState.Fail {
        Map<String, String> p = new TreeMap<>();
        for (String k : SIGNED) {
            if (req.has(k)) p.put(k, decrypt(req, req.optString(k)));
        }
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sorted.append(sorted.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (p.containsValue(null) || !hex("SHA-256", sorted.toString()).equals(req.optString("sign"))) {
            throw new PayState.Fail("010001", "请求签名校验失败");
        }
        return p;
    }

    /** Lowercase hex digest: SHA-256 for signs, MD5 as the app hashes the short password. */
    static String hex(String alg, String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
