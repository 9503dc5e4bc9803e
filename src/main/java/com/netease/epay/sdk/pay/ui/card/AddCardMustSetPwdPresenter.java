package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

/**
 * Before a card added by one-click add card pays password-free, the user must have a short
 * password: without one the setPwd business runs first, and the pay continues in
 * {@link #addCardNextStep()} once it is set.
 */
public class AddCardMustSetPwdPresenter {

    /**
     * Returns true when the pay waits for the password to be set. That is when the user has none,
     * or when a pay with the added card was already tried (the server asked for a password).
     */
    public boolean preSignPayCard(final FragmentActivity act) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        boolean triedBefore = controller != null && !TextUtils.isEmpty(controller.quickPayId);
        if (BaseData.hasShortPwd && !triedBefore) {
            return false;
        }
        ControllerRouter.route("setPwd", act, ControllerJsonBuilder.getSetPwdJson(false, false, null, 2), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    addCardNextStep();
                    return;
                }
                // No password, no password-free pay: the business ends with the setPwd failure.
                ToastUtil.show(act, result.msg);
                PayController payController = (PayController) ControllerRouter.getController("pay");
                if (payController != null) {
                    payController.deal(new BaseEvent(result.code, result.msg, act));
                }
            }
        });
        return true;
    }

    /** The password is set; subclasses continue the pay. */
    protected void addCardNextStep() {
        BaseData.hasShortPwd = true;
    }
}
