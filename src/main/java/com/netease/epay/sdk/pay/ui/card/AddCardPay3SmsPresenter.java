package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.PayResp;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS page of the bind-and-pay: the code signs the new card and pays the order in one pay.htm
 * request; success ends the business with the pay result. The resend button sends the same sign
 * SMS request again.
 */
public class AddCardPay3SmsPresenter extends AddCard3SmsBasePresenter {
    /** Not kept by the base presenter, so saved and restored here across recreation. */
    protected String bankId;
    protected String paySchemaId;
    private SendSmsButton sendButton;

    public AddCardPay3SmsPresenter(AddCard3Fragment host) {
        super(host);
    }

    @Override
    public void getExDatasBeforeView(Bundle bundle) {
        super.getExDatasBeforeView(bundle);
        if (bundle == null) return;
        bankId = bundle.getString("addcard_bank_id");
        paySchemaId = bundle.getString(AddCard3Fragment.KEY_PAY_SCHEMA_ID);
    }

    @Override
    public void saveExData(Bundle bundle) {
        super.saveExData(bundle);
        if (bundle == null) return;
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString(AddCard3Fragment.KEY_PAY_SCHEMA_ID, paySchemaId);
    }

    /** Tells where the code went and puts the resend button beside the code field. */
    @Override
    public void initViews() {
        host.findV(R.id.ll_addcard_top_guide).setVisibility(View.VISIBLE);
        ((TextView) host.findV(R.id.tv_addcard_top_guide)).setText(host.getString(R.string.epaysdk_pay_sms_sent_to, phone));
        sendButton = SendSmsButton.addAfter(host.findV(R.id.et_input_sms), this);
    }

    @Override
    public void clickDone(String code) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "authCode", code);
        LogicUtil.jsonPut(json, "attach", attach);
        LogicUtil.jsonPut(json, "chargeId", chargeId);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "paySchemaId", paySchemaId);
        LogicUtil.jsonPut(json, "payMethod", "quickpay");
        LogicUtil.jsonPut(json, "challengeType", "sms");
        LogicUtil.jsonPut(json, "payType", "bindPay");
        LogicUtil.jsonPut(json, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(json, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(json, "promotionId", PayConstants.getSelectedPromotionId());
        host.trackData("codeInput", "nextButton", "click");
        HttpClient.startRequest("pay.htm", json, false, activity, new NetCallback<PayResp>() {
            @Override
            public void success(FragmentActivity act, PayResp resp) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                host.trackData("codeInput", "nextButton", "callResult", map);
                // The new card is signed now, so it is kept as one of the user's cards.
                PayData.bankInputHasStored = true;
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.SUCCESS, act);
                    event.setObj(JsonBuilder.bankPayToJSON(resp, true, null));
                    controller.deal(event);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return smsFailure(response) || super.parseFailureBySelf(response);
            }
        });
    }

    /** Tracks a failed SMS step; a redirect code is the activity's, otherwise the field is cleared. */
    boolean smsFailure(NewBaseResponse response) {
        Map<String, String> map = new HashMap<>();
        map.put("result", "FAILED");
        map.put("errorCode", response.retcode);
        map.put("errorMsg", response.retdesc);
        host.trackData("codeInput", "nextButton", "callResult", map);
        if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
            ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
            return true;
        }
        host.clearInput();
        return false;
    }

    /** A new code: the page's sign SMS request again; the server's new quickPayId and attach are kept. */
    @Override
    public void sendSms() {
        JSONObject json;
        try {
            json = new JSONObject(reSendSmsJsonString);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        HttpClient.startRequest("send_sign_authcode.htm", json, false, activity, new NetCallback<AddCardInfoPay>() {
            @Override
            public void success(FragmentActivity act, AddCardInfoPay info) {
                quickPayId = info.quickPayId;
                attach = info.attach;
                // A new code was sent: the button waits again before the next one.
                sendButton.startCountDown();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Nothing is held beyond the page.
    }
}
