package com.netease.epay.sdk.base.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the SDK's screens: applies the orientation lock and the status-bar style, then
 * hands creation to {@link #onCreateSdkActivity(Bundle)}.
 */
public abstract class SdkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldLockScreenOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTransparentStatusBar()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        onCreateSdkActivity(savedInstanceState);
    }

    /** The screen's own creation; subclasses set their content here. */
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
    }

    /** True keeps the screen in portrait. */
    protected boolean shouldLockScreenOrientation() {
        return false;
    }

    /** True draws the page under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
