/*
 * Keeps a button enabled only while every bound input has text. One shared watcher calls update
 * after each edit, and binding, unbinding or setting the button also calls it. With no inputs
 * bound, the button is enabled; with no button, update does nothing.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/** Enables a button only while every bound input has text. */
public class EditBindButtonUtil {
    private Button button;
    private final List<EditText> editTexts = new ArrayList<>();
    /**
     * One shared watcher instance lets clearEditTexts remove it from each input.
     */
    private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            update();
        }
    };

    /** @param button the button, or null when it is set later by {@link #setButton} */
    public EditBindButtonUtil(Button button) {
        setButton(button);
    }

    public void setButton(Button button) {
        this.button = button;
        update();
    }

    public void addEditText(EditText editText) {
        // The contains check binds an input only once, so the watcher is never registered twice on
        // it.
        if (editText != null && !editTexts.contains(editText)) {
            editTexts.add(editText);
            editText.addTextChangedListener(watcher);
            update();
        }
    }

    /** Unbinds every input. */
    public void clearEditTexts() {
        for (EditText et : editTexts) {
            et.removeTextChangedListener(watcher);
        }
        editTexts.clear();
        update();
    }

    private void update() {
        if (button == null) {
            return;
        }
        // Starts true, so an empty list enables the button; inputs "12" and "" give false.
        boolean filled = true;
        for (EditText et : editTexts) {
            filled &= !TextUtils.isEmpty(et.getText());
        }
        button.setEnabled(filled);
    }
}
