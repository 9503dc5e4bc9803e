package com.netease.epay.sdk.card.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

/**
 * Forgot password: the user verifies one of their cards (ForgetPwdHomeFragment, then
 * ForgetPwdValidateFragment and the SMS page) or adds a new one in AddCardActivity.
 */
public class ValidateCardActivity extends FragmentLayoutActivity implements ICardConfigMade {
    private AddCardConfig config;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        setContentFragment(getFirstFragment());
    }

    /** The user's cards from the route, or just the "new card" row when there are none. */
    @Override
    public Fragment getFirstFragment() {
        AddOrVerifyCardController controller = controller();
        return controller == null ? null : ForgetPwdHomeFragment.newInstance(controller.cards, controller.isSmsVerified);
    }

    @Override
    public AddCardConfig getConfig() {
        if (config == null) {
            config = AddCardConfig.getAddCardConfigByType(AddOrVerifyCardController.TYPE_FORGET_PWD);
        }
        return config;
    }

    /** The new-card branch: add the card as in the add-card business, which then ends it. */
    public void gotoForgetPwdHasNoCard() {
        Intent intent = new Intent(this, AddCardActivity.class);
        intent.putExtra("type", AddOrVerifyCardController.TYPE_FORGET_PWD);
        intent.putExtra(AddCardActivity.INTENT_IS_FIND_PWD, true);
        startActivity(intent);
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        AddOrVerifyCardController controller = controller();
        if (controller != null) {
            controller.deal(new BaseEvent(code, this));
        }
    }

    private static AddOrVerifyCardController controller() {
        return (AddOrVerifyCardController) ControllerRouter.getController("card");
    }
}
