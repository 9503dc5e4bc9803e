package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared logic of the pay module's add-card pages: whether the bank supports bind-and-pay, the
 * bank's discount on this order, and the sign SMS that leads to the SMS page. Subclasses supply
 * the typed values through the abstract getters, read at call time.
 */
public abstract class BaseAddCardPresenter<T extends FullSdkFragment> {
    protected T host;
    protected SdkActivity actv;
    protected boolean isCreditCard;
    protected String accountName;
    protected String bankId;
    protected String cardNum;
    protected String creditExpire;
    protected PrefillMobilePhone prefillMobilePhone = new PrefillMobilePhone();
    /** A new card of the chosen bank can pay the order in the same step as it is signed. */
    protected boolean isSupportPay;
    /** The discount shown for the chosen bank; null when none is shown. */
    protected DiscountLogic discountLogic;

    protected abstract String getMobilePhone();

    protected abstract String getCardAccountName();

    protected abstract String getCertNo();

    protected abstract String getCVV2();

    protected abstract void trackData(Map<String, String> data);

    /** Asks whether the bank supports bind-and-pay, then sends the sign SMS (second page). */
    protected void requestSupportBindPay(String bankId) {
        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity act, IsSupportBindPay data) {
                isSupportPay = data.isSupport;
                sendAddCardSms();
            }
        });
    }

    protected void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback) {
        HttpClient.startRequest("query_support_bind_pay.htm", bankJson(bankId), false, actv, callback);
    }

    protected void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback, boolean flag) {
        HttpClient.startRequest("query_support_bind_pay.htm", bankJson(bankId), false, actv, callback, flag);
    }

    protected void requestDeductionByBank(String bankId, NetCallback<GetDeductionByBankMsg> callback) {
        HttpClient.startRequest("get_deduction_by_bank.htm", bankJson(bankId), false, actv, callback);
    }

    protected void requestDeductionByBank(String bankId, NetCallback<GetDeductionByBankMsg> callback, boolean flag) {
        HttpClient.startRequest("get_deduction_by_bank.htm", bankJson(bankId), false, actv, callback, flag);
    }

    private static JSONObject bankJson(String bankId) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "bankId", bankId);
        return json;
    }

    /** Shows the bank's discount in the given area and remembers it for the change check. */
    public void showDiscount(ViewGroup discountView, GetDeductionByBankMsg msg) {
        discountLogic = new DiscountLogic(msg);
        discountView.removeAllViews();
        TextView tv = new TextView(discountView.getContext());
        tv.setText(discountView.getContext().getString(R.string.epaysdk_pay_bank_discount, msg.couponDeductionAmount));
        discountView.addView(tv);
        discountView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the sign SMS for the card: holder data encrypted and signed into the request, then
     * opens the SMS page, which pays the order (bind-and-pay) or only signs the card.
     */
    protected void sendAddCardSms() {
        JSONObject json = new JsonBuilder().addBizType().build();
        Map<String, String> params = new HashMap<>();
        params.put("cardNo", cardNum);
        params.put("mobilePhone", getMobilePhone());
        params.put("cardAccountName", getCardAccountName());
        params.put("certNo", getCertNo());
        // Expiry and CVV2 are sent only for credit cards.
        if (isCreditCard) {
            params.put("validDate", creditExpire);
            params.put("cvv2", getCVV2());
        }
        LogicUtil.encryptSignParams(json, params);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "bindPay", isSupportPay);
        if (prefillMobilePhone != null) {
            LogicUtil.jsonPut(json, "phoneType", prefillMobilePhone.phoneType);
            LogicUtil.jsonPut(json, "prefillQuickPayId", prefillMobilePhone.quickPayId);
        }
        // The SMS page resends the same request.
        final String reSendJson = json.toString();

        HttpClient.startRequest("send_sign_authcode.htm", json, false, actv, new NetCallback<AddCardInfoPay>() {
            @Override
            public void success(FragmentActivity act, AddCardInfoPay info) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                map.put("frid", clientRequestId);
                trackData(map);
                if (host != null) {
                    int mode = isSupportPay ? AddCard3Fragment.BIZ_MODE_ADDCARD_PAY : AddCard3Fragment.BIZ_MODE_ADDCARD;
                    host.addNextFragment2Activity(AddCard3Fragment.newInstance(mode, bankId, getMobilePhone(),
                            info.quickPayId, info.attach, null, info.amount, reSendJson, null));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "FAILED");
                map.put("errorSource", "after");
                map.put("errorCode", response.retcode);
                map.put("errorMsg", response.retdesc);
                map.put("frid", clientRequestId);
                trackData(map);
                // A redirect claimed by the activity (back to the first page) ends handling here.
                if (actv instanceof RedirectHandler && ((RedirectHandler) actv).isRedirectOccur(response.retcode)) {
                    ((RedirectHandler) actv).handleRedirect(response.retcode, response.retdesc);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }
        });
    }

    /** The coupon behind the shown discount; a later answer with another coupon means it changed. */
    public static class DiscountLogic {
        private final String couponId;
        private final String amount;

        DiscountLogic(GetDeductionByBankMsg msg) {
            couponId = msg.couponId;
            amount = msg.couponDeductionAmount;
        }

        public boolean couponEquals(GetDeductionByBankMsg msg) {
            return TextUtils.equals(couponId, msg.couponId) && TextUtils.equals(amount, msg.couponDeductionAmount);
        }
    }
}
