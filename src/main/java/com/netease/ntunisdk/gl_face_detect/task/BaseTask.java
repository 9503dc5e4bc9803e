package com.netease.ntunisdk.gl_face_detect.task;

/**
 * A request to the game server whose result goes to one callback.
 */
public abstract class BaseTask<T> {

    protected final ServerApiCallback<T> mCallback;

    public BaseTask(ServerApiCallback<T> callback) {
        mCallback = callback;
    }

    /** Queues the request; mCallback hears the result on the HTTP queue's thread. */
    public abstract void execute();
}
