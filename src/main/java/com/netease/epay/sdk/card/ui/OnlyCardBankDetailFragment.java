/*
 * Specializes the card bank detail screen for the add-or-verify-card flow: it installs its own
 * presenter and adds the app business type to request attributes. In a non-identity scene it skips
 * the parent's real-name check and sends errors to the card controller.
 */
package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyCardBankDetailPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankDetailFragment extends CardBankDetailFragment {

    public static FullSdkFragment getInstance(String params) {
        // Uses the parent's helper to attach the params to a new instance.
        return CardBankDetailFragment.setArguments(new OnlyCardBankDetailFragment(), params);
    }

    @Override
    protected void initPresenter() {
        presenter = new OnlyCardBankDetailPresenter(this);
    }

    @Override
    protected void appendAttrs(Map<String, String> newAttr) {
        super.appendAttrs(newAttr);
        // Runs after the parent's additions, so the business type goes into the same map.
        AddOrVerifyCardController.appendAppBizType(newAttr);
    }

    @Override
    protected void checkRealNameStatus() {
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            // No identity info is passed in a non-identity scene
            requestCheckIdentityInfo(null, null);
        } else {
            super.checkRealNameStatus();
        }
    }

    @Override
    protected void dealError(NewBaseResponse response) {
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            // Outside a non-identity scene this override does nothing with the response. If no
            // controller is registered under "card", the error is dropped.
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent(response.retcode, response.retdesc, getActivity()));
            }
        }
    }
}
