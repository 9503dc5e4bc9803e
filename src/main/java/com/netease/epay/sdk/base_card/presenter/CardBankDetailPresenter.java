/*
 * Drives the card detail screen. It parses the supported bank data from the fragment arguments,
 * holds the selected card and real-name values, and builds the agreement list shown to the user.
 * On confirm, next() hands the card either to AddCardOpenLogic's app flow or to go2BankForm, which
 * requests the web bank form and opens it in WebViewActivity. Both paths send their request
 * through queryBankForm. A face risk failure for a user not yet identified starts face
 * verification through ControllerRouter. That stores the returned verify id as livenessId for
 * later queries, and a successful verification runs next() again.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardBankDetailPresenter {
    public static final String RISK_FACE_AUDITING = "auditing";
    protected CardBankDetailFragment host;
    protected SdkActivity actv;
    protected SupportAddBank bank;// 支持的银行
    public  SupportBankCard card;// 选中的卡
    private String certNo;
    private String trueName;
    protected String supportBanksJson;
    /**
     * Filled after face verification and added to every later bank form query while it is
     * non-empty.
     */
    protected String livenessId;

    /**
     * Created in the constructor with the same host and this presenter, so both objects work
     * against the same fragment and activity.
     */
    AddCardOpenLogic openLogic;//通用跳转逻辑在该类

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        this.actv = (SdkActivity) host.getActivity();
        this.openLogic = new AddCardOpenLogic(host, this);

    }

    /**
     * The selection is also written to the static SupportAddBank.payCard, so it can be read
     * outside this presenter.
     */
    public void setSelectedCard(SupportBankCard card) {
        this.card = card;
        SupportAddBank.payCard = card;
    }

    protected void cacheFaceVerifyId(ControllerResult controllerResult) {
        JSONObject otherParams = controllerResult.otherParams;
        if (otherParams != null) {
            // optString returns an empty string when verifyId is missing, and queryBankForm skips
            // an empty livenessId.
            livenessId = otherParams.optString("verifyId");
        }
    }

    public void initRealNameInfo(String certNo, String trueName) {
        this.certNo = certNo;
        this.trueName = trueName;
    }

    public void initArguments() {
        Bundle args = host.getArguments();
        if (args != null) {
            // The supported bank JSON comes from the host's arguments under the
            // addcard_support_banks key.
            supportBanksJson = args.getString("addcard_support_banks");
            // Gson returns null for null JSON, so bank can be null here, and
            // updateCardChooseLayout receives it as is.
            bank = SdkGson.getGson().fromJson(supportBanksJson, SupportAddBank.class);
            host.updateCardChooseLayout(bank);
           // The help button is shown only when the parsed bank has a non-empty helpAddress.
           // Without a bank, the button's state is left unchanged.
           if(bank!=null){
                host.setRightShow(!TextUtils.isEmpty(bank.helpAddress));
            }
        }
    }

    public String getHelpAddress() {
        if (bank != null) {
            return bank.helpAddress;
        }
        return null;
    }

    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        ArrayList<SignAgreementInfo> agreements;
        if (bank != null && bank.agreementInfos != null) {
            // The bank's list is copied so that inserting the card agreement leaves
            // bank.agreementInfos unchanged. For example, bank agreements [A, B] and a card
            // agreement C give [C, A, B].
            agreements = new ArrayList<>(bank.agreementInfos);
        } else {
            agreements = new ArrayList<>();
        }
        if (card != null) {
            if (card.agreementInfo != null) {
                agreements.add(0, card.agreementInfo);//选中的卡信息中的协议要置顶
            }
        }
        return agreements;
    }

    public JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    public void hostResume(){
        openLogic.hostResume();
    }

    public boolean isIdentified() {
        // A user counts as unidentified when BaseData holds no identity info at all.
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    public boolean needFaceVerify(NewBaseResponse response) {
        // 未实名且需要人脸风控时，走人脸认证
        if (!isIdentified() && containRiskFace(response)) {
            goRealName("unverified_identityInParam");
            return true;
        } else {
            return false;
        }

    }

    protected void goRealName(String scene) {

        // Starts from the risk face request JSON and adds the scene plus the values from
        // initRealNameInfo. Those values stay null if that method was never called.
        JSONObject json = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(json, "sceneType", scene);
        LogicUtil.jsonPut(json, "certNo", certNo);
        LogicUtil.jsonPut(json, "trueName", trueName);

        ControllerRouter.route("face", actv, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The verify id is cached whether or not verification succeeds, but only a success
                // retries next().
                cacheFaceVerifyId(result);
                if (result.isSuccess) {
                    next();
                }
            }
        });
    }

    public boolean containRiskFace(NewBaseResponse response) {
        // True only for retcode 050003 with a face type that is set and is not auditing. A face
        // review that is still auditing does not start a new verification.
        return TextUtils.equals("050003", response.retcode) && response.riskType.faceType != null && !TextUtils.equals(RISK_FACE_AUDITING, response.riskType.faceType);
    }

    public void doneClick() {
        next();
    }

    protected void next() {
        // Does nothing until a card has been selected through setSelectedCard.
        if (card == null) {
            return;
        }

        // Only the bank matched by isTargetBank, with its app installed, takes the app route.
        // Every other card goes straight to the web form.
        if (openLogic.isTargetBank(card)) {
            openLogic.openOuterApp();
        } else {
            go2BankForm();
        }

    }


    public void setShortPwd(String quickPayId) {
        ((IShortPwdConfig) actv).setShortPwd(quickPayId);
    }

    public void go2BankForm() {
        // Uses query type BANK_FORM, where AddCardOpenLogic uses SCHEME. The rest of the request
        // comes from queryBankForm.
        queryBankForm("BANK_FORM", new AbsNetCallback<QueryBankFormInfo>() {
            @Override

            public boolean parseFailureBySelf(NewBaseResponse response) {
                return needFaceVerify(response);
            }


            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo responseInfo) {
                HashMap<String, String> result = new HashMap<>();
                result.put("result", "SUCCESS");
                result.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", result);

                // A response without bankForm opens nothing and only uploads an error report.
                if (responseInfo != null && responseInfo.bankForm != null) {
                    WebViewActivity.launchForFormData(activity, responseInfo.bankForm, bank.bankName,getHelpAddress());
                } else {
                    ExceptionUtil.uploadSentry("EP1501_P");
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Runs the base failure handling first, then tracks a FAILED result with the
                // server's code, message and the client request id.
                super.onUnhandledFail(activity,response);
                Map<String, String> result = new HashMap<>();
                result.put("result", "FAILED");
                result.put("errorSource", "after");
                result.put("errorCode", response.retcode);
                result.put("errorMsg", response.retdesc);
                result.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", result);

            }
        });

    }


    public <T> void queryBankForm(String queryType, INetCallback<T> cb) {
        JSONObject json = getJsonForCard();
        // livenessId exists only after a face verification, so only requests made after one carry
        // the verify id.
        if (!TextUtils.isEmpty(livenessId)) {
            //带上人脸认证得到的livenessId
            LogicUtil.jsonPut(json, "livenessId", livenessId);
        }
        LogicUtil.jsonPut(json, "queryType", queryType);
        // Reads card.bankId, so a card must already be selected. next() checks this before either
        // query path.
        LogicUtil.jsonPut(json, "bankId", card.bankId);
        HttpClient.startRequest("query_bank_form.htm", json, false, actv, cb);
    }


}
