/*
 * Shared logic for add-card presenters that send the card-signing SMS request. sendAddCardSms
 * reads the current input through the subclass getters and encrypts the sensitive values into the
 * request JSON. The default callback then opens AddCard3Fragment in add-card mode with the same
 * values, or handles redirects and a face-verification retry when the request fails. Subclasses
 * must set host and actv before sending, and may replace prefillMobilePhone after a prefill
 * lookup.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.AddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAddCardPresenter<T extends FullSdkFragment> {
    protected static final String PREFILL_PHONE_TYPE_QUICKPAY = "QuickPay";
    protected boolean isCreditCard;
    protected String accountName;
    protected String bankId;
    protected String cardNum;
    protected String creditExpire;
    protected T host;
    protected SdkActivity actv;

    /**
     * Starts as an empty instance. Its phoneType and quickPayId go into the request JSON and into
     * the next fragment.
     */
    protected PrefillMobilePhone prefillMobilePhone = new PrefillMobilePhone();

    public boolean isCreditCard() {
        return isCreditCard;
    }


    protected abstract String getCardAccountName();

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract void trackData(Map<String, String> data);


    /**
     * Uses signCardSmsCallback, so a successful reply moves the user on to the SMS-code step.
     */
    protected void sendAddCardSms(String url) {
        sendAddCardSms(url, signCardSmsCallback);
    }

    /**
     * The getters are called here, at send time, so the request carries whatever the user has
     * typed at that moment.
     */
    protected void sendAddCardSms(String url, NetCallback<AddCardInfo> callback) {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();

        // Only the values in this map pass through encryptSignParams. The bankId and prefill
        // fields below go into the JSON as plain values.
        Map<String, String> params = new HashMap<>();
        params.put("cardNo", cardNum);
        params.put("mobilePhone", getMobilePhone());
        params.put("cardAccountName", getCardAccountName());
        params.put("certNo", getCertNo());
        // Expiry and CVV2 are sent only for credit cards. For debit cards both keys are left out
        // entirely.
        if (isCreditCard) {
            params.put("validDate", creditExpire);
            params.put("cvv2", getCVV2());
        }
        LogicUtil.encryptSignParams(json, params);

        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "setedShortPwd", true);
        LogicUtil.jsonPut(json, "phoneType", prefillMobilePhone.phoneType);
        LogicUtil.jsonPut(json, "prefillQuickPayId", prefillMobilePhone.quickPayId);

        HttpClient.startRequest(url, json, false, actv, callback);
    }

    private NetCallback<AddCardInfo> signCardSmsCallback = new NetCallback<AddCardInfo>() {
        // Reads the inputs again instead of caching them, so the next fragment gets the same
        // values the request just sent. If host is null, nothing happens.
        private void goNext(String quickPayId, String attach, boolean setPwd) {
            if (host != null) {
                String certNo = getCertNo();
                String name = getCardAccountName();
                String mobile = getMobilePhone();
                String cvv2 = getCVV2();
                // The null argument is passed in the slot where AddCard3SmsBasePresenter would
                // otherwise read its chargeId.
                AddCard3Fragment fragment = AddCard3Fragment.newInstance(AddCard3Fragment.BIZ_MODE_ADDCARD, bankId, cardNum, mobile, certNo, name, creditExpire, cvv2, quickPayId, attach, null, setPwd, prefillMobilePhone.phoneType, prefillMobilePhone.quickPayId);
                host.addNextFragment2Activity(fragment);
            }
        }

        // The tracking event is recorded before navigating. The server's quickPayId and attach are
        // passed on, and setPwd is always false on this path.
        @Override
        public void success(FragmentActivity activity, AddCardInfo addCardInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("result", "SUCCESS");
            map.put("frid", clientRequestId);
            trackData(map);

            goNext(addCardInfo.quickPayId, addCardInfo.attach, false);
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

            // A redirect takes precedence over every other failure handling. Returning true stops
            // the default error handling from also running.
            if (actv instanceof RedirectHandler && ((RedirectHandler) actv).isRedirectOccur(response.retcode)) {
                ((RedirectHandler) actv).handleRedirect(response.retcode, response.retdesc);
                return true;
            }

            // This retcode starts face verification for response.quickPayId. If it succeeds, the
            // SMS is sent again to send_sign_authcode.htm with the default callback, even if the
            // first request used a different url. If it fails, suggested actions are shown only
            // when the response has some; otherwise nothing more appears.
            if ("017212".equals(response.retcode)) {//做人脸
                JSONObject json = ControllerJsonBuilder.getFaceJson("verify", null, response.quickPayId);
                ControllerRouter.route("face", actv, json,
                        new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult controllerResult) {
                                if (controllerResult.isSuccess) {
                                    sendAddCardSms("send_sign_authcode.htm");
                                } else {
                                    if (response != null) {
                                        if (response.suggestActions != null && response.suggestActions.size() > 0) {
                                            SuggestActionFragment suggestActionFragment = SuggestActionFragment.newInstance(null, response.suggestActions, response.retcode, response.retdesc, false);
                                            LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), actv, false, true);
                                        }
                                    }
                                }
                            }
                        });
                return true;
            }
            // Any other failure falls through to NetCallback's default handling.
            return super.parseFailureBySelf(response);
        }
    };

}
