package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.controller.ControllerRouter;

/** Encrypts sensitive request fields with the running business's key. */
public class DigestUtil {
    /** The business's AES key, or null without a bus. */
    public static String getAesKey(ControllerRouter.Bus bus) {
        return bus == null ? null : bus.aesKey;
    }

    /**
     * Base64 of the AES ciphertext of {@code text}; the text itself when it cannot be encrypted
     * (no bus or no text), which callers detect by comparing.
     */
    public static String aesEncode(String text, ControllerRouter.Bus bus) {
        String encoded = SdkBase64.encode(AES.encode(text, getAesKey(bus)));
        return encoded == null ? text : encoded;
    }
}
