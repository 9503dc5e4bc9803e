package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * Title bar of a page: back button ({@code R.id.ivBack}, wired by the page), title and an
 * optional help icon on the right.
 */
public class ActivityTitleBar extends LinearLayout {

    private final TextView tvTitle;
    private final View ivRight;

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.epaysdk_ui_view_title_bar, this);
        tvTitle = findViewById(R.id.tv_title_bar_title);
        ivRight = findViewById(R.id.iv_title_bar_right);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setRightShow(boolean show) {
        ivRight.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
