/*
 * Runs the card payment flow in which the user adds a bank card and then pays with it. On creation
 * it reads the launch extras and subscribes to the one-key add-card finish broadcast. If the
 * sign-pay degrade rule does not take over, it picks the first screen and starts a background
 * risk-info upload. The first screen is either the gate-sign bank detail page, found through
 * query_gate_sign_bank_list.htm, or AddCard1Fragment. When an add-card finishes, setShortPwd and
 * addCardPayNextStep store the quickPayId on the "pay" PayController and then either call pay.htm
 * directly or hand over to PayingActivity. Results and exits go back to that controller as
 * BaseEvents, unless the activity was opened from the pay chooser.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayResp;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.hybrid.OneKeyAddCardPayHandler;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayActivity extends FragmentLayoutActivity implements RedirectHandler, IShortPwdConfig, IDemotePage {

    public static final String INTENT_KEY_TYPE = "type";
    private int type;
    private boolean isFromPayChooser = false;//是否从收银台选择器进入
    /**
     * Maps four server suggestion codes to a redirect to AddCard1Fragment; any other code yields
     * null from this lookup.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class getRedirectPageByCode(String code) {
            switch (code) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return AddCard1Fragment.class;
                default:
                    return null;
            }
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
        // Defaults to 0 when the extra is absent; isResignCardPay compares it with
        // PayController.TYPE_RESIGN.
        type = getIntent().getIntExtra(INTENT_KEY_TYPE, 0);
        isFromPayChooser = getIntent().getBooleanExtra("IS_FROM_PAY_CHOOSER",false);
        //订阅一键加卡完成
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        // Registered before the degrade check, so the receiver exists even when the page is
        // demoted; onDestroy unregisters it through the same application-wide
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);
        //降级判断
        if (BaseData.sCfgData != null) {
            DemoteCfgData.RuleResult result = BaseData.sCfgData.signPayDegrade;
            if (result != null) {
                // Stamps the current order id onto the shared rule result before processRuleResult
                // reads it.
                result.orderId = BaseData.getBus().orderId;
            }
            boolean isDemoted = DemoteCfgData.processRuleResult(this, result);
            // A demoted page sets no content fragment and uploads no risk info.
            if (isDemoted) return;
        }
        setFirstContentFragment();

        uploadRiskInfo();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    /**
     * Forwards the broadcast's quickPayId; with no extras it passes null, which later sends the
     * flow to PayingActivity instead of a direct pay request.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String quickPayId = intent.getExtras().getString("quickPayId");
                setShortPwd(quickPayId);
            } else {
                setShortPwd(null);
            }
        }
    };

    /**
     * Nothing is reported when opened from the pay chooser or when the controller auto-pops the
     * checkout page; otherwise the exit code goes to the controller as an event.
     */
    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        if (isFromPayChooser) {
            return;
        }
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            if (payController.shouldAutoPopCheckoutPage()) {
                return;
            }
            BaseEvent event = new BaseEvent(code, CardPayActivity.this);
            payController.deal(event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    /**
     * From the pay chooser the page simply closes, with no exit confirmation dialog.
     */
    @Override
    public void interceptExit() {
        if (isFromPayChooser) {
            finish();
            return;
        }
        super.interceptExit();
    }

    @Override
    protected String interceptExitDialogLeft() {
        return getString(R.string.epaysdk_exit);
    }

    @Override
    protected String interceptExitDialogRight() {
        return getString(R.string.epaysdk_go_ahead_bind_card);
    }

    /**
     * The stronger warning is shown only while AddCard1Fragment is on screen, a controller exists
     * and one-click add-card has not been clicked; every other case gets the generic message.
     */
    @Override
    protected String getExitDialogMsg() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCard1Fragment
            && controller != null
            && !controller.isClickedOneClickAddCard()) {
            return getString(R.string.epaysdk_quit_addcard_warming_2);
        }
        return getString(R.string.epaysdk_quit_addcard_warming);
    }

    /**
     * Logs the quit choice only when AddCard1Fragment is on screen, then exits whatever page is
     * shown.
     */
    @Override
    protected void exitDialogLeftClick() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCard1Fragment) {
            ((AddCard1Fragment) fragment).trackData("cancelPop", "quitButton", "click", null);
        }
        //退出
        realExit();
    }

    /**
     * Only logs the continue choice; nothing else is done here.
     */
    @Override
    protected void exitDialogRightClick() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCard1Fragment) {
            ((AddCard1Fragment) fragment).trackData("cancelPop", "continueButton", "click", null);
        }
    }

    /**
     * With no controller, or no gate-sign support, AddCard1Fragment is shown at once; otherwise
     * the network query chooses the first page.
     */
    private void setFirstContentFragment() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            //是否支持一键加卡，如果支持直接跳转到一键加卡流程，不支持则适用原流程
            if (controller.supportGateSign) {
                queryOneClickAddCardInfo();
            } else {
                setContentFragment(getFirstFragment());
            }
        } else {
            setContentFragment(getFirstFragment());
        }
    }

    /**
     * Confirms leaving the auth-code step. Exit calls the superclass back directly, which skips
     * this class's back override and so avoids showing the dialog again; Continue does nothing.
     */
    private void showAuthCodeExitDialog(final View clickView) {
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public void leftClick() {
                CardPayActivity.super.back(clickView);
            }

            @Override
            public void rightClick() {

            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    /**
     * Only AddCard3Fragment asks for confirmation before going back.
     */
    @Override
    public void back(View clickView) {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (content instanceof AddCard3Fragment) {
            showAuthCodeExitDialog(clickView);
        } else {
            super.back(clickView);
        }
    }

    //区分是否为重签约
    public boolean isResignCardPay() {
        return type == PayController.TYPE_RESIGN;
    }

    @Override
    public Fragment getFirstFragment() {
        return new AddCard1Fragment();
    }

    @Override
    public void handleRedirect(String code, String desc) {
        // Tracks the suggested action first, then lets the code-to-page mapping decide the
        // redirect.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", code, desc);
        redirectHandler.handleRedirect(code,desc);
    }

    @Override
    public void gotoH5(String url) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.gotoH5(this, url);
        }
    }

    /**
     * Skipped only when the config switch is exactly "OFF"; any other value, null included,
     * uploads. The body is built inside the callback, and the success handler ignores the
     * response.
     */
    private void uploadRiskInfo() {
        ConfigQuery configQuery = ConfigQuery.getInstance();
        String uploadRiskInfoSwitch = configQuery.query("epaysdk_aos_risk_info_switch");
        if ("OFF".equals(uploadRiskInfoSwitch))
            return;
        //异步上传风险数据
        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                RiskInfo riskInfo = RiskInfo.createRiskInfo(CardPayActivity.this);
                JSONObject jsonObject = new JsonBuilder().build();
                try {
                    JSONObject innerJson = riskInfo.toJson();
                    // riskInfo is added only when toJson returns an object; after a JSONException
                    // the base body is still returned and sent.
                    if (innerJson != null) {
                        innerJson.put("type", "DeviceExtraInfo");
                        jsonObject.put("riskInfo", innerJson);
                    }
                } catch (JSONException exception) {
                    ExceptionUtil.handleException(exception, "EP1931");
                }
                return jsonObject;
            }
        }, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity ctx, Object resp) {
            }
        });
    }

    /**
     * If preSignPayCard intercepts, the flow continues later through the addCardNextStep override
     * with the same quickPayId; otherwise it continues straight away.
     */
    @Override
    public void setShortPwd(final String quickPayId) {
        //前置免密
        AddCardMustSetPwdPresenter presenter = new AddCardMustSetPwdPresenter() {

            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPayNextStep(quickPayId);
            }
        };
        boolean intercepted = presenter.preSignPayCard(this);
        if (intercepted) return;
        //不需要前置免密
        addCardPayNextStep(quickPayId);
    }

    //加卡后的处理
    private void addCardPayNextStep(String quickPayId) {
        //记录quickPayId
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            // Overwrites the controller's quickPayId even when it is null or empty.
            payController.quickPayId = quickPayId;
        }
        PayCardConfig payCardConfig = PayCardConfig.query();
        // Pays directly only when quickPayId is non-empty and the oneKeyAddCardPay config exists
        // and is open; for example, a null id from the broadcast opens PayingActivity and closes
        // this page.
        if (!TextUtils.isEmpty(quickPayId) && payCardConfig.oneKeyAddCardPay != null && payCardConfig.oneKeyAddCardPay.isOpen(CardPayActivity.this)) {
            sendPayRequest(quickPayId);
        } else {
            PayingActivity.startActivity(CardPayActivity.this);
            finish();
        }
    }

    //query ——for—— one click add card
    protected void queryOneClickAddCardInfo() {
        // When the CMB app is not installed, bankAppInstallFlag carries the JSON string
        // {"cmbAppInstallFlag":false}; when it is installed, the field is left out.
        JSONObject requestJo = new JsonBuilder().addBizType().build();
        if (!AddCardOpenLogic.isCMBAppInstalled(this)) {
            JSONObject joInstallFlag = new JSONObject();
            LogicUtil.jsonPut(joInstallFlag, "cmbAppInstallFlag", false);
            LogicUtil.jsonPut(requestJo, "bankAppInstallFlag", joInstallFlag.toString());
        }

        HttpClient.startRequest("query_gate_sign_bank_list.htm", requestJo, false, CardPayActivity.this, new NetCallback<QuerySupportAddBanksInfo>() {

            @Override
            public void success(FragmentActivity ctx, QuerySupportAddBanksInfo resp) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                // Support is checked again at response time; a missing controller or no matching
                // bank falls back to AddCard1Fragment.
                if (controller != null && controller.supportGateSign) {
                    String bankStyleId = controller.bankStyleId;
                    SupportAddBank bankInfo = queryOneClickAddCardBank(bankStyleId, resp);
                    if (bankInfo != null) {
                        jumpToOneClickAddCardDetail(bankInfo);
                    } else {
                        setContentFragment(getFirstFragment());
                    }

                } else {
                    setContentFragment(getFirstFragment());
                }
            }

        });
    }

    /**
     * Clears the identity only when it exists and is not identified, so a verified identity
     * survives; the detail helper gets the bank's string form.
     */
    private void jumpToOneClickAddCardDetail(SupportAddBank bankInfo){
        //清空实名状态
        if (BaseData.identityInfo != null && !BaseData.identityInfo.identified) {
            BaseData.identityInfo = null;
        }
        new CardBankDetailHelper().jumpToCardBankDetail(this,bankInfo.toString());
    }

    /**
     * Returns the first entry whose bankStyleId equals the given one under TextUtils.equals, so a
     * null id matches an entry with a null id. It returns null for a null response or list, or
     * when no entry matches.
     */
    private SupportAddBank queryOneClickAddCardBank(String bankStyleId, QuerySupportAddBanksInfo querySupportAddBanksInfo) {
        if (querySupportAddBanksInfo != null && querySupportAddBanksInfo.supportBanks != null) {
            for (SupportAddBank supportAddBank : querySupportAddBanksInfo.supportBanks) {
                if (TextUtils.equals(supportAddBank.bankStyleId, bankStyleId)) {
                    return supportAddBank;
                }
            }
        }
        return null;
    }

    //一键加卡支付的支付请求
    final void sendPayRequest(final String quickPayIdStr) {
        // Builds the one-key pay request with challengeType "none" and the gate-sign pay type,
        // then adds password-free pay info.
        JSONObject requestJo = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(requestJo, "quickPayId", quickPayIdStr);
        LogicUtil.jsonPut(requestJo, "challengeType", "none");
        LogicUtil.jsonPut(requestJo, "payType", "gateSignPay");// 支付类型
        LogicUtil.jsonPut(requestJo, "bizType", "order"); // 商家业务类型
        LogicUtil.jsonPut(requestJo, "payMethod", "quickpay");

        PayController.addPasswordFreePayInfo(requestJo);

        // Adds at most one coupon field, based on couponType. HONGBAO ids are joined with commas,
        // so ["11","22"] becomes "11,22" and an empty list becomes ""; any other type adds
        // nothing.
        if (SupportAddBank.payCard != null && SupportAddBank.payCard.couponInfo != null) {
            SupportCouponInfo couponInfo = SupportAddBank.payCard.couponInfo;
            if ("REALTIME".equals(couponInfo.couponType)) {  //实时券
                LogicUtil.jsonPut(requestJo, "promotionId", couponInfo.id);
            } else if ("VOUCHER".equals(couponInfo.couponType)) {   //余额券
                LogicUtil.jsonPut(requestJo, "voucherId", couponInfo.id);
            } else if ("HONGBAO".equals(couponInfo.couponType) && couponInfo.couponIdList != null) {  //红包
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < couponInfo.couponIdList.size(); i++) {
                    sb.append(couponInfo.couponIdList.get(i));
                    if (i < couponInfo.couponIdList.size() - 1) {
                        sb.append(",");
                    }
                }
                LogicUtil.jsonPut(requestJo, "hongbaoIds", sb.toString());
            }
        }

        HttpClient.startRequest("pay.htm", requestJo, false, CardPayActivity.this, new NetCallback<PayResp>() {
            @Override
            public void success(FragmentActivity ctx, PayResp resp) {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.SUCCESS, CardPayActivity.this);
                    // The card counts as stored when the bank input was stored, quickPayIdStr is
                    // non-empty, or one-click add-card was clicked.
                    event.setObj(JsonBuilder.bankPayToJSON(resp, PayData.bankInputHasStored || !TextUtils.isEmpty(quickPayIdStr) || controller.isClickedOneClickAddCard(), null));
                    // On the auto-pop path the controller handles the event and this page is not
                    // finished here.
                    if (controller.shouldAutoPopCheckoutPage()) {
                        controller.dealAutoPop(event);
                    } else {
                        controller.deal(event);
                        finish();
                    }
                }

            }

            @Override
            public void failed(FragmentActivity ctx, String errorCode, String errorDesc) {
                super.failed(ctx, errorCode, errorDesc);
                // Error codes listed for short-password setup send the flow back through
                // setShortPwd with the same quickPayId; all other failures are reported as
                // NON_RECOVERABLE_ABNORMAL.
                if (AddCard1Fragment.errorCodeForSetShortPwd.contains(errorCode)) {
                    setShortPwd(quickPayIdStr);
                    return;
                }
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    BaseEvent event = new BaseEvent(ErrorConstant.CUSTOM_CODE.NON_RECOVERABLE_ABNORMAL, CardPayActivity.this);
                    event.setObj(JsonBuilder.error(errorCode, errorDesc));
                    controller.deal(event);
                }
            }
        });
    }

    //注册一键加卡结果的Hybrid处理
    @Override
    public void startActivity(Intent intent) {
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardPayHandler.class);
        super.startActivity(intent);
    }
}
