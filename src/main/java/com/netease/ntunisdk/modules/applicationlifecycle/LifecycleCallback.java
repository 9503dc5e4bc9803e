/*
 * Tracks activity lifecycle events for the whole application and forwards them to an
 * ApplicationLifecycleModule set through registerCallback. Each event is passed on as an integer
 * code with the activity's simple class name. A counter of started-but-not-stopped activities
 * turns the event stream into foreground and background changes, which are reported separately
 * before the per-event code. Events arriving before a module is registered are dropped.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private ApplicationLifecycleModule applicationLifecycleModule;

    /**
     * Created lazily by getInstance on its first call, with no locking.
     */
    private static LifecycleCallback mInstance;

    //是否为第一次注册
    private boolean mIsRegister = false;

    //应用程序是否位于前台
    private boolean mIsForeground = false;

    /**
     * Only stored and returned here, and nothing in this class reads it.
     */
    private long mApkStartTime = 0;

    //Activity显示前台数量
    private int mFrontNums = 0;

    public static LifecycleCallback getInstance() {
        if (mInstance == null) {
            mInstance = new LifecycleCallback();
        }
        return mInstance;
    }

    public void registerCallback(ApplicationLifecycleModule module) {
        this.applicationLifecycleModule = module;
    }

    public boolean isRegister() {
        return mIsRegister;
    }

    public void setRegister(boolean mIsRegister) {
        this.mIsRegister = mIsRegister;
    }

    public void setApkStartTime(long apkStartTime) {
        mApkStartTime = apkStartTime;
    }

    public long getApkStartTime() {
        return mApkStartTime;
    }

    public boolean isIsForeground() {
        return mIsForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("LifecycleModule", "onActivityCreated:" + activity.getClass().getSimpleName());
        callbackRes(1, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("LifecycleModule", "onActivityStarted:" + activity.getClass().getSimpleName() + "_" + mFrontNums);
        // The move from zero to one started activity marks the app as foreground. For example, A
        // starts (1, foreground reported), B starts (2), A stops (1), then B stops (0, background
        // reported).
        if (mFrontNums == 0) {
            mFrontNums+=1;
            mIsForeground = true;
            callbackRes();
        } else {
            ++mFrontNums;
        }
        // Code 2 means started. The other handlers send 1 for created, 5 resumed, 6 paused, 3
        // stopped, 7 saved state and 4 destroyed.
        callbackRes(2, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("LifecycleModule", "onActivityResumed:" + activity.getClass().getSimpleName());
        callbackRes(5, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("LifecycleModule", "onActivityPaused:" + activity.getClass().getSimpleName());
        callbackRes(6, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("LifecycleModule", "onActivityStopped:" + activity.getClass().getSimpleName() + "_" + mFrontNums);
        --mFrontNums;
        // Only the last stop reports background, and it does so before the stopped event code 3.
        if (mFrontNums == 0) {
            mIsForeground = false;
            callbackRes();
        }
        callbackRes(3, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        callbackRes(7, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("LifecycleModule", "onActivityDestroyed:" + activity.getClass().getSimpleName());
        callbackRes(4, activity.getClass().getSimpleName());
    }

    /**
     * Sends the foreground flag as it stands after the counter update.
     */
    private void callbackRes() {
        if (this.applicationLifecycleModule != null) {
            this.applicationLifecycleModule.callbackRes(mIsForeground);
        }
    }

    private void callbackRes(int method, String cls) {
        if (this.applicationLifecycleModule != null) {
            this.applicationLifecycleModule.callActivityLife(method, cls);
        }
    }
}
