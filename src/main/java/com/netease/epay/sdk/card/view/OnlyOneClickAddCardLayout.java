/*
 * Records on the running card controller that a one-click bank was tapped, then performs the base
 * click. When no card business is running, only the base click happens.
 */
package com.netease.epay.sdk.card.view;

import android.content.Context;

import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

/** One-click banks of the card business: a tapped bank is recorded (the exit warning changes). */
public class OnlyOneClickAddCardLayout extends OneClickAddCardLayout {

    public OnlyOneClickAddCardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onBankClick(SupportAddBank bank) {
        // Looked up on each click, since the running card controller can end or be replaced.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            controller.recordOneClickAddCardClick();
        }
        super.onBankClick(bank);
    }
}
