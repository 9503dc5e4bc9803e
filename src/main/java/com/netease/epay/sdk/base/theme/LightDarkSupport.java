package com.netease.epay.sdk.base.theme;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/** Tints icons so they follow the current text colour of the theme. */
public class LightDarkSupport {
    /** Tints a trailing icon (e.g. an expand arrow) with {@code color}. */
    public static void handleSuffixTint(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
