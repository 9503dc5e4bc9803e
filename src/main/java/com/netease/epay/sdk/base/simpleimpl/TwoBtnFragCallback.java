package com.netease.epay.sdk.base.simpleimpl;

import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;

/** Two-button dialog callback with empty clicks and no texts, for subclasses to fill. */
public abstract class TwoBtnFragCallback implements TwoButtonMessageFragment.ITwoBtnFragCallback {
    @Override
    public String getMsg() {
        return null;
    }

    @Override
    public String getLeft() {
        return null;
    }

    @Override
    public String getRight() {
        return null;
    }

    @Override
    public void leftClick() {
    }

    @Override
    public void rightClick() {
    }
}
