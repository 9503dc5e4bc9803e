package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;

/**
 * Second page of adding a card to pay an order: the card module's page and layout, driven by
 * PayAddCardSecondPresenter, which checks bind-pay support before the SMS.
 */
public class AddCard2Fragment extends com.netease.epay.sdk.card.ui.AddCard2Fragment {

    /** The phone row, as PayAddCardSecondPresenter names it. */
    InputItemLayout phonelayout;

    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNum, String accountName,
                                               String mobilePhone, PrefillMobilePhone prefill, BankPayGateInfo gateInfo) {
        AddCard2Fragment fragment = new AddCard2Fragment();
        fragment.setArguments(makeArgs(isCredit, bankId, cardNum, accountName, mobilePhone, prefill, gateInfo));
        return fragment;
    }

    /** Adapts the pay presenter (same methods, no shared interface) to the page. */
    @Override
    protected IAddCardSecondPresenter createPresenter() {
        phonelayout = phoneLayout;
        final PayAddCardSecondPresenter p = new PayAddCardSecondPresenter(this);
        return new IAddCardSecondPresenter() {
            @Override
            public void initView() {
                p.initView();
            }

            @Override
            public void doneClick() {
                p.doneClick();
            }

            @Override
            public void updateCreditExpire(String validDate) {
                p.updateCreditExpire(validDate);
            }

            @Override
            public String getInputMobilePhone() {
                return p.getInputMobilePhone();
            }

            @Override
            public void getPrefillMobilePhone() {
                p.getPrefillMobilePhone();
            }

            @Override
            public BankPayGateInfo getBankPayGateInfo() {
                return p.getBankPayGateInfo();
            }
        };
    }

    void initBankInputItemView(boolean isCredit, String accountName) {
        initInputLayout(isCredit, accountName);
    }

    void setPrefillMobilePhone(String phone) {
        showPrefillMobile(phone);
    }
}
