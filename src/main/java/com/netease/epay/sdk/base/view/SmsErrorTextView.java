package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;

/**
 * "Didn't get the code?" link: a tap explains why the SMS may be missing, worded for a code the
 * bank sent or one the SDK sent.
 */
public class SmsErrorTextView extends TextView implements View.OnClickListener {

    private boolean isBankSend;

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setIsBankSend(boolean isBankSend) {
        this.isBankSend = isBankSend;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            String msg = context.getString(isBankSend ? R.string.epaysdk_ui_sms_error_bank : R.string.epaysdk_ui_sms_error_sdk);
            OnlyMessageFragment.getInstance(msg).show(((FragmentActivity) context).getSupportFragmentManager(), "smsError");
        }
    }
}
