/*
 * Keys go into a hidden EditText capped at six digits, and every edit passes through the
 * TextWatcher methods, which redraw the boxes and report to the listener. onTextChanged passes
 * each typed or deleted character to riskInput. afterTextChanged fills the first n boxes with a
 * dot, then sends whether the length is six together with an MD5 hex string of the digits, or an
 * empty string when there are none. A tap anywhere on the row focuses the hidden field and asks
 * the input method to show the keyboard.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Six-digit password field: six boxes showing a dot per digit, fed by a hidden number field on
 * the system keyboard. The listener hears each change (the digits only as MD5) and the full
 * password.
 */
public class GridPasswordView extends LinearLayout implements TextWatcher {

    private static final int LENGTH = 6;
    private final TextView[] boxes = new TextView[LENGTH];
    private final EditText input;
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.epaysdk_ui_box_bg);
        // The field that takes the keys: focusable but drawn as nothing.
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops the text at six characters, so complete is reported when the
        // sixth is entered and no later key adds a seventh.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.addTextChangedListener(this);
        // A width of 1 keeps the field in the layout, so it can hold focus and take keys while
        // using almost no room. The six boxes share the rest of the width by weight 1.
        addView(input, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(20);
            boxes[i].setBackgroundResource(R.drawable.epaysdk_ui_box_bg);
            addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setOnClickListener(v -> showKeyBoard());
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    /** False: the system keyboard slides away, so callers wait a moment before switching pages. */
    public boolean isAlwaysOn() {
        return false;
    }

    public void showKeyBoard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case the keyboard is simply not requested.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** After a rotation the keyboard is brought back. */
    public void screenOrientationChange() {
        showKeyBoard();
    }

    public void clearPassword() {
        input.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits that remove as many characters as they insert are skipped. Deleting one digit
        // gives before 1 and count 0, which calls riskInput(true).
        if (listener != null && before != count) {
            listener.riskInput(count < before);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < LENGTH; i++) {
            // With three digits entered, boxes 0 to 2 get a dot and boxes 3 to 5 are cleared.
            boxes[i].setText(i < s.length() ? "●" : "");
        }
        if (listener != null) {
            listener.onPwdChanged(s.length() == LENGTH, s.length() == 0 ? "" : md5(s.toString()));
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the 16-byte digest as non-negative, and %032x pads
            // the result with leading zeros to 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this case is not expected. It is turned
            // into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
