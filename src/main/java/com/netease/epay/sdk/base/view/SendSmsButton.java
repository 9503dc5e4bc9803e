package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.epay.sdk.base.R;

/**
 * "Resend code" button: after a code was sent it waits 60 s, then a tap asks the listener for a
 * new code. It starts waiting when shown, since a code was just sent by the page before.
 */
public class SendSmsButton extends Button {

    private static final long WAIT_MILLIS = 60_000;
    private ISendSmsListener listener;
    private CountDownTimer timer;

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.sendSms();
            }
        });
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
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
