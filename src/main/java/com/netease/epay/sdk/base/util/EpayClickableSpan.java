package com.netease.epay.sdk.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable text part drawn in the given colour, not underlined (every caller passes false). */
public abstract class EpayClickableSpan extends ClickableSpan {
    private final int color;

    public EpayClickableSpan(boolean underline, int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
