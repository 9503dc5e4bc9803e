package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.R;

/**
 * "Resend code" button: after a code was sent it waits 60 s, then a tap asks the listener for a
 * new code. It starts waiting when shown, since a code was just sent by the page before.
 */
public class SendSmsButton extends Button {

    private static final long WAIT_MILLIS = 60_000;
    private CountDownTimer timer;

    private SendSmsButton(Context context, ISendSmsListener listener) {
        super(context);
        setOnClickListener(v -> listener.sendSms());
    }

    /** Adds a button after the SMS field {@code input} in its row; a tap asks {@code listener} for a new code. */
    public static SendSmsButton addAfter(View input, ISendSmsListener listener) {
        SendSmsButton button = new SendSmsButton(input.getContext(), listener);
        ViewGroup row = (ViewGroup) input.getParent();
        row.addView(button, row.indexOfChild(input) + 1);
        return button;
    }

    /** Starts the 60 s wait (call it after a code was sent). */
    public void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(false);
        timer = new CountDownTimer(WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.epaysdk_ui_sms_wait, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(R.string.epaysdk_ui_sms_resend);
            }
        };
        timer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            startCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Asked for a new code when the button is tapped. */
    public interface ISendSmsListener {
        void sendSms();
    }
}
