/*
 * Adapts the first add-card step for re-signing a card held by the "card" controller. The
 * constructor captures that card once. After the parent finishes view setup, it fills the card
 * field from the card and preselects its bank and card type; for identified users it also prefills
 * the phone. For a complete card, card-bin lookups are skipped and the request that queries card
 * info also carries the card's quick-pay id. On Next, a typed number must end with the stored
 * tail; otherwise a message dialog is shown and the flow stops.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {


    /**
     * Stays null when the controller is missing or has no card to re-sign; every override then
     * falls back to the parent's behaviour.
     */
    private Card reSignCard;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            reSignCard = controller.reSignCard;
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            // A complete card shows as a masked, locked number, while an incomplete one only gets
            // a hint asking for the number with that tail.
            host.setReSignCard(reSignCard.cardNoTail,reSignCard.cardComplete());
            showCardTypeIfReSign();
        }
    }

    private void showCardTypeIfReSign() {
        if (reSignCard == null || host == null) {
            return;
        }
        // Builds the selected bank info from the stored card, so the user never picks bank and
        // card type by hand; showCardInfo then displays it.
        selectedCardInfo = new SupportBanks();
        selectedCardInfo.bankId = reSignCard.bankId;
        selectedCardInfo.bankName = reSignCard.bankName;
        selectedCardInfo.cardType = reSignCard.cardType;
        showCardInfo();
        if (isIdentified()) {
            // With a prefill holder, the phone and quick-pay id come straight from the card with
            // the quick-pay type; otherwise the phone is fetched through getPrefillMobilePhone.
            if (prefillMobilePhone != null && reSignCard != null) {
                prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                prefillMobilePhone.phoneType = PREFILL_PHONE_TYPE_QUICKPAY;
                prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
            } else {
                getPrefillMobilePhone();
            }
        }
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject param = super.makeQueryCardInfoRequest(cardNo);
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(param,"prefillQuickPayId",reSignCard.getBankQuickPayId());
        }
        return param;
    }

    @Override
    public void queryCardBin(String cardNo) {
        // A complete card's field is locked and its bank info is already set, so no bin lookup
        // runs.
        if (reSignCard == null || !reSignCard.cardComplete()) {
            super.queryCardBin(cardNo);
        }
    }

    @Override
    public void nextClick(String cardNo) {
        String checkCardNo = reSignCard != null ? reSignCard.cardNoTail : null;
        // With tail "1234", both a typed "6222 0000 0000 1234" and the masked content "**** ****
        // **** 1234" pass; a number ending in "5678" gets the warning.
        if (checkCardNo == null || cardNo.endsWith(checkCardNo)) {
            super.nextClick(cardNo);
        } else {
            if (host != null && host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
                String hint = host.getString(R.string.epaysdk_resign_card_error_warming, checkCardNo);
                OnlyMessageFragment.getInstance(hint).show(host.getFragmentManager(), "OnlyMessageFragment");
                // The fragment disables Next before calling nextClick, so it must be turned back
                // on here or the user is stuck.
                host.setButtonEnable(true);
            }
        }
    }
}
