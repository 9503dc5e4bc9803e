package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * Dialog with a message and two buttons; texts and clicks come from the callback. It closes on
 * either button.
 */
public class TwoButtonMessageFragment extends SdkFragment implements View.OnClickListener {

    private ITwoBtnFragCallback callback;

    public static TwoButtonMessageFragment getInstance(ITwoBtnFragCallback callback) {
        TwoButtonMessageFragment fragment = new TwoButtonMessageFragment();
        fragment.callback = callback;
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_ui_frag_msg, container, false);
        if (callback == null) {
            // Recreated by the system without its callback: nothing to ask.
            dismissAllowingStateLoss();
            return view;
        }
        ((TextView) view.findViewById(R.id.tv_msg)).setText(callback.getMsg());
        TextView left = view.findViewById(R.id.btn_left);
        TextView right = view.findViewById(R.id.btn_right);
        String leftText = callback.getLeft();
        left.setText(TextUtils.isEmpty(leftText) ? getString(R.string.epaysdk_ui_cancel) : leftText);
        right.setText(callback.getRight());
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (v.getId() == R.id.btn_left) {
            callback.leftClick();
        } else {
            callback.rightClick();
        }
    }

    /** Texts and actions of the dialog; the left button defaults to "取消" and only closes. */
    public interface ITwoBtnFragCallback {
        String getMsg();

        default String getLeft() {
            return null;
        }

        String getRight();

        default void leftClick() {
        }

        void rightClick();
    }
}
