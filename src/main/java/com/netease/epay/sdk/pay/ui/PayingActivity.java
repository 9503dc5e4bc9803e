package com.netease.epay.sdk.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

/**
 * Pays the order with one of the user's cards (or the card just added) and the short password.
 * Leaving it while the order is open asks first with the retain prompt.
 */
public class PayingActivity extends SdkActivity {

    public static void startActivity(FragmentActivity act) {
        act.startActivity(new Intent(act, PayingActivity.class));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller == null) {
            finish();
            return;
        }
        // Without a card of the user or a card added in this business there is nothing to pay with.
        if (PayData.nowPayChooser == null && TextUtils.isEmpty(controller.quickPayId)) {
            ToastUtil.show(this, "暂无可用的银行卡");
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.NON_RECOVERABLE_ABNORMAL, this));
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, PayShortyFragment.getInstance()).commit();
        }
    }

    /** Fingerprint pay is a module this SDK doesn't hold; the short password stays. */
    public void showFingerprintFragment() {
        ToastUtil.show(this, "暂不支持指纹支付");
    }

    @Override
    public void onBackPressed() {
        // An open order with a discount (as the prompt counts one) or time left gets the retain
        // prompt; otherwise leave.
        long remain = PayData.remainSeconds();
        boolean open = PayData.orderExpireTime == 0 || remain > 0;
        if (open && (remain > 0 || PayRetainDialogFragment.hasDiscountMsg(PayData.discountMsg))) {
            PayRetainDialogFragment.newInstance(this::abort, PayData.discountMsg, remain)
                    .show(getSupportFragmentManager(), "payRetain");
        } else {
            abort();
        }
    }

    /** The user gave up: the business ends as a user abort. */
    private void abort() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
        finish();
    }
}
