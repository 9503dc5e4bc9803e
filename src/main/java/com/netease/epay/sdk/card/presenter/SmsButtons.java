package com.netease.epay.sdk.card.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;

/** Puts the "resend code" button beside the SMS field of the SMS page. */
final class SmsButtons {
    private SmsButtons() {
    }

    static SendSmsButton add(AddCard3Fragment host, SendSmsButton.ISendSmsListener listener) {
        View input = host.findV(R.id.et_input_sms);
        SendSmsButton button = new SendSmsButton(host.getContext(), null);
        button.setListener(listener);
        ViewGroup row = (ViewGroup) input.getParent();
        row.addView(button, row.indexOfChild(input) + 1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
