package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * First page of the re-sign pay (type 8): the user's chosen card is signed again, then pays. Its
 * bank, card type and phone come from the card; the typed number must end with its tail.
 */
public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        if (PayData.nowPayChooser instanceof Card) {
            reSignCard = (Card) PayData.nowPayChooser;
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard == null || host == null) {
            return;
        }
        host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
        selectedCardInfo = new SupportBanks();
        selectedCardInfo.bankId = reSignCard.bankId;
        selectedCardInfo.bankName = reSignCard.bankName;
        selectedCardInfo.cardType = reSignCard.cardType;
        showCardInfo();
        if (isIdentified()) {
            // The card's own phone and quick-pay id prefill the phone field.
            prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
            host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
        }
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject param = super.makeQueryCardInfoRequest(cardNo);
        // A complete card shows a masked number, so the server finds it by its quick-pay id.
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(param, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return param;
    }

    @Override
    public void queryCardBin(String cardNo) {
        // A complete card has no typed number to look up.
        if (reSignCard == null || !reSignCard.cardComplete()) {
            super.queryCardBin(cardNo);
        }
    }

    @Override
    public void nextClick(String cardNo) {
        String tail = reSignCard != null ? reSignCard.cardNoTail : null;
        if (tail == null || reSignCard.cardComplete() || cardNo.endsWith(tail)) {
            super.nextClick(cardNo);
        } else if (host != null && host.getFragmentManager() != null) {
            OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, tail))
                    .show(host.getFragmentManager(), "OnlyMessageFragment");
            // The page disabled the button before nextClick.
            host.setButtonEnable(true);
        }
    }
}
