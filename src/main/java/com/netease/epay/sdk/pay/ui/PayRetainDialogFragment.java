/*
 * Shows a small dialog whose message is picked once, when the view is built, from its arguments: a
 * discount text, a fixed over-an-hour text, or a live mm:ss countdown that closes the dialog when
 * it runs out. newInstance stores the listener in a static field and packs the discount text and
 * remaining seconds into the arguments, which onCreateView reads before choosing the message. Only
 * the left button reports onAbort; a button click or a cancel clears the listener. Dismissal stops
 * any running countdown.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.pay.R;

import java.util.concurrent.TimeUnit;

public class PayRetainDialogFragment extends SdkFragment implements View.OnClickListener {

    private static final String KEY_DISCOUNT_MSG = "discountMsg";
    private static final String KEY_TICK_COUNT = "tickCount";
    /**
     * Static, so one listener is shared by every instance: each newInstance call replaces it, and
     * it is not part of the arguments bundle.
     */
    private static Callback callback;

    private TextView tvMsg;
    private String discountMsg;
    /**
     * Remaining time in seconds; it is turned into milliseconds for the timer and compared against
     * one hour in seconds.
     */
    private long tickCount;
    private CountDownTimer tickCountDownTimer;

    private boolean hasDiscountMsg() {
        return hasDiscountMsg(discountMsg);
    }

    /** Whether this discount text is a discount; the pay screen asks before opening the prompt. */
    static boolean hasDiscountMsg(String discountMsg) {
        // Null, empty and the exact zero-amount text "-¥0.00" all count as no discount; any other
        // text, such as "-¥5.00", counts.
        return !TextUtils.isEmpty(discountMsg) && !"-¥0.00".equals(discountMsg);
    }

    private boolean hasLongRemainTime() {
        // Strictly greater: 3600 seconds still takes the countdown branch, while 3601 takes the
        // fixed text.
        return tickCount > TimeUnit.HOURS.toSeconds(1);
    }

    /**
     * A discount message wins even when plenty of time remains; the countdown is used only when
     * both other checks fail.
     */
    private void initMsg() {
        if (hasDiscountMsg()) {
            showDiscountMsg();
        } else if (hasLongRemainTime()) {
            showLongTimeMsg();
        } else {
            showShortTimeMsg();
        }
    }

    /**
     * Call before showing: the listener is set here, not when the fragment is created by the
     * system.
     */
    public static PayRetainDialogFragment newInstance(Callback callback, String discountMsg, long tickCount) {
        PayRetainDialogFragment.callback = callback;
        PayRetainDialogFragment fragment = new PayRetainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DISCOUNT_MSG, discountMsg);
        bundle.putLong(KEY_TICK_COUNT, tickCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showDiscountMsg() {
        String tips = getString(R.string.epaysdk_pay_retain_discount, discountMsg);
        tvMsg.setText(Html.fromHtml(tips));
    }

    private void showLongTimeMsg() {
        tvMsg.setText(R.string.epaysdk_pay_retain_gt_hour);
    }

    private void showShortTimeMsg() {
        // Runs for tickCount seconds, ticking once per second; when it ends the dialog closes
        // itself.
        tickCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(tickCount), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShortTimeMsg(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
            }
        };
        // Fills the text before the timer starts, so the view is never empty.
        updateShortTimeMsg(tickCount);
        tickCountDownTimer.start();
    }

    private void updateShortTimeMsg(long remainSecond) {
        // Example: 125 seconds gives minute 2 and second 5, formatted as "02:05"; minutes do not
        // wrap, so 3600 gives "60:00".
        long minute = TimeUnit.SECONDS.toMinutes(remainSecond);
        long second = remainSecond - TimeUnit.MINUTES.toSeconds(minute);
        String time = String.format("%02d:%02d", minute, second);
        String tips = getString(R.string.epaysdk_pay_retain_lt_hour, time);
        tvMsg.setText(Html.fromHtml(tips));
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the dialog, but only the left one calls onAbort. The listener is
        // cleared after either click.
        dismissAllowingStateLoss();
        if (view.getId() == R.id.btn_left && callback != null) {
            callback.onAbort();
        }
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            discountMsg = args.getString(KEY_DISCOUNT_MSG);
            // Without arguments the text stays null and tickCount stays 0, so the zero-length
            // countdown branch is used.
            tickCount = args.getLong(KEY_TICK_COUNT);
        }

        // tvMsg must be assigned before initMsg, because every message branch writes to it.
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_retain, null);
        Button positiveBtn = view.findViewById(R.id.btn_left);
        Button negativeBtn = view.findViewById(R.id.btn_right);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        tvMsg = view.findViewById(com.netease.epay.sdk.base.R.id.tv_msg);
        initMsg();
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closed by back or a touch outside: the listener is not kept past the dialog.
        callback = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A timer exists only in the countdown branch; cancelling it stops ticks from updating a
        // dismissed view.
        if (tickCountDownTimer != null) {
            tickCountDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fixed 300dp width, with the height following the content.
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface Callback {
        void onAbort();
    }
}
