/*
 * Bank-list fragment for the payment flow: getInstance stores the bank JSON under KEY_BANK_JSON,
 * and opening a bank's detail page also records a one-click add-card click on the "pay"
 * controller.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

public class PayCardBankListFragment extends CardBankListFragment {
    public static PayCardBankListFragment getInstance(String banks) {
        PayCardBankListFragment payCardBankListFragment = new PayCardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, banks);
        payCardBankListFragment.setArguments(bundle);
        return payCardBankListFragment;
    }

    /**
     * The click is recorded after the base navigation and only when a pay controller exists;
     * CardPayActivity reads it later for the exit message and the pay result.
     */
    @Override
    protected void jumpToCardBankDetail(String cardJsonStr) {
        super.jumpToCardBankDetail(cardJsonStr);

        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.recordOneClickAddCardClick();
        }
    }
}
