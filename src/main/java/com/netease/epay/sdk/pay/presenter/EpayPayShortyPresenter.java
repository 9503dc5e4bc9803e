package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayResp;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pays the order with the six-digit short password: pay.htm with the encrypted password, the card
 * and the risk timestamps. Success ends the business; a failure clears the password field.
 */
public class EpayPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {
    private final PayShortyFragment host;

    public EpayPayShortyPresenter(PayShortyFragment host) {
        this.host = host;
    }

    @Override
    public void maxLength(String pwd) {
        final PayController controller = (PayController) ControllerRouter.getController("pay");
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "quickPayId", payQuickPayId(controller));
        LogicUtil.jsonPut(json, "payMethod", "quickpay");
        LogicUtil.jsonPut(json, "challengeType", "shortPwd");
        // The grid gives the MD5 of the digits; it travels AES-encoded with the business key.
        LogicUtil.jsonPut(json, "shortPayPwd", DigestUtil.aesEncode(pwd, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, "hongbaoIds", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(json, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(json, "promotionId", PayConstants.getSelectedPromotionId());
        // Risk data: when each digit was typed or deleted; sent once, then started afresh.
        LogicUtil.jsonPut(json, "pwdInputTimeStamps", new JSONArray(PayData.pwdInputTimeStamps));
        LogicUtil.jsonPut(json, "pwdDelTimeStamps", new JSONArray(PayData.pwdDelTimeStamps));
        PayData.pwdInputTimeStamps.clear();
        PayData.pwdDelTimeStamps.clear();

        HttpClient.startRequest("pay.htm", json, false, host.getActivity(), new NetCallback<PayResp>() {
            @Override
            public void success(FragmentActivity act, PayResp resp) {
                if (controller != null) {
                    BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.SUCCESS, act);
                    event.setObj(JsonBuilder.bankPayToJSON(resp, !TextUtils.isEmpty(controller.quickPayId), null));
                    controller.deal(event);
                }
            }

            @Override
            public void failed(FragmentActivity act, String errorCode, String errorDesc) {
                // The message is shown by the default handling; the user types the password again.
                super.failed(act, errorCode, errorDesc);
                if (host.isAdded()) {
                    host.payResponse(false);
                }
            }
        });
    }

    /** The card added in this business if any, otherwise the chosen card of the user. */
    private static String payQuickPayId(PayController controller) {
        if (controller != null && !TextUtils.isEmpty(controller.quickPayId)) {
            return controller.quickPayId;
        }
        return PayData.nowPayChooser instanceof Card ? ((Card) PayData.nowPayChooser).getBankQuickPayId() : null;
    }
}
