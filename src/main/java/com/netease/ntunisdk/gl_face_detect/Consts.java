package com.netease.ntunisdk.gl_face_detect;

/**
 * Settings of the face-detect helpers.
 */
public class Consts {

    /** Base URL of the face-token server; GLFaceTokenTask switches it to the test server. */
    public static String SERVER_URL = "https://common-server.example";
}
