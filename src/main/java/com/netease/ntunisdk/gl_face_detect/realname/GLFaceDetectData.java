package com.netease.ntunisdk.gl_face_detect.realname;

/**
 * The identity a face check is made for.
 */
public class GLFaceDetectData {

    public String realname;
    public String idNum;
}
