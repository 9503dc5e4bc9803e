/*
 * Holds the data shared by both SMS-step presenters of AddCard3Fragment and moves it in and out of
 * a Bundle. getExDatasBeforeView fills the fields from the fragment's arguments or saved state,
 * and saveExData writes the same six keys back so a restored fragment gets the same values.
 * Subclasses supply initViews, clickDone and onDestroy, and the class also serves as the send-SMS
 * button listener.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    AddCard3Fragment host;
    SdkActivity activity;

    public String phone;
    public String reSendSmsJsonString;
    public String quickPayId;
    public String chargeId;
    public String attach;
    public AddCardInfoPay.Amount payOrderAmount;

    /**
     * Built in the fragment's onCreate, so the activity is already attached; the cast requires an
     * SdkActivity host.
     */
    protected AddCard3SmsBasePresenter(AddCard3Fragment host) {
        this.host = host;
        activity = (SdkActivity) host.getActivity();
    }

    public void getExDatasBeforeView(Bundle bundle) {
        // A null bundle leaves every field unchanged, which means null on first use.
        if(bundle == null) return;

        phone = bundle.getString("addcard_phone");
        quickPayId = bundle.getString("addcard_quickPayId");
        chargeId = bundle.getString("addcard_chargeId");
        attach = bundle.getString("addcard_sms_attach");
        payOrderAmount = bundle.getParcelable("pay_order_amount");
        reSendSmsJsonString = bundle.getString(AddCard3Fragment.KEY_RESEND_SMS_JSON);
    }

    /**
     * Keys mirror getExDatasBeforeView exactly; a field added to one method must be added to the
     * other or it is lost on restore.
     */
    public void saveExData(Bundle bundle){
        if(bundle == null) return;

        bundle.putString("addcard_phone", phone);
        bundle.putString("addcard_quickPayId", quickPayId);
        bundle.putString("addcard_chargeId", chargeId);
        bundle.putString("addcard_sms_attach", attach);
        bundle.putParcelable("pay_order_amount", payOrderAmount);
        bundle.putString(AddCard3Fragment.KEY_RESEND_SMS_JSON, reSendSmsJsonString);
    }

    /**
     * Ignores events by default; subclasses may override it.
     */
    public void deal(BaseEvent event) {
    }

    public abstract void initViews();
    public abstract void clickDone(String code);
    public abstract void onDestroy();
}
