/*
 * Presenter for the second screen of the plain add-card flow, driven by AddCard2Fragment. It reads
 * card facts from the fragment arguments and takes name, certificate number and CVV2 from fixed
 * input-layout indexes, with the phone from a separate phone layout. getPrefillMobilePhone can
 * fetch a previously used phone number to offer to the user. The next button sends the sign SMS
 * through the base class, first asking for confirmation when bank 5006's name check matches.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCard2Fragment;

import java.util.Map;

import org.json.JSONObject;

public class OnlyAddCardSecondPresenter extends BaseAddCardPresenter<AddCard2Fragment> implements AddCard2Fragment.IAddCardSecondPresenter {
    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo; // 可能为 null

    /**
     * Without arguments the fields keep their defaults. With arguments, prefillMobilePhone is
     * replaced by the serialized value, which is null if that key is absent.
     */
    public OnlyAddCardSecondPresenter(AddCard2Fragment fragment) {
        host = fragment;
        actv = (SdkActivity) fragment.getActivity();
        Bundle params = fragment.getArguments();
        if (params != null) {
            isCreditCard = params.getBoolean("addcard_is_credit", false);
            cardNum = params.getString("addcard_card_number");
            bankId = params.getString("addcard_bank_id");
            accountName = params.getString("addcard_account_name");
            mobilePhone = params.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) params.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) params.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    @Override
    public void initView() {
        host.initInputLayout(isCreditCard, accountName);
    }

    @Override
    public void doneClick() {
        host.trackData("cardInfoInput", "nextButton", "click");
        // For bank 5006, a name that matches isCMBUserNameInRegex brings up a confirmation dialog
        // instead of sending. Only the right button sends. The left button has no handler here and
        // simply leaves the user on the form. The return keeps the dialog path from also reaching
        // the send below.
        if ("5006".equals(bankId)) {
            String name = host.getInputLayout().getContent(4);
            if (LogicUtil.isCMBUserNameInRegex(name)) {
                TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return host.getString(R.string.epaysdk_base_cmb_name_warming, name);
                    }

                    @Override
                    public String getLeft() {
                        return host.getString(R.string.epaysdk_base_back_modify);
                    }

                    @Override
                    public String getRight() {
                        return host.getString(R.string.epaysdk_base_confirm_commit);
                    }

                    @Override
                    public void rightClick() {
                        sendAddCardSms("send_sign_authcode.htm");
                    }
                }).show(host.getFragmentManager(), "nameWarning");
                return;
            }
        }
        sendAddCardSms("send_sign_authcode.htm");
    }

    /**
     * Index 4 is read both here and in doneClick, so the warning checks the same name that gets
     * sent.
     */
    @Override
    protected String getCardAccountName() {
        return host.getInputLayout().getContent(4);
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getMobilePhone() {
        return host.phoneLayout.getContent();
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    /**
     * The fragment pushes the chosen expiry here. It is only sent when isCreditCard is true.
     */
    @Override
    public void updateCreditExpire(String validDate) {
        creditExpire = validDate;
    }

    @Override
    protected void trackData(Map<String, String> data) {
        host.trackData("cardInfoInput", "nextButton", "callResult", data);
    }

    /**
     * Returns the phone passed in the arguments, not the number currently typed, which
     * getMobilePhone reads.
     */
    @Override
    public String getInputMobilePhone() {
        return mobilePhone;
    }

    /**
     * The reply replaces prefillMobilePhone, so a later sendAddCardSms sends its phoneType and
     * quickPayId. The number is shown only when it is non-empty.
     */
    public void getPrefillMobilePhone() {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        HttpClient.startRequest("get_prefill_mobile_phone.htm", json, false,
                host.getActivity(), new NetCallback<PrefillMobilePhone>() {

                    @Override
                    public void success(FragmentActivity activity, PrefillMobilePhone prefillMobilePhone) {
                        // The reply is ignored if the screen was hidden or removed while the
                        // request was running.
                        if (host == null || !host.isVisible()) {
                            return;
                        }
                        OnlyAddCardSecondPresenter.this.prefillMobilePhone = prefillMobilePhone;
                        if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                            host.trackData("cardInfoInput", "lastUseMobile", "exposure");
                            host.showPrefillMobile(OnlyAddCardSecondPresenter.this.prefillMobilePhone.mobilePhone);
                        }
                    }
                });
    }

    @Override
    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

}
