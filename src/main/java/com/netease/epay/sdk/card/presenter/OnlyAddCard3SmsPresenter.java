/*
 * Runs the SMS step of adding a card. The done button posts the typed code to the sign path,
 * together with quickPayId and attach, on top of the card business's common JSON. The send button
 * asks the server for a new code. sendSms overwrites the quickPayId and attach fields that
 * clickDone later reads, so a check after a resend uses the newest values. Once the card is
 * signed, an activity that takes a short password gets the server's quickPayId, or the page's own
 * one when the server's is empty.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS page of adding a card: the server checks the code and signs the card, then the activity goes
 * on to the short password with the signed card's quickPayId. The send button asks for a new code.
 */
public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {
    /** Checks the SMS code (quickPayId, authCode, attach) and signs the card. */
    public static final String SIGN_PATH = "sign_card.htm";

    /**
     * Set in initViews. A successful resend starts its countdown, so sendSms relies on initViews
     * having run first.
     */
    private SendSmsButton smsButton;

    public OnlyAddCard3SmsPresenter(AddCard3Fragment host) {
        super(host);
    }

    @Override
    public void initViews() {
        host.showTitleBar();
        // Placed after the SMS input field. The reference is kept so that a successful resend can
        // start its countdown.
        smsButton = SendSmsButton.addAfter(host.findV(R.id.et_input_sms), this);
    }

    @Override
    public void clickDone(String smsVerify) {
        // Starts from the card business's common fields, then adds the three values the sign path
        // checks.
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "authCode", smsVerify);
        LogicUtil.jsonPut(json, "attach", attach);
        // Tracked before the request is sent, so a click is logged even when the request fails.
        host.trackData("codeInput", "nextButton", "click");
        HttpClient.startRequest(SIGN_PATH, json, false, activity, new NetCallback<AddCardInfo>() {
            @Override
            public void success(FragmentActivity act, AddCardInfo info) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                host.trackData("codeInput", "nextButton", "callResult", map);
                // An activity that does not take a short password gets nothing here, and the
                // presenter itself does no navigation.
                if (act instanceof IShortPwdConfig) {
                    ((IShortPwdConfig) act).setShortPwd(TextUtils.isEmpty(info.quickPayId) ? quickPayId : info.quickPayId);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "FAILED");
                map.put("errorCode", response.retcode);
                map.put("errorMsg", response.retdesc);
                host.trackData("codeInput", "nextButton", "callResult", map);
                // Codes that restart the flow (e.g. the card page) are the activity's.
                if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
                    ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
                    return true;
                }
                // Reached only for failures that are not redirects, so the user types a fresh
                // code.
                host.clearInput();
                return super.parseFailureBySelf(response);
            }
        });
    }

    /** A new code: the sign SMS request again with the page's card data; the server's new attach is kept. */
    @Override
    public void sendSms() {
        // Example: a debit card with an empty creditExpire sends only the four card and holder
        // fields, while a credit card also adds validDate and cvv2.
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        Map<String, String> params = new HashMap<>();
        params.put("cardNo", cardNum);
        params.put("mobilePhone", phone);
        params.put("cardAccountName", name);
        params.put("certNo", certNum);
        // cvv2 is sent only together with a non-empty expiry; an empty expiry leaves both out.
        if (!TextUtils.isEmpty(creditExpire)) {
            params.put("validDate", creditExpire);
            params.put("cvv2", creditCvv2);
        }
        // The card and holder fields go through encryptSignParams rather than being written as
        // plain jsonPut keys like the ones below.
        LogicUtil.encryptSignParams(json, params);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "setedShortPwd", true);
        LogicUtil.jsonPut(json, "phoneType", prefillPhoneType);
        LogicUtil.jsonPut(json, "prefillQuickPayId", prefillQuickPayId);
        HttpClient.startRequest("send_sign_authcode.htm", json, false, activity, new NetCallback<AddCardInfo>() {
            @Override
            public void success(FragmentActivity act, AddCardInfo info) {
                // Replaces the quickPayId and attach that clickDone sends, so the next check
                // carries the values tied to the latest code.
                quickPayId = info.quickPayId;
                attach = info.attach;
                smsButton.startCountDown();
            }
        });
    }

    /**
     * The presenter holds nothing to release.
     */
    @Override
    public void onDestroy() {
    }
}
