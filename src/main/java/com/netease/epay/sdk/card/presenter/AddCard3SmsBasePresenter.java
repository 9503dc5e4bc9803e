/*
 * Holds the card, identity and SMS data for the third add-card step, where the user enters an SMS
 * code. Subclasses implement the SMS-button listener plus clickDone, initViews and onDestroy.
 * getExDatasBeforeView fills the public fields from the fragment's argument bundle, so it has to
 * run before those fields are read.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;

public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    AddCard3Fragment host;
    SdkActivity activity;

    public String bankId;
    public String cardNum;
    public String phone;
    public String certNum;
    public String name;
    public String quickPayId;
    public String creditExpire;
    public String creditCvv2;
    public String chargeId;
    public String attach;
    public String prefillPhoneType;
    public String prefillQuickPayId;


    /**
     * Keeps the fragment and its activity for the subclasses to use. The cast needs the fragment
     * to be attached to an SdkActivity when the presenter is built.
     */
    protected AddCard3SmsBasePresenter(AddCard3Fragment host) {
        this.host = host;
        activity = (SdkActivity) host.getActivity();
    }


    /**
     * A null bundle leaves every field unchanged. A key missing from the bundle sets its field to
     * null.
     */
    public void getExDatasBeforeView(Bundle params) {
        if (params == null) {
            return;
        }
        bankId = params.getString("addcard_bank_id");
        cardNum = params.getString("addcard_card_number");
        phone = params.getString("addcard_phone");
        certNum = params.getString("forget_pwdsms_certNum");
        name = params.getString("addcard_account_name");
        creditExpire = params.getString("addcard_creditExpire");
        creditCvv2 = params.getString("addcard_cvv2");
        quickPayId = params.getString("addcard_quickPayId");
        chargeId = params.getString("addcard_chargeId");
        attach = params.getString("addcard_sms_attach");
        prefillPhoneType = params.getString("prefill_mobile_phonetype");
        prefillQuickPayId = params.getString("prefill_mobile_quickpayid");
    }

    /**
     * Receives the SMS code the user typed.
     */
    public abstract void clickDone(String smsVerify);

    public abstract void initViews();

    public abstract void onDestroy();
}
