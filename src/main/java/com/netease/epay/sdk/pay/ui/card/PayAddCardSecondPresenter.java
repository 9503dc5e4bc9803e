/*
 * Backs AddCard2Fragment, the card-details step of adding a card during payment. The constructor
 * copies the previous step's card data from the fragment arguments into base-presenter fields. The
 * getters read the live inputs by index: 2 for the cert number, 4 for the name and 5 for the CVV2.
 * doneClick checks the data, can show a name warning, and then calls requestSupportBindPay.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

import java.util.Map;

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<AddCard2Fragment> {

    /**
     * Phone number passed in the arguments; getMobilePhone, by contrast, reads the phone field the
     * user is editing.
     */
    private String mobilePhone; //支付专属，加卡的时候输入的预留手机号
    private BankPayGateInfo bankPayGateInfo;//新签约信息

    public PayAddCardSecondPresenter(AddCard2Fragment fragment) {
        host = fragment;
        actv = (SdkActivity) fragment.getActivity();
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            isCreditCard = bundle.getBoolean("addcard_is_credit", false);
            cardNum = bundle.getString("addcard_card_number");
            bankId = bundle.getString("addcard_bank_id");
            accountName = bundle.getString("addcard_account_name");
            mobilePhone = bundle.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) bundle.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) bundle.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    public void initView() {
        host.initBankInputItemView(isCreditCard, accountName);
    }

    public void updateCreditExpire(String creditInfo) {
        creditExpire = creditInfo;
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    /**
     * The trackData call runs before any check, so a click is logged even when nothing is
     * submitted.
     */
    public void doneClick() {
        final String bankId = this.bankId;
        host.trackData("cardInfoInput", "nextButton", "click");
        // An empty bankId is reported to Sentry and nothing is submitted.
        if (TextUtils.isEmpty(bankId)) {//防止主要信息未填写
            ExceptionUtil.uploadSentry("EP1934_P");
            return;
        }

        if ("5006".equals(bankId)) {
            //招行才有持卡人姓名风险提示
            final String name = host.getInputLayout().getContent(4);
            // A matching name shows a warning dialog instead of submitting. Only its confirm
            // button submits; the left button has no handler here.
            if (LogicUtil.isCMBUserNameInRegex(name)) {
                TwoButtonMessageFragment frag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getLeft() {
                        return host.getString(R.string.epaysdk_base_back_modify);
                    }

                    @Override
                    public String getRight() {
                        return host.getString(R.string.epaysdk_base_confirm_commit);
                    }

                    @Override
                    public String getMsg() {
                        return host.getString(R.string.epaysdk_base_cmb_name_warming, name);
                    }

                    @Override
                    public void rightClick() {
                        requestSupportBindPay(PayAddCardSecondPresenter.this.bankId);
                    }
                });
                frag.show(host.getFragmentManager(), "nameWarning");
                return;
            }
        }

        requestSupportBindPay(this.bankId);
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    //get mobilephone from AddCard2Fragment
    @Override
    protected String getMobilePhone() {
        return host.phonelayout.getContent();
    }

    @Override
    protected String getCardAccountName() {
        return host.getInputLayout().getContent(4);
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }
    @Override
    protected void trackData(Map<String, String> inside) {
        host.trackData("cardInfoInput", "nextButton", "callResult", inside);
    }

    //支付 获取预填手机号
    public void getPrefillMobilePhone() {
        // For a resign pay whose current chooser is a Card, the existing prefill object is filled
        // from that card without a network call and marked as QuickPay.
        if (actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay() && prefillMobilePhone != null && PayData.nowPayChooser instanceof Card) {
            Card card = (Card) PayData.nowPayChooser;
            prefillMobilePhone.mobilePhone = card.getMobilePhone();
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = card.getBankQuickPayId();
            host.setPrefillMobilePhone(card.getMobilePhone());
        } else {
            JSONObject requestJo = new JsonBuilder().build();
            HttpClient.startRequest("get_prefill_mobile_phone.htm", requestJo, false, actv, new NetCallback<PrefillMobilePhone>() {
                @Override
                public void success(FragmentActivity ctx, PrefillMobilePhone resp) {
                    // The server result is kept only while the fragment is visible, and it is
                    // shown and tracked only when the number is non-empty.
                    if (host != null && host.isVisible()) {//页面已不可见时不再显示
                        prefillMobilePhone = resp;
                        if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                            host.trackData("cardInfoInput", "lastUseMobile", "exposure");
                            host.showPrefillMobile(prefillMobilePhone.mobilePhone);
                        }
                    }
                }
            }, false);
        }
    }
}
