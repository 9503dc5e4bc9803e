/*
 * Handles the SMS code page when a new card is only signed. clickDone sends the typed code with
 * the inherited quickPayId and attach to sign_card.htm. On success it hands a quick-pay id to the
 * activity, if that activity implements IShortPwdConfig. A failure goes first to the inherited
 * smsFailure, and the default handling runs only when smsFailure does not claim it.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * SMS page of a new card whose bank cannot bind-and-pay: the code only signs the card, then the
 * activity pays with the signed card (setShortPwd with its quickPayId).
 */
public class OnlyAddCard3SmsPresenter extends AddCardPay3SmsPresenter {

    public OnlyAddCard3SmsPresenter(AddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String code) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "authCode", code);
        LogicUtil.jsonPut(json, "attach", attach);
        host.trackData("codeInput", "nextButton", "click");
        HttpClient.startRequest("sign_card.htm", json, false, activity, new NetCallback<AddCardInfo>() {
            @Override
            public void success(FragmentActivity act, AddCardInfo info) {
                // The answer's quickPayId is used when it is non-empty, otherwise the inherited
                // quickPayId. An activity without IShortPwdConfig is given nothing here.
                if (act instanceof IShortPwdConfig) {
                    ((IShortPwdConfig) act).setShortPwd(TextUtils.isEmpty(info.quickPayId) ? quickPayId : info.quickPayId);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return smsFailure(response) || super.parseFailureBySelf(response);
            }
        });
    }
}
