package com.netease.epay.sdk.base.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Wraps a page's content so that, shown inside an activity, it looks like a dialog: the content
 * sits at the bottom over a dimmed background.
 */
public class MockDialogFragmentLayout extends FrameLayout {

    public MockDialogFragmentLayout(FragmentActivity activity, View content) {
        super(activity);
        setBackgroundColor(Color.parseColor("#80000000"));
        // Taps on the dim area don't reach the page below.
        setClickable(true);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
