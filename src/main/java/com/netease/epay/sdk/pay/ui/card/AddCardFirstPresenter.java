/*
 * Runs the first step of adding a bank card during payment. It loads identity data, then fetches
 * the supported-bank list and the one-click gate-sign bank list in parallel, and builds the view
 * once both responses have been counted. While the user types, a card-prefix query picks a bank
 * when exactly one matches, which sets off requests for bind-pay support, coupon deduction and
 * pay-gate info. Pressing next fetches full card info, checks bind-pay support and the discount
 * again, and then either calls sendAddCardSms or opens AddCard2Fragment. Local broadcasts from the
 * scan and bank-chooser screens feed the same state; the constructor registers them and destory
 * unregisters them.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AddCardNumber;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryBankInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_pay.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.hybrid.OneKeyAddCardPayHandler;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Works through host, the AddCard1Fragment, and actv, the SdkActivity taken from it at
 * construction. Callbacks write their results into shared fields that later steps read.
 */
public class AddCardFirstPresenter extends BaseAddCardPresenter<AddCard1Fragment> {
    /**
     * Set by the prefix query or the bank-chooser broadcast. It is null when the prefix matched
     * zero banks or more than one.
     */
    protected SupportBanks selectedCardInfo;//暂存当前选择的卡
    /**
     * Latest get_payGate_info_by_bank result. isNeedCvv2 reads it, and goNextPage forwards it to
     * the second step.
     */
    private BankPayGateInfo bankPayGateInfo;
    private QueryBankInfo queryBankInfo;
    private QuerySupportAddBanksInfo querySupportAddBanksInfo;
    /**
     * Number of responses counted from queryBanks and querySupportAddBanks. It is reset to 0 in
     * preInitView before both requests start.
     */
    private int arrived;
    /**
     * Serialized bank info handed to the bank chooser in changeCard. It is only set when at least
     * one bank is supported.
     */
    String supportBanksJson;

