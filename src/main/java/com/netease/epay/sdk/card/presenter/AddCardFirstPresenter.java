/*
 * Drives the first step of adding a bank card. It first fetches identity info, then starts two
 * bank-list requests, and only lays out hints, bank choices and the one-click section once both
 * have responded, which the arrived counter tracks. User input takes two paths: queryCardBin does
 * a prefix lookup that may pick a bank and fetch its pay-gate info and a prefilled phone, and
 * nextClick does a full card lookup that either sends an SMS code or opens the second page. Two
 * local broadcast receivers are registered in the constructor for card scanning and bank changes
 * from the chooser, and destory must release them. The paths share selectedCardInfo, isCreditCard
 * and bankPayGateInfo.
 */
package com.netease.epay.sdk.card.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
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
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.ui.AddCard2Fragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardFirstPresenter extends BaseAddCardPresenter<AddCard1Fragment> implements AddCard1Fragment.IAddCardFirstPresenter {

    /**
     * Flow type read from the activity's ICardConfigMade config; it stays 0 when no config is
     * present. It is compared with 8 in isReSignCard, 12 in showCardTypeIfLimit and
     * setBankCardEditHint, and 13 in isIdentified.
     */
    private int type;
    /**
     * Count of bank-list responses: queryBanks and querySupportAddBanks each add one in
     * onResponseArrived, and updateView does nothing until the count reaches 2.
     */
    private int arrived;
    private QueryBankInfo queryBankInfo;
    /**
     * Set only when the filtered bank list is non-empty; changeCard refuses to open the bank
     * chooser while it is empty.
     */
    String supportBanksJson;
    /**
     * Currently shown bank. It is set by the prefix lookup (only when exactly one bank matches),
     * by the limit-bank preselection, or by the bank-changed broadcast; null means no bank is
     * shown.
     */
    protected SupportBanks selectedCardInfo;
    /**
     * Last pay-gate response from getCvv2Info; isNeedCvv2 reads it, and goNextPage hands it to
     * AddCard2Fragment.
     */
    private BankPayGateInfo bankPayGateInfo;
    private QuerySupportAddBanksInfo querySupportAddBanksInfo;

    /**
     * Casts the host's activity to SdkActivity, so the host must live in one. Both receivers stay
     * registered until destory is called.
     */
    public AddCardFirstPresenter(AddCard1Fragment host) {
        this.host = host;
        this.actv = (SdkActivity) host.getActivity();
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankScanReceiver, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
    }

    @Override
    public void initView(boolean firstInit) {
        if (actv instanceof ICardConfigMade && null != ((ICardConfigMade) actv).getConfig()) {
            type = ((ICardConfigMade) actv).getConfig().type;
        }
        // preInitView is driven from onResponseArrived rather than success, so view setup does not
        // wait for identity data being present.
        HttpClient.startRequest("get_identity_info.htm", AddOrVerifyCardController.getJsonForCard().build(), false, actv, new NetCallback<IdentityData>() {
            @Override
            public void onResponseArrived() {
                if (isFragmentAlive()) {
                    preInitView();
                }
            }

            @Override
            public void success(FragmentActivity act, IdentityData identityData) {
                // Stores the identity globally in BaseData, where isIdentified and the hint logic
                // later read it, and copies the scene onto the card controller if one is routed.
                if (isFragmentAlive() && identityData != null && identityData.identityInfo != null) {
                    host.setUpgradeTip(identityData.identityInfo.upgradeTips, identityData.identityInfo.upgradeSpecialTips);
                    BaseData.setUserName(identityData.identityInfo.trueName);
                    BaseData.identityInfo = identityData.identityInfo;

                    AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                    if (controller != null) {
                        controller.scene = identityData.scene;
                    }
                }
            }
        }, false);
    }

    /**
     * Resets arrived before starting both bank requests so updateView counts only this round's two
     * responses.
     */
    protected void preInitView() {
        host.initView();
        arrived = 0;
        queryBanks();
        querySupportAddBanks();
    }


    @Override
    public void nextClick(final String cardNum) {
        this.cardNum = cardNum;
        final Map<String, String> attrs = new HashMap<>();
        // Only the length and first 6 digits (the BIN) are tracked, never the full number; a
        // 19-digit card gives cardNum "19" and its first 6 digits as cardPrefix.
        attrs.put("cardNum", String.valueOf(cardNum.length()));
        attrs.put("cardPrefix", cardNum.length() > 6 ? cardNum.substring(0, 6) : cardNum);
        host.trackData("normalBind", "nextButton", "click", attrs);

        // attrs is reused here, so a failure track also carries the length and prefix recorded
        // above. The button is re-enabled whenever a response arrives.
        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(this.cardNum), false, actv, new NetCallback<AddCardNumber>() {
            @Override
            public void onResponseArrived() {
                host.setButtonEnable(true);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                attrs.put("result", "FAILED");
                attrs.put("errorSource", "after");
                attrs.put("errorCode", response.retcode);
                attrs.put("errorMsg", response.retdesc);
                attrs.put("frid", clientRequestId);
                host.trackData("normalBind", "nextButton", "callResult", attrs);
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity act, AddCardNumber addCardNumber) {
                dealCardNumResponse(addCardNumber);
            }
        });
    }

    /**
     * NOTSUPPORT and UNKNOW only show a toast. Any other status goes forward, and the card counts
     * as credit only when bankId is non-empty and cardType is "credit".
     */
    private void dealCardNumResponse(AddCardNumber addCardNumber) {
        if ("NOTSUPPORT".equals(addCardNumber.status)) {
            ToastUtil.show(actv, "暂不支持该银行卡,请更换重试");
        } else if ("UNKNOW".equals(addCardNumber.status)) {
            ToastUtil.show(actv, "银行卡号错误或系统不支持，请核对或换卡重试");
        } else {
            if (!TextUtils.isEmpty(addCardNumber.bankId) && TextUtils.equals(addCardNumber.cardType, "credit")) {
                isCreditCard = true;
            } else {
                isCreditCard = false;
            }

            // On the SMS branch, bankId and accountName are stored in fields before
            // sendAddCardSms. The other branch passes them straight to goNextPage as arguments.
            if (canSendAuthCode()) {
                bankId = addCardNumber.bankId;
                accountName = addCardNumber.accountName;
                sendAddCardSms("send_sign_authcode.htm");
            } else {
                goNextPage(isCreditCard, addCardNumber.bankId, addCardNumber.accountName);
            }
        }
    }

    @Override
    public void queryCardBin(String cardNum) {
        this.cardNum = cardNum;

        HttpClient.startRequest("query_card_info_by_prefix.htm", makeQueryCardInfoRequest(cardNum), false, actv,
                new NetCallback<QueryBankInfo>() {
                    @Override
                    public void success(FragmentActivity act, QueryBankInfo response) {
                        // Picks a bank only when the response says exactly one supports the
                        // prefix; otherwise it clears any earlier choice. showCardInfo then
                        // refreshes the label and pay-gate info, and the phone prefill is only
                        // requested for identified users.
                        if (response != null && response.onlyOneSupportBank()) {
                            selectedCardInfo = response.supportBanks.get(0);
                        } else {
                            selectedCardInfo = null;
                        }
                        showCardInfo();
                        if (isIdentified()) {
                            getPrefillMobilePhone();
                        }
                    }
                }, false);
    }

    @Override
    public void changeCard() {
        // Preselection passed to the chooser as "type,bankId", for example "credit,B1" when
        // isCreditCard is true and bankId is "B1"; it is null when no bank is selected.
        String supportCards = selectedCardInfo != null && !TextUtils.isEmpty(selectedCardInfo.bankId) ? (isCreditCard ? "credit," : "debit,") + selectedCardInfo.bankId : null;
        //弹出银行选择迷你页面
        if (!TextUtils.isEmpty(supportBanksJson)) {
            if (actv instanceof FragmentLayoutActivity) {
                ChooseCardBankFragment cardBankFragment = ChooseCardBankFragment.getInstance_SeclectMode(supportBanksJson, supportCards);
                ((FragmentLayoutActivity) actv).setContentFragment(cardBankFragment);
            }
            // Tracking runs whenever the bank list is present, even if the activity is not a
            // FragmentLayoutActivity and the chooser was not shown.
            Map<String, String> map = new HashMap<>();
            String bankId = selectedCardInfo != null ? selectedCardInfo.bankId : "";
            map.put("bankId", bankId);
            String cardType = isCreditCard ? "credit" : "debit";
            map.put("cardType", cardType);
            String bankName = selectedCardInfo != null ? selectedCardInfo.bankName : "";
            map.put("bankName", bankName);
            host.trackData("normalBind", "cardType", "click", map);
        } else {
            // An empty supportBanksJson means the bank list never loaded or filtered to nothing;
            // the user gets a toast and the "EP0402" event is reported.
            ToastUtil.show(actv, "服务异常，请关闭重试");
            ExceptionUtil.uploadSentry("EP0402");
        }
    }

    /**
     * Returns without a request for an empty bankId, so any earlier bankPayGateInfo is kept. On
     * success the agreement and button are updated from the response.
     */
    private void getCvv2Info(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        JSONObject jo = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject payInfo = new JSONObject();
        LogicUtil.jsonPut(payInfo, "bankId", bankId);
        LogicUtil.jsonPut(jo, "payGateInfo", payInfo);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", jo, false, actv, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity act, BankPayGateInfo response) {
                bankPayGateInfo = response;
                host.updateAgreementAndButton(response);
            }
        }, false);
    }

    /**
     * The tracked prefix here is up to 10 digits, unlike 6 in nextClick; a 16-digit number gives
     * cardNum "16" and its first 10 digits.
     */
    protected void goNextPage(boolean isCredit, String bankId, String accountName) {
        Map<String, String> map = new HashMap<>();
        map.put("cardNum", String.valueOf(this.cardNum.length()));
        map.put("cardPrefix", this.cardNum.length() > 10 ? this.cardNum.substring(0, 10) : this.cardNum);
        map.put("result", "SUCCESS");
        host.trackData("normalBind", "nextButton", "callResult", map);
        if (host != null) {
            // Passes the number, phone, prefill and pay-gate info on to the second step's
            // fragment.
            AddCard2Fragment fragment = AddCard2Fragment.newInstance(isCredit, bankId, cardNum, accountName, getMobilePhone(), prefillMobilePhone, bankPayGateInfo);
            host.addNextFragment2Activity(fragment);
        }
    }

    /**
     * With a null cardNo the base card JSON is returned without encrypted or cardNo fields.
     * Otherwise the number is AES-encoded with the top bus and sent together with the flag.
     */
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject jo = AddOrVerifyCardController.getJsonObjForCard();
        if (cardNo != null) {
            String encrypted = DigestUtil.aesEncode(cardNo, ControllerRouter.getTopBus());
            // 加密结果与原卡号相同时视为未加密
            LogicUtil.jsonPut(jo, "encrypted", !cardNo.equals(encrypted));
            LogicUtil.jsonPut(jo, "cardNo", encrypted);
        }
        return jo;
    }

    @Override
    protected String getCVV2() {
        return null;
    }

    @Override
    protected String getCertNo() {
        return null;
    }

    /**
     * Skipped in the forget-password flow. A request is only sent when no prefilled phone is
     * cached yet, so repeated bank picks reuse the first answer.
     */
    public void getPrefillMobilePhone() {
        if (isPwdForget())
            return;
        if (null == prefillMobilePhone || TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
            HttpClient.startRequest("get_prefill_mobile_phone.htm", AddOrVerifyCardController.getJsonForCard().build(), false, host.getActivity(), new NetCallback<PrefillMobilePhone>() {
                @Override
                public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                    // On failure an empty phone is shown so the field is not left waiting.
                    host.showPrefillMobilePhone("");
                }

                @Override
                public void success(FragmentActivity act, PrefillMobilePhone prefillMobilePhoneResponse) {
                    // The response is dropped if the fragment is no longer visible, so
                    // prefillMobilePhone stays unset and a later call asks again.
                    if (host == null || !host.isVisible()) {
                        return;
                    }
                    prefillMobilePhone = prefillMobilePhoneResponse;
                    if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                        host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                    } else {
                        host.showPrefillMobilePhone("");
                    }
                }
            }, false);
        }
    }

    /**
     * Stores the general bank list; updateView only acts once both bank requests have counted in.
     */
    protected void queryBanks() {
        HttpClient.startRequest("query_bank_info.htm", AddOrVerifyCardController.getJsonObjForCard(), false, actv, new NetCallback<QueryBankInfo>() {
            @Override
            public void onResponseArrived() {
                super.onResponseArrived();
                arrived++;
            }

            @Override
            public void success(FragmentActivity act, QueryBankInfo response) {
                queryBankInfo = response;
                updateView();
            }
        }, true);
    }

    /**
     * payType is only added for "preAuth", and when AddCardOpenLogic.isCMBAppInstalled reports
     * false the request carries bankAppInstallFlag as the JSON string of
     * {"cmbAppInstallFlag":false}.
     */
    protected void querySupportAddBanks() {
        JSONObject jo = AddOrVerifyCardController.getJsonObjForCard();

        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jo, "payType", BaseData.payType);
        }
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {

            JSONObject jobj = new JSONObject();
            LogicUtil.jsonPut(jobj, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(jo, "bankAppInstallFlag", jobj.toString());
        }
        HttpClient.startRequest("query_gate_sign_bank_list.htm", jo, false, actv, new NetCallback<QuerySupportAddBanksInfo>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                        // 失败时不提示，只展示普通绑卡
                        updateView();
                    }

                    @Override
                    public void onResponseArrived() {
                        super.onResponseArrived();
                        // Counted like queryBanks, so a failed one-click list still lets
                        // updateView proceed once the other response is in.
                        arrived++;
                    }

                    @Override
                    public void success(FragmentActivity act, QuerySupportAddBanksInfo response) {
                        querySupportAddBanksInfo = response;
                        updateView();
                    }
                }, false);
    }

    /**
     * Does nothing until the general bank list has arrived. It then sets the input hint from the
     * filtered list and keeps its JSON for changeCard only when banks remain. The list is shown
     * only if the fragment is alive and the server set ifShow, and the limit-bank preselection and
     * first-bind description follow.
     */
    private void afterRequestBanks() {
        if (queryBankInfo == null)
            return;
        ArrayList<SupportCardTypeObj> afterFilterBank = LogicUtil.getSupportBanks(queryBankInfo.supportBanks, null);
        setBankCardEditHint(afterFilterBank);
        if (afterFilterBank.size() > 0) {
            supportBanksJson = queryBankInfo.toString();
        }

        if (isFragmentAlive() && queryBankInfo.ifShow) {
            host.show(afterFilterBank, queryBankInfo.toString());
        }

        showCardTypeIfLimit();

        if (!TextUtils.isEmpty(queryBankInfo.firstBindDesc)) {
            host.showFirstBindDesc(queryBankInfo.firstBindDesc);
        }
    }

    private void afterRequstAddCardBanks() {
        // With no one-click data, no supported one-click banks, or a re-sign flow (type 8), the
        // section is not shown and the controller only records the one-click click.
        if (querySupportAddBanksInfo == null || !querySupportAddBanksInfo.hasSupportBanks() || isReSignCard()) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.recordOneClickAddCardClick();
            }
            return;
        }
        host.showOnceAddCardLayout(querySupportAddBanksInfo.getCombinedSupportBanks());
    }

    /**
     * The one-click section is handled before the normal bank list.
     */
    protected void afterInitView() {
        afterRequstAddCardBanks();
        afterRequestBanks();
    }

    /**
     * True for type 13, for the controller's non-identity scene, or when stored identity info
     * exists and is marked identified.
     */
    protected boolean isIdentified() {
        if (13 == type) {
            return true;
        }
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            return true;
        }
        return !(BaseData.identityInfo == null || !BaseData.identityInfo.identified);
    }

    /**
     * Starts the pay-gate request for the chosen bank first, or for no bank when none is chosen.
     * For bankName X, cardType "debit" shows "X 储蓄卡" and clears isCreditCard; any cardType other
     * than credit or debit shows the bare name and leaves isCreditCard as it was.
     */
    protected void showCardInfo() {
        getCvv2Info(selectedCardInfo == null ? null : selectedCardInfo.bankId);

        if (selectedCardInfo == null) {
            isCreditCard = false;
            host.showCardInfo(null);
        } else {
            String bankName;
            if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
                bankName = selectedCardInfo.bankName + " 信用卡";
                isCreditCard = true;
            } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
                bankName = selectedCardInfo.bankName + " 储蓄卡";
                isCreditCard = false;
            } else {
                bankName = selectedCardInfo.bankName;
            }
            host.showCardInfo(bankName);
        }
    }

    // 限定银行与首个支持银行一致时，直接选中该银行及卡类型
    private void showCardTypeIfLimit() {
        // Only for type 12 with a non-empty list; a new SupportBanks copy holding the first bank's
        // name and card type becomes the selection.
        if (12 == type
                && queryBankInfo != null
                && queryBankInfo.supportBanks != null
                && !queryBankInfo.supportBanks.isEmpty()) {

            String limitBankId = AddOrVerifyCardController.getLimitBankId();
            SupportBanks sb = queryBankInfo.supportBanks.get(0);
            if (!TextUtils.isEmpty(limitBankId)
                    && TextUtils.equals(sb.bankId, limitBankId)) {
                selectedCardInfo = new SupportBanks();
                selectedCardInfo.bankId = limitBankId;
                selectedCardInfo.bankName = sb.bankName;
                selectedCardInfo.cardType = sb.cardType;
                showCardInfo();

                if (isIdentified()) {
                    getPrefillMobilePhone();
                }
            }
        }
    }

    /**
     * The hint shows only the last character of BaseData.userName after "*". For example, userName
     * "ABC" with a single credit type and identity present gives "请输入*C的信用卡号", while type 12
     * always says 银行卡号 instead of the card type.
     */
    private void setBankCardEditHint(ArrayList<SupportCardTypeObj> afterFilterBank) {
        if (afterFilterBank != null && afterFilterBank.size() == 1) {
            String cardTypeStr;
            // 只有一个
            if (TextUtils.equals(afterFilterBank.get(0).cardType, "credit")) {
                cardTypeStr = "信用卡";
            } else {
                cardTypeStr = "储蓄卡";
            }
            // type 12 的提示信息不同，单独处理
            if (12 == type) {
                if (isIdentified() && !TextUtils.isEmpty(BaseData.userName)) {
                    host.setHint(String.format("请输入*%s的银行卡号", BaseData.userName.substring(BaseData.userName.length() - 1)));
                } else {
                    host.setHint("请输入银行卡号");
                }
            } else {
                if (isIdentified() && !TextUtils.isEmpty(BaseData.userName)) {
                    host.setHint(String.format("请输入*%s的%s号", BaseData.userName.substring(BaseData.userName.length() - 1), cardTypeStr));
                } else {
                    host.setHint(String.format("请输入%s号", cardTypeStr));
                }
            }
        } else {
            // With several card types, the hint falls back to the plain text when the user is
            // unidentified, has no name, or is in the forget-password flow.
            if (!isIdentified() || TextUtils.isEmpty(BaseData.userName) || isPwdForget()) {
                host.setHint("请输入银行卡号");
            } else {
                host.setHint(String.format("请输入*%s的银行卡号", BaseData.userName.substring(BaseData.userName.length() - 1)));
            }
        }
    }

    /**
     * On a scan request, routes to the bankcardScan controller with the user's name. A success
     * fills the number from msg; a failure shows msg unless its code is "FC0000".
     */
    BroadcastReceiver bankScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ControllerRouter.route("bankcardScan", actv
                    , ControllerJsonBuilder.getBankScanJson(BaseData.userName),
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult controllerResult) {
                            if (controllerResult.isSuccess) {
                                host.setBankCardNumber(controllerResult.msg);
                            } else {
                                if (!"FC0000".equals(controllerResult.code))
                                    ToastUtil.show(actv, controllerResult.msg);
                            }
                        }
                    });
        }
    };

    /**
     * Builds the new selection from the intent extras and calls showCardInfo before tracking, so
     * the tracked cardType reflects the newly chosen bank.
     */
    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks bank = new SupportBanks();
                bank.cardType = intent.getStringExtra("addcard_card_type");
                bank.bankId = intent.getStringExtra("addcard_bank_id");
                bank.bankName = intent.getStringExtra("addcard_bank_name");
                selectedCardInfo = bank;
                showCardInfo();
                Map<String, String> map = new HashMap<>();
                String bankId = selectedCardInfo != null ? selectedCardInfo.bankId : "";
                map.put("bankId", bankId);
                String cardType = isCreditCard ? "credit" : "debit";
                map.put("cardType", cardType);
                String bankName = selectedCardInfo != null ? selectedCardInfo.bankName : "";
                map.put("bankName", bankName);
                host.trackData("normalBind", "cardTypeConfirm", "click", map);
            }
        }
    };

    @Override
    public void destory() {
        if (actv != null) {
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankScanReceiver);
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
        }
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    @Override
    protected String getCardAccountName() {
        return TextUtils.isEmpty(BaseData.userName) ? accountName : BaseData.userName;
    }

    @Override
    public boolean canSendAuthCode() {
        return isIdentified() && !isNeedCvv2() && !isPwdForget();
    }

    private boolean isNeedCvv2() {
        return bankPayGateInfo != null && bankPayGateInfo.payGateInfo != null && bankPayGateInfo.payGateInfo.isNeedCvv2;
    }

    @Override
    protected void trackData(Map<String, String> attrs) {
        host.trackData("normalBind", "nextButton", "callResult", attrs);
    }

    /**
     * Alive means the host exists and is visible, and the activity exists and is not finishing;
     * callbacks check this before touching the view.
     */
    private boolean isFragmentAlive() {
        return host != null && host.isVisible() && actv != null && !actv.isFinishing();
    }

    private boolean isReSignCard() {
        return type == 8;
    }

    private boolean isPwdForget() {
        return type == AddOrVerifyCardController.TYPE_FORGET_PWD;
    }

    /**
     * Called from both bank-list callbacks and the one-click failure path, and it acts only after
     * both responses are counted. It then builds the bank sections and reveals the add-card view.
     */
    protected void updateView() {
        if (arrived < 2) {
            return;
        }
        afterInitView();
        host.showAddCardView();
    }

}
