/*
 * Loads the androidmainruns native library when the class is first used and exposes postData,
 * whose work is done in native code.
 */
package com.netease.ntunisdk.modules.clientlog.utils;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HttpUtil {
    static {
        System.loadLibrary("androidmainruns");
    }

    public static native boolean postData(String url, String data, String version, String cert, String id);

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, closes both streams and decodes
     * with the platform default charset. Any exception is logged and yields null.
     */
    private static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int length = 0; (length = is.read(buffer)) != -1; ) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            is.close();
            return baos.toString();
        } catch (Exception e) {
            LogModule.d("ClientLogModule", "streamToString Exception: " + e);
        }
        return null;
    }
}