    /**
     * Fires on the local scan broadcast and routes to the "bankcardScan" controller with the
     * user's name. A successful result fills the card number field.
     */
    BroadcastReceiver bankScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ControllerRouter.route("bankcardScan", actv, ControllerJsonBuilder.getBankScanJson(BaseData.userName), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        host.setBankCardNumber(result.msg);
                    } else {
                        // Failures with code "FC0000" are dropped without a toast.
                        if (!"FC0000".equals(result.code)) {
                            ToastUtil.show(actv, result.msg);
                        }
                    }
                }
            });
        }
    };


    /**
     * Rebuilds the selection from the chooser's extras and calls showCardInfo, which starts fresh
     * support, discount and pay-gate requests for the new bank.
     */
    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks bankInfo = new SupportBanks();
                bankInfo.cardType = intent.getStringExtra("addcard_card_type");
                bankInfo.bankId = intent.getStringExtra("addcard_bank_id");
                bankInfo.bankName = intent.getStringExtra("addcard_bank_name");
                selectedCardInfo = bankInfo;
                showCardInfo();

                Map<String, String> attr = new HashMap<>();
                attr.put("bankId", selectedCardInfo != null ? selectedCardInfo.bankId : "");
                // showCardInfo has already run, so isCreditCard matches a "credit" or "debit"
                // choice. For any other type it keeps its previous value.
                attr.put("cardType", isCreditCard ? "credit" : "debit");
                attr.put("bankName", selectedCardInfo != null ? selectedCardInfo.bankName : "");
                host.trackData("normalBind", "cardTypeConfirm", "click", attr);
            }
        }
    };

    /**
     * Registers both receivers on actv's LocalBroadcastManager; destory must run to unregister
     * them. The cast needs host.getActivity() to be an SdkActivity, or it throws
     * ClassCastException.
     */
    public AddCardFirstPresenter(AddCard1Fragment host) {
        this.host = host;
        actv = (SdkActivity) host.getActivity();
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankScanReceiver, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    /**
     * Prefers the real name stored by the identity request, and falls back to the accountName
     * returned by query_card_info.
     */
    @Override
    protected String getCardAccountName() {
        return TextUtils.isEmpty(BaseData.userName) ? accountName : BaseData.userName;
    }

    /**
     * This step collects neither CVV2 nor a certificate number, so both getters return null.
     */
    @Override
    protected String getCVV2() {
        return null;
    }

    @Override
    protected String getCertNo() {
        return null;
    }


    /**
     * Requests identity info. onResponseArrived continues the page setup whether or not the
     * request succeeded. success only stores the name and identity in the global BaseData, which
     * isIdentified and setBankCardEditHint read later.
     */
    public void initView() {
        HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, actv, new NetCallback<IdentityData>() {
            @Override
            public void onResponseArrived() {

                // Stops here when the fragment is hidden or the activity is finishing, so no view
                // work is done on a dead screen.
                if (host == null || !host.isVisible() || actv == null || actv.isFinishing()) {
                    return;
                }
                preInitView();
            }

            @Override
            public void success(FragmentActivity fa, IdentityData data) {
                // A missing identity leaves the BaseData globals unchanged.
                if (host == null || data == null || data.identityInfo == null) {
                    return;
                }
                BaseData.userName = data.identityInfo.trueName;
                BaseData.identityInfo = data.identityInfo;
            }
        });

    }

    /**
     * Resetting arrived before starting the two requests means a repeated initView waits for two
     * new responses, not stale ones.
     */
    protected void preInitView() {
        host.initView();
        //重置收到的网络 response 数
        arrived = 0;
        queryBanks();
        querySupportAddBanks();
    }

    /**
     * Lays out the one-click banks first, then applies the normal bank list, hint and dialogs.
     */
    protected void afterInitView() {
        afterRequstAddCardBanks();
        afterRequestBanks();
    }


    /**
     * Proceeds only after both queryBanks and querySupportAddBanks have counted a response, so the
     * view is built once, from whichever callback comes second.
     */
    protected void updateView() {
        if (arrived < 2) {
            return;
        }
        afterInitView();
        host.showAddCardView();
    }


    /**
     * Adds the pay controller's bankStyleId when one is set. Any response is counted, but only
     * success calls updateView itself.
     */
    protected void queryBanks() {
        JSONObject param = new JsonBuilder().addBizType().build();
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && !TextUtils.isEmpty(payController.bankStyleId)) {
            LogicUtil.jsonPut(param, "bankStyleId", payController.bankStyleId);
        }
        HttpClient.startRequest("query_bank_info.htm", param, false, actv, new NetCallback<QueryBankInfo>() {
            @Override
            public void onResponseArrived() {
                super.onResponseArrived();
                arrived++;
            }

            @Override
            public void success(FragmentActivity fa, QueryBankInfo data) {
                queryBankInfo = data;
                updateView();
            }
        });
    }


    /**
     * Sends payType only for "preAuth". When the CMB app is missing, bankAppInstallFlag carries
     * the string form of {"cmbAppInstallFlag":false}, not a nested object.
     */
    protected void querySupportAddBanks() {
        JSONObject requestJsObj = new JsonBuilder().addBizType().build();
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(requestJsObj, "payType", BaseData.payType);
        }

        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject appObjInfo = new JSONObject();
            LogicUtil.jsonPut(appObjInfo, "cmbAppInstallFlag", false);
            LogicUtil.jsonPut(requestJsObj, "bankAppInstallFlag", appObjInfo.toString());
        }
        HttpClient.startRequest("query_gate_sign_bank_list.htm", requestJsObj, false, actv, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void onResponseArrived() {
                super.onResponseArrived();
                // Counted even when the request fails: the failure still counts toward the two
                // responses updateView waits for, and onUnhandledFail below shows the page.
                arrived++;
            }

            @Override
            public void success(FragmentActivity fa, QuerySupportAddBanksInfo data) {
                querySupportAddBanksInfo = data;
                updateView();
            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse errorResponse) {
                //放过这个异常，只展示普通绑卡
                updateView();
            }
        }, false);
    }


    /**
     * Does nothing when query_bank_info did not succeed. Otherwise it flattens supportBanks
     * through LogicUtil.getSupportBanks, sets the input hint, shows the bank list only when ifShow
     * is set, and shows the limit dialog and first-bind text when those fields are non-empty.
     */
    private void afterRequestBanks() {
        if (queryBankInfo == null)
            return;

        ArrayList<SupportCardTypeObj> banks = LogicUtil.getSupportBanks(this.queryBankInfo.supportBanks, null);
        setBankCardEditHint(banks);
        // supportBanksJson stays unset when no bank is supported, and changeCard then shows
        // an error instead of the chooser.
        if (banks.size() > 0) {
            supportBanksJson = queryBankInfo.toString();
        }
        if (queryBankInfo.ifShow) {
            host.show(banks, queryBankInfo.toString());
        }
        if (!TextUtils.isEmpty(queryBankInfo.toastMsg)) {
            host.showPromptLimitDialog(queryBankInfo.toastMsg);
        }
        if (!TextUtils.isEmpty(queryBankInfo.firstBindDesc)) {
            host.showFirstBindDesc(queryBankInfo.firstBindDesc);
        }
    }

    /**
     * Both requests start before the label changes, and each handles an empty bankId itself.
     * Example: bankName "X" with cardType "credit" shows "X 信用卡" and sets isCreditCard true. An
     * unknown type shows the bare bank name and leaves isCreditCard unchanged.
     */
    protected void showCardInfo() {

        String bankId = selectedCardInfo == null ? null : selectedCardInfo.bankId;
        getSupportBindPay(bankId);
        getCvv2Info(bankId);
        if (selectedCardInfo == null) {
            isCreditCard = false;
            host.showCardInfo(null);
            return;
        }

        String cardName;
        if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
            cardName = selectedCardInfo.bankName + " 信用卡";
            isCreditCard = true;
        } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
            cardName = selectedCardInfo.bankName + " 储蓄卡";
            isCreditCard = false;
        } else {
            cardName = selectedCardInfo.bankName;
        }

        host.showCardInfo(cardName);
    }

    /**
     * Sends bankId nested under payGateInfo with bizType "order". The reply updates the agreement
     * and button, and decides through isNeedCvv2 whether the SMS can be sent from this step.
     */
    private void getCvv2Info(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }

        JSONObject requestJson = new JsonBuilder().build();
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "bankId", bankId);
        LogicUtil.jsonPut(requestJson, "payGateInfo", jsonObject);
        LogicUtil.jsonPut(requestJson, "bizType", "order");
        HttpClient.startRequest("get_payGate_info_by_bank.htm", requestJson, false, actv, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity fa, BankPayGateInfo data) {
                bankPayGateInfo = data;
                host.updateAgreementAndButton(data);
            }
        }, false);
    }


    /**
     * With no bank, bind-pay support and the discount are cleared at once. Otherwise the deduction
     * is only fetched when the server reports that bind-pay is supported.
     */
    private void getSupportBindPay(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            isSupportPay = false;
            discountLogic = null;
            host.showDiscount(null);
            return;
        }

        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity fa, IsSupportBindPay data) {
                isSupportPay = data.isSupport;
                if (!isSupportPay) {
                    discountLogic = null;
                    host.showDiscount(null);
                    return;
                }

                getDeductionByBank(bankId);
            }
        }, false);
    }

    /**
     * A null reply or an empty couponDeductionAmount clears the discount. Any other reply is shown
     * as is.
     */
    private void getDeductionByBank(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }

        requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public void success(FragmentActivity fa, GetDeductionByBankMsg data) {
                if (data == null || TextUtils.isEmpty(data.couponDeductionAmount)) {
                    discountLogic = null;
                    host.showDiscount(null);
                    return;
                }

                host.showDiscount(data);
            }
        }, false);
    }

    /**
     * True only for an identified user whose bank gate does not require CVV2. With no gate info
     * yet, CVV2 counts as not needed.
     */
    public boolean canSendAuthCode() {
        return isIdentified() && !isNeedCvv2();
    }

    private boolean isNeedCvv2() {
        if (bankPayGateInfo != null && bankPayGateInfo.payGateInfo != null) {
            if (bankPayGateInfo.payGateInfo.isNeedCvv2) {
                return true;
            }
        }
        return false;
    }

    protected boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    /**
     * Stores the typed number for the later steps and tracks the tap. The request body carries the
     * number encrypted by makeQueryCardInfoRequest.
     */
    public void nextClick(String text) {
        cardNum = text;
        final Map<String, String> attr = new HashMap<>();
        attr.put("cardNum", String.valueOf(text.length()));
        // Logs only the length and at most the first 6 characters (the BIN), e.g. a 19-digit
        // number logs cardNum "19" and its first 6 digits.
        attr.put("cardPrefix", text.length() > 6 ? text.substring(0, 6) : text);
        host.trackData("normalBind", "nextButton", "click", attr);

        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(cardNum), false, actv, new NetCallback<AddCardNumber>() {
            @Override
            public void onResponseArrived() {
                // Runs on every response, success or failure, so the next button is enabled again
                // in both cases.
                host.setButtonEnable(true);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // For retcode "090109", the key from DigestUtil.getAesKey is reported as event
                // "EP_090109" through PacManHelper.
                if ("090109".equals(response.retcode)) {
                    String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                    Watch.Builder builder = new SWBuilder();
                    builder.action("EP_090109");
                    builder.extra("key", key);
                    PacManHelper.eat(builder.build());
                }

                // The failure fields are added to the same attr map used for the click, then
                // default parsing decides whether the failure is handled.
                attr.put("result", "FAILED");
                attr.put("errorSource", "after");
                attr.put("errorCode", response.retcode);
                attr.put("errorMsg", response.retdesc);
                attr.put("frid", clientRequestId);
                host.trackData("normalBind", "nextButton", "callResult", attr);

                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity fa, AddCardNumber data) {
                attr.put("result", "SUCCESS");
                attr.put("frid", clientRequestId);
                host.trackData("normalBind", "nextButton", "callResult", attr);

                dealCardNumResponse(data);
            }

            @Override
            public void onUnhandledFail(final FragmentActivity act, final NewBaseResponse response) {
                // Retcodes in ErrorConstant.changeBankList open a two-button dialog with the
                // server's message. The right button finishes this activity, sets foceToPayChooser
                // on the pay controller and starts PayingActivity. The left button does nothing.
                // All other codes get the default handling.
                if (ErrorConstant.changeBankList.contains(response.retcode)) {
                    DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                    TwoButtonMessageFragment content = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public void rightClick() {
                            act.finish();
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.foceToPayChooser = true;
                            }
                            PayingActivity.startActivity(act);
                        }

                        @Override
                        public void leftClick() {

                        }

                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return "更换支付方式";
                        }
                    });
                    LogicUtil.showFragmentInActivity(content, act);
                } else {
                    super.onUnhandledFail(act, response);
                }

            }
        });
    }


    /**
     * A null text yields only the bizType fields. The "encrypted" flag is true only when aesEncode
     * returned something different from the input, so an unchanged result is sent as plain text
     * with the flag set to false.
     */
    protected JSONObject makeQueryCardInfoRequest(String text) {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        if (text != null) {
            String encrypted = DigestUtil.aesEncode(text, ControllerRouter.getTopBus());
            LogicUtil.jsonPut(jsonObject, "encrypted", !text.equals(encrypted));
            LogicUtil.jsonPut(jsonObject, "cardNo", encrypted);
        }
        return jsonObject;
    }


    /**
     * Selects the bank only when the prefix matches exactly one supporting bank, and clears the
     * selection otherwise. Identified users also get the prefilled phone.
     */
    public void queryCardBin(String text) {
        cardNum = text;
        HttpClient.startRequest("query_card_info_by_prefix.htm", makeQueryCardInfoRequest(cardNum), false, actv, new NetCallback<QueryBankInfo>() {

            @Override
            public void success(FragmentActivity activity, QueryBankInfo data) {
                if (data == null || !data.onlyOneSupportBank()) {
                    selectedCardInfo = null;
                } else {
                    selectedCardInfo = data.supportBanks.get(0);
                }
                showCardInfo();
                if (null != BaseData.identityInfo && BaseData.identityInfo.identified) {
                    getPrefillMobilePhone();
                }
            }
        }, false);
    }

    /**
     * Skips the request once a non-empty phone is cached, so repeated prefix queries fetch it at
     * most until one number is found. A failure or an empty number shows "" in the field.
     */
    public void getPrefillMobilePhone() {
        if (prefillMobilePhone != null && !TextUtils.isEmpty(prefillMobilePhone.mobilePhone))
            return;
        HttpClient.startRequest("get_prefill_mobile_phone.htm", new JsonBuilder().build(), false, host.getActivity(), new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity fa, PrefillMobilePhone data) {

                // Replies that arrive after the fragment is hidden are ignored and do not update
                // the cache.
                if (host == null || !host.isVisible()) {
                    return;
                }
                prefillMobilePhone = data;
                if (!TextUtils.isEmpty(data.mobilePhone)) {
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                } else {
                    host.showPrefillMobilePhone("");
                }

            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                host.showPrefillMobilePhone("");
            }
        }, false);
    }

    /**
     * The one-click layout appears only when the gate-sign list has banks and the activity is not
     * in the re-sign card flow. A failed gate-sign request leaves the info null and takes the else
     * branch.
     */
    private void afterRequstAddCardBanks() {
        if (querySupportAddBanksInfo != null && querySupportAddBanksInfo.hasSupportBanks()
                && !isReSignCard()) {
            host.showOnceAddCardLayout(querySupportAddBanksInfo.getCombinedSupportBanks());
        } else {
            // 无一键绑卡银行时，补记一键添加卡采点
            PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null) {
                payController.recordOneClickAddCardClick();
            }
        }
    }

    /**
     * True only inside a CardPayActivity that reports a re-sign card payment.
     */
    private boolean isReSignCard() {
        return actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay();
    }

    /**
     * Builds the chooser preselection as "<type>,<bankId>". For example, a selected credit bank
     * "B01" gives "credit,B01", and with no bank it stays null. The chooser is only opened in a
     * FragmentLayoutActivity, but the click is tracked either way.
     */
    public void changeCard() {
        String bankIdCardType = null;
        if (selectedCardInfo != null && !TextUtils.isEmpty(selectedCardInfo.bankId)) {
            bankIdCardType = isCreditCard ? "credit," : "debit,";
            bankIdCardType += selectedCardInfo.bankId;
        }
        if (!TextUtils.isEmpty(supportBanksJson)) {
            if (actv instanceof FragmentLayoutActivity) {
                ChooseCardBankFragment fragment = ChooseCardBankFragment.getInstance_SeclectMode(supportBanksJson, bankIdCardType);
                ((FragmentLayoutActivity) actv).setContentFragment(fragment);
            }

            Map<String, String> attr = new HashMap<>();
            attr.put("bankId", selectedCardInfo != null ? selectedCardInfo.bankId : "");
            attr.put("cardType", isCreditCard ? "credit" : "debit");
            attr.put("bankName", selectedCardInfo != null ? selectedCardInfo.bankName : "");
            host.trackData("normalBind", "cardType", "click", attr);
        } else {
            // Reached when no supported banks were loaded. The user sees a toast and "EP1933_P" is
            // uploaded to Sentry.
            ToastUtil.show(actv, "服务异常，请关闭重试");
            ExceptionUtil.uploadSentry("EP1933_P");
        }
    }

    /**
     * When exactly one card type is supported, the hint names that type; otherwise it asks for any
     * bank card. For an identified user with a name, only the last character of the name is shown
     * after "*". Example: one credit type and a name ending in "明" gives "请输入*明的信用卡号".
     */
    private void setBankCardEditHint(ArrayList<SupportCardTypeObj> banks) {
        if (banks != null && banks.size() == 1) {
            String cardType = "储蓄卡";
            if (TextUtils.equals(banks.get(0).cardType, "credit")) {
                cardType = "信用卡";
            }
            if (isIdentified() && !TextUtils.isEmpty(BaseData.userName)) {
                host.setHint(String.format("请输入*%s的%s号", BaseData.userName.substring(BaseData.userName.length() - 1), cardType));
            } else {
                host.setHint(String.format("请输入%s号", cardType));
            }
        } else {
            if (isIdentified() && !TextUtils.isEmpty(BaseData.userName)) {
                host.setHint(String.format("请输入*%s的银行卡号", BaseData.userName.substring(BaseData.userName.length() - 1)));
            } else {
                host.setHint("请输入银行卡号");
            }
        }
    }

    /**
     * Unregisters the receivers registered in the constructor. It must be called when the page
     * closes, or actv's LocalBroadcastManager keeps them.
     */
    public void destory() {
        if (actv != null) {
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankScanReceiver);
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
        }
    }

    /**
     * Base-class results are reported under the same nextButton callResult event that nextClick
     * uses.
     */
    @Override
    protected void trackData(Map<String, String> attr) {
        host.trackData("normalBind", "nextButton", "callResult", attr);
    }

    /**
     * Passes the card number, phone, cached prefill phone and pay-gate info to the second step. It
     * does nothing once host is null.
     */
    protected void goNextPage(boolean isCreditCard, String bankId, String accountName) {
        if (host != null) {
            AddCard2Fragment addCard2Fragment = AddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName, getMobilePhone(), prefillMobilePhone, bankPayGateInfo);
            host.addNextFragment2Activity(addCard2Fragment);
        }
    }

    /**
     * Reads bankId and accountName as set by dealCardNumResponse.
     */
    public void gotoNextStep() {
        if (canSendAuthCode()) {  //用 该卡信息 去下发验证码
            sendAddCardSms();
        } else {
            goNextPage(isCreditCard, bankId, accountName);
        }
    }

    /**
     * A changed coupon updates the discount and shows a dialog instead of moving on. An unchanged
     * coupon updates the discount and goes to the next step.
     */
    private void afterRequestDeductionByBankBeforePay(String bankId) {
        requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public void success(FragmentActivity act, GetDeductionByBankMsg data) {
                if (isCouponChanged(data)) {
                    resetDiscountInfo(data);
                    host.showDiscountChangeDialog();
                } else {
                    resetDiscountInfo(data);
                    gotoNextStep();
                }
            }
        });
    }

    /**
     * Only a coupon already on show (discountLogic non-null) can count as changed. That is the
     * case when the new data differs per couponEquals or carries no deduction amount. With no
     * earlier discount this is always false.
     */
    private boolean isCouponChanged(GetDeductionByBankMsg data) {
        return (discountLogic != null && data != null && !(discountLogic.couponEquals(data)))
                || (discountLogic != null && (data == null || TextUtils.isEmpty(data.couponDeductionAmount)));
    }

    private void resetDiscountInfo(GetDeductionByBankMsg data) {
        if (data == null || TextUtils.isEmpty(data.couponDeductionAmount)) {
            discountLogic = null;
            host.showDiscount(null);
        } else {
            host.showDiscount(data);
        }
    }

    /**
     * When bind-pay is not supported, the flow moves on at once and the discount is cleared.
     * Otherwise the discount is checked again before moving on.
     */
    private void getSupportBindPayBeforePay(final String bankId) {

        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity act, IsSupportBindPay data) {
                isSupportPay = data.isSupport;
                if (!isSupportPay) {
                    gotoNextStep();
                    discountLogic = null;
                    host.showDiscount(null);
                    return;
                }

                afterRequestDeductionByBankBeforePay(bankId);
            }
        });
    }

    private void dealCardNumResponse(AddCardNumber data) {
        if ("NOTSUPPORT".equals(data.status)) {
            //这里的status 为NOTSUPPORT 或 UNKNOW 前者是暂不支持该银行卡，后者是 银行卡号错误或者系统不支持
            ToastUtil.show(actv, "暂不支持该银行卡,请更换重试");
            return;
        } else if ("UNKNOW".equals(data.status)) {
            ToastUtil.show(actv, "银行卡号错误或系统不支持，请核对或换卡重试");
            return;
        }
        // Only a card with a non-empty bankId and cardType "credit" is treated as credit. Every
        // other case, including a missing bankId, is treated as debit.
        if (!TextUtils.isEmpty(data.bankId) && TextUtils.equals(data.cardType, "credit")) {
            isCreditCard = true;
        } else {
            isCreditCard = false;
        }
        bankId = data.bankId;
        accountName = data.accountName;
        // Stores the bank and name first, because gotoNextStep reads them after the support check.
        getSupportBindPayBeforePay(bankId);
    }
}
