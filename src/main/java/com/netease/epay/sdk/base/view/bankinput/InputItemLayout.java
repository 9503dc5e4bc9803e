package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;

/**
 * One input row: title, edit field, clear button and a tip icon. The row's id says which field
 * it is (input_card, input_card_type, input_phone, input_name, input_idcard) and so its title,
 * hint and keyboard. The card number is shown in groups of four; its tip icon asks for a card
 * scan (local broadcast {@code com.netease.epaysdk.scan.bankcard}).
 */
public class InputItemLayout extends LinearLayout implements TextWatcher {

    private final TextView tvTitle;
    private final EditText editText;
    private final View ivClear;
    private final View ivTips;
    private boolean isCardNumber;
    private boolean formatting;
    private OnInputTextChangeListener textChangeListener;

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.epaysdk_ui_view_input_item, this);
        tvTitle = findViewById(R.id.tv_input_title);
        tvTitle.setVisibility(GONE);
        editText = findViewById(R.id.et_input);
        ivClear = findViewById(R.id.iv_input_clear);
        ivTips = findViewById(R.id.ivTips);
        ivClear.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClear());
        if (getId() != NO_ID) {
            setUpField(getResources().getResourceEntryName(getId()));
        }
    }

    /** Title, hint and keyboard of the field named by the row's id. */
    private void setUpField(String name) {
        switch (name) {
            case "input_card":
                isCardNumber = true;
                // The phone keyboard's input keeps the group spaces (a number field drops them).
                setField(R.string.epaysdk_ui_input_card, R.string.epaysdk_ui_input_card_hint, InputType.TYPE_CLASS_PHONE, 23);
                ivTips.setVisibility(VISIBLE);
                ivTips.setOnClickListener(v -> LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("com.netease.epaysdk.scan.bankcard")));
                break;
            case "input_card_type":
                setField(R.string.epaysdk_ui_input_card_type, 0, InputType.TYPE_NULL, 0);
                break;
            case "input_phone":
                setField(R.string.epaysdk_ui_input_phone, R.string.epaysdk_ui_input_phone_hint, InputType.TYPE_CLASS_PHONE, 11);
                break;
            case "input_name":
                setField(R.string.epaysdk_ui_input_name, R.string.epaysdk_ui_input_name_hint, InputType.TYPE_CLASS_TEXT, 0);
                break;
            case "input_idcard":
                setField(R.string.epaysdk_ui_input_idcard, R.string.epaysdk_ui_input_idcard_hint, InputType.TYPE_CLASS_TEXT, 18);
                break;
            default:
        }
    }

    private void setField(int title, int hint, int inputType, int maxLength) {
        tvTitle.setText(title);
        tvTitle.setVisibility(VISIBLE);
        if (hint != 0) {
            editText.setHint(hint);
        }
        editText.setInputType(inputType);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** The entered text, without the card number's group spaces. */
    public String getContent() {
        String text = editText.getText().toString();
        return isCardNumber ? text.replace(" ", "") : text.trim();
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /** Shows the content read-only. */
    public void disEnabledEditText() {
        editText.setEnabled(false);
        updateClear();
    }

    /** Shows or hides the tip icon. */
    public void setTip(boolean show) {
        ivTips.setVisibility(show ? VISIBLE : GONE);
    }

    /** The button is enabled only while this field (and the util's others) has content. */
    public void bindButton(EditBindButtonUtil util) {
        util.addEditText(editText);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /** Makes the row a chooser: not typed into, a tap anywhere runs the listener. */
    public void setListener(OnClickListener listener) {
        editText.setFocusable(false);
        editText.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    private void updateClear() {
        boolean show = editText.isEnabled() && editText.hasFocus() && editText.length() > 0;
        ivClear.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textChangeListener != null) {
            textChangeListener.onTextChange(s.toString(), start, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClear();
        if (!isCardNumber || formatting) {
            return;
        }
        String raw = s.toString();
        String digits = raw.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (grouped.toString().equals(raw)) {
            return;
        }
        // Keep the cursor after the same number of digits as before the regrouping.
        int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), raw.length()));
        int digitsBefore = raw.substring(0, cursor).replace(" ", "").length();
        formatting = true;
        s.replace(0, s.length(), grouped);
        formatting = false;
        int pos = 0;
        for (int seen = 0; pos < grouped.length() && seen < digitsBefore; pos++) {
            if (grouped.charAt(pos) != ' ') {
                seen++;
            }
        }
        editText.setSelection(Math.min(pos, editText.length()));
    }

    /** The field's text changed: the whole text, and where and how much changed. */
    public interface OnInputTextChangeListener {
        void onTextChange(String content, int start, int count);
    }
}
