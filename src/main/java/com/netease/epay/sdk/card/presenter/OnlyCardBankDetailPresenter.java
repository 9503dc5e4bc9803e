package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;

import org.json.JSONObject;

/** One-click bank detail page of the card business: its requests carry the card business's fields. */
public class OnlyCardBankDetailPresenter extends CardBankDetailPresenter {

    public OnlyCardBankDetailPresenter(CardBankDetailFragment host) {
        super(host);
    }

    @Override
    public JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonForCard().build();
    }
}
