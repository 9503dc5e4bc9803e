package com.netease.ntunisdk.modules.applicationlifecycle;

import android.app.Application;

/**
 * Connects the app's activity lifecycle to the host: registers LifecycleCallback on the
 * Application (once per process), records when the app started, and passes each
 * foreground/background change and activity event on to the host's listener.
 */
public class ApplicationLifecycleModule {

    /** What the host hears; method codes are LifecycleCallback's (1 created ... 7 save state). */
    public interface Listener {
        void onForegroundChanged(boolean isForeground);

        void onActivityLife(int method, String cls);
    }

    private final Listener mListener;

    public ApplicationLifecycleModule(Application application, Listener listener) {
        mListener = listener;
        LifecycleCallback callback = LifecycleCallback.getInstance();
        if (!callback.isRegister()) {
            application.registerActivityLifecycleCallbacks(callback);
            callback.setRegister(true);
            callback.setApkStartTime(System.currentTimeMillis());
        }
        callback.registerCallback(this);
    }

    void callbackRes(boolean isForeground) {
        mListener.onForegroundChanged(isForeground);
    }

    void callActivityLife(int method, String cls) {
        mListener.onActivityLife(method, cls);
    }
}
