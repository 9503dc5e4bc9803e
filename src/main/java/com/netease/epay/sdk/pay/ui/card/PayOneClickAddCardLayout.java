package com.netease.epay.sdk.pay.ui.card;

import android.content.Context;

import com.google.gson.Gson;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import java.util.ArrayList;

/**
 * One-click add card on the pay module's first page: a tapped bank is recorded on the pay
 * business, and "more banks" opens the pay module's bank list.
 */
public class PayOneClickAddCardLayout extends OneClickAddCardLayout {

    public PayOneClickAddCardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onBankClick(SupportAddBank bank) {
        super.onBankClick(bank);
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.recordOneClickAddCardClick();
        }
    }

    @Override
    protected void onMoreBanksClick(ArrayList<SupportAddBank> banks) {
        if (getContext() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getContext()).setContentFragment(PayCardBankListFragment.getInstance(new Gson().toJson(banks)));
        }
    }
}
