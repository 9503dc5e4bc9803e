package com.netease.epay.sdk.base.util;

import android.util.Base64;

/** Base64 text of binary data (standard alphabet, one line). */
public class SdkBase64 {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
