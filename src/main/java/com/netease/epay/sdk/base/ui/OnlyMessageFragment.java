package com.netease.epay.sdk.base.ui;

/**
 * Dialog with just a message and the "我知道了" button.
 */
public class OnlyMessageFragment extends TitleMessageFragment {

    public static OnlyMessageFragment getInstance(String msg) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        fragment.setArguments(args(null, msg, false));
        return fragment;
    }
}
