package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.card.ui.AddCard1Fragment;

/**
 * First page of the identity upgrade (card type 4): the plain add-card page; the upgrade tip comes
 * with the identity answer and the type-4 config gives the texts and the degrade rule.
 */
public class UpgradeIdentityAddCardFirstPresenter extends AddCardFirstPresenter {

    public UpgradeIdentityAddCardFirstPresenter(AddCard1Fragment host) {
        super(host);
    }
}
