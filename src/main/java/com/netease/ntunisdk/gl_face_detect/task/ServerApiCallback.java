package com.netease.ntunisdk.gl_face_detect.task;

/**
 * The result of a task: the value on success, otherwise an error code and message.
 */
public interface ServerApiCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
