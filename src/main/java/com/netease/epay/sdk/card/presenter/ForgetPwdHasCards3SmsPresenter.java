package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS page of the forgot-password card check: the server checks the code with the card's data and
 * the business ends with the verified card. The send button asks for a new code.
 */
public class ForgetPwdHasCards3SmsPresenter extends AddCard3SmsBasePresenter {
    /** Sends the bank's SMS for verifying a signed card (quickPayId plus its data). */
    public static final String SEND_SMS_PATH = "send_verify_card_authcode.htm";
    /** Verifies a signed card with its data (and the SMS code and attach when one was sent). */
    public static final String VERIFY_PATH = "verify_card.htm";

    private SendSmsButton smsButton;

    public ForgetPwdHasCards3SmsPresenter(AddCard3Fragment host) {
        super(host);
    }

    /** The request of a card check: quickPayId plus the card's data, encrypted and signed. */
    public static JSONObject makeVerifyJson(String quickPayId, String certNo, String phone, String validDate, String cvv2) {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        Map<String, String> params = new HashMap<>();
        params.put("certNo", certNo);
        params.put("mobilePhone", phone);
        if (!TextUtils.isEmpty(validDate)) {
            params.put("validDate", validDate);
            params.put("cvv2", cvv2);
        }
        LogicUtil.encryptSignParams(json, params);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        return json;
    }

    /** Verifies the card; when the server agrees the business ends with it (quickPayId, bankId). */
    public static void verifyCard(FragmentActivity act, JSONObject json, final String quickPayId, final String bankId) {
        HttpClient.startRequest(VERIFY_PATH, json, false, act, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object answer) {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.SUCCESS, activity);
                    JSONObject card = new JSONObject();
                    LogicUtil.jsonPut(card, "quickPayId", quickPayId);
                    LogicUtil.jsonPut(card, "bankId", bankId);
                    event.obj = card;
                    controller.deal(event);
                }
            }
        });
    }

    @Override
    public void initViews() {
        host.showTitleBar();
        smsButton = SendSmsButton.addAfter(host.findV(R.id.et_input_sms), this);
    }

    @Override
    public void clickDone(String smsVerify) {
        JSONObject json = makeVerifyJson(quickPayId, certNum, phone, creditExpire, creditCvv2);
        LogicUtil.jsonPut(json, "authCode", smsVerify);
        LogicUtil.jsonPut(json, "attach", attach);
        host.trackData("codeInput", "nextButton", "click");
        verifyCard(activity, json, quickPayId, bankId);
    }

    @Override
    public void sendSms() {
        HttpClient.startRequest(SEND_SMS_PATH, makeVerifyJson(quickPayId, certNum, phone, creditExpire, creditCvv2),
                false, activity, new NetCallback<AddCardInfo>() {
                    @Override
                    public void success(FragmentActivity act, AddCardInfo info) {
                        attach = info.attach;
                        smsButton.startCountDown();
                    }
                });
    }

    @Override
    public void onDestroy() {
    }
}
