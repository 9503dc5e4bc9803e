package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

/**
 * Opens the one-click bank's detail page (card type, real name, agreements) in the host: the card
 * business's own page in the add-card screens, the plain page in the pay screens.
 */
public class CardBankDetailHelper {

    public void jumpToCardBankDetail(FragmentLayoutActivity activity, String bankJson) {
        if (activity == null) {
            return;
        }
        activity.setContentFragment(activity instanceof ICardConfigMade
                ? OnlyCardBankDetailFragment.getInstance(bankJson)
                : CardBankDetailFragment.getInstance(bankJson));
    }
}
