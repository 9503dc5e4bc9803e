/*
 * Runs the add-card screen. On creation it registers a local receiver for the one-key add-card
 * finish action and shows AddCard1Fragment. Depending on the "card" controller's type it may also
 * fetch degrade config, and it may upload device risk info, fetching account info first when no
 * short password is known. When the receiver fires, setShortPwd broadcasts the new card's id and,
 * if needed, sets a short password. addCardNextStep then reports to the controller or restarts at
 * the first page, and finishes the activity. Back and exit dialogs track clicks on the current
 * fragment. A confirmation is required before leaving AddCard3Fragment.
 */
package com.netease.epay.sdk.card.ui;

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
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.JumpUtil;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, RedirectHandler, IShortPwdConfig {

    /**
     * Intent extra key. When true, onCreateSdkActivity shows AddCard1Fragment and returns early,
     * skipping the degrade config fetch, the account info request and the risk upload.
     */
    protected static final String INTENT_IS_FIND_PWD = "intent_AddCard_isforgetPwd";
    /**
     * Built lazily by getConfig from the intent's "type" extra and cached after that.
     */
    AddCardConfig config;
    /**
     * Delegate for the RedirectHandler methods: isRedirectOccur and handleRedirect forward to it,
     * and this override picks the target page for each code.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {

        @Override
        protected Class<?> getRedirectPageByCode(String errorCode) {
            // Each of the four listed codes leads back to AddCard1Fragment. Any other code returns
            // null, so no redirect page is chosen.
            switch (errorCode) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return AddCard1Fragment.class;
            }
            return null;
        }

    };

    @Override
    public Fragment getFirstFragment() {
        // Returns null because onCreateSdkActivity sets the content fragment itself on every path.
        return null;
    }

    /**
     * Common exit of the short-password step. It receives the set-password outcome and the card id
     * carried through setShortPwd.
     */
    private void addCardNextStep(boolean isSetPwdSuc, String quickPayId) {
        // On failure the user is sent back to the first add-card page for the controller's type,
        // and the controller is not notified.
        if (!isSetPwdSuc) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                JumpUtil.gotoAddCardFirstPage(AddCardActivity.this, controller.type);
            }
        } else {
            CardActivityEvent event = new CardActivityEvent();
            event.quickPayId = quickPayId;
            event.isSetPsw = isSetPwdSuc;
            event.isOneKeyAddCard = true;
            // A null or empty quickPayId reports "FC0504" even though the password step succeeded.
            // For example, "abc" gives "000000" and null gives "FC0504".
            String code = TextUtils.isEmpty(quickPayId) ? "FC0504" : "000000";
            BaseEvent baseEvent = new BaseEvent(code, "", AddCardActivity.this);
            baseEvent.obj = event;
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(baseEvent);
            }
        }
        // Runs on both branches, and also when the controller is missing, so this activity always
        // closes after the step.
        finish();
    }

    /**
     * Fires when the one-key flow ends. It passes the "quickPayId" extra to setShortPwd, or null
     * when the intent or its extras are missing.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                setShortPwd(intent.getExtras().getString("quickPayId"));
            } else {
                setShortPwd(null);
            }
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        // Registered before the early returns below, so the find-password path also receives the
        // finish broadcast.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);

        if (getIntent() != null && getIntent().getBooleanExtra(INTENT_IS_FIND_PWD, false)) {
            setContentFragment(new AddCard1Fragment());
            return;
        }

        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // Type 3 applies the addCardDegrade rule and type 4 applies addCardUpgradeDegrade.
            // Other types fetch nothing, and a failed fetch is ignored.
            if (controller.type == 3) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData data) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, data.addCardDegrade);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            } else if (controller.type == 4) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData data) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, data.addCardUpgradeDegrade);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }

        // A short password already held by the controller means only the first page is shown. Both
        // the account info request and the risk upload are skipped.
        if (controller != null && !TextUtils.isEmpty(controller.getShortPwd())) {// 已设置短密
            setContentFragment(new AddCard1Fragment());
            return;
        }

        setContentFragment(new AddCard1Fragment());
        // If the flag is already set, risk info is uploaded at once. Otherwise account info is
        // requested first, and the upload is placed in onResponseArrived rather than in success.
        if (BaseData.hasShortPwd) {
            uploadRiskInfo();// 已设置短密，此时上传机审信息
        } else {
            HttpClient.startRequest("get_account_info.htm", AddOrVerifyCardController.getJsonForCard().build(), false, this, new NetCallback<AccountInfoDto>() {
                @Override
                public void onResponseArrived() {
                    super.onResponseArrived();
                    uploadRiskInfo();
                }

                @Override
                public void success(FragmentActivity activity, AccountInfoDto accountInfoDto) {
                    AccountInfoDto.Info info = accountInfoDto.accountInfo;
                    if (info != null) {
                        // Only ever sets the shared flag to true; a response without a short
                        // password leaves it unchanged.
                        if (info.hasShortPwd) BaseData.hasShortPwd = true;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateSdkActivity so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    private void uploadRiskInfo() {
        // A remote switch value of exactly "OFF" disables the upload. Any other value, including
        // null, proceeds, because equals is called on the literal.
        String switchResult = ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch");
        if ("OFF".equals(switchResult)) {
            return;
        }
        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                // Parameters are built inside the callback from the card request JSON plus a
                // device info object.
                RiskInfo riskInfoObj = RiskInfo.createRiskInfo(AddCardActivity.this);
                JSONObject extraContent = AddOrVerifyCardController.getJsonForCard().build();
                try {
                    JSONObject riskInfo = riskInfoObj.toJson();
                    // When toJson returns null or throws, the base card JSON is still sent without
                    // the "riskInfo" field.
                    if (riskInfo != null) {
                        riskInfo.put("type", "DeviceExtraInfo");
                        // 扩展内容里加riskInfo字段
                        extraContent.put("riskInfo", riskInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return extraContent;
            }
        }, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object json) {
            }
        });
    }

    @Override
    public boolean isRedirectOccur(String errorCode) {
        return redirectHandler.isRedirectOccur(errorCode);
    }

    @Override
    public void handleRedirect(String code, String desc) {
        // The suggested action is tracked before the delegate handles the redirect.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", code, desc);// 交易事件DA打点
        redirectHandler.handleRedirect(code, desc);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected String getExitDialogMsg() {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // The second warning text is used only when the current fragment is AddCard1Fragment, the
        // controller exists, and one-click add card has not been clicked. Every other case gets
        // the general warning.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof AddCard1Fragment && controller != null && !controller.isClickedOneClickAddCard()) {
            return getString(R.string.epaysdk_quit_addcard_warming_2);
        } else {
            return getString(R.string.epaysdk_quit_addcard_warming);
        }
    }

    @Override
    protected String interceptExitDialogLeft() {
        return getString(R.string.epaysdk_exit);
    }

    @Override
    protected String interceptExitDialogRight() {
        return getString(R.string.epaysdk_go_ahead_bind_card);
    }

    @Override
    protected void exitDialogLeftClick() {
        // Left button means exit: the click is tracked on AddCard1Fragment when it is showing,
        // then realExit leaves regardless.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCard1Fragment) {
            ((AddCard1Fragment) fragment).trackData("cancelPop", "quitButton", "click", null);
        }
        realExit();
    }

    @Override
    protected void exitDialogRightClick() {
        // Right button means continue binding: it only tracks the click and does not navigate.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment instanceof AddCard1Fragment) {
            ((AddCard1Fragment) fragment).trackData("cancelPop", "continueButton", "click", null);
        }
    }

    @Override
    public AddCardConfig getConfig() {
        if (config == null) {
            Intent intent = getIntent();
            // Defaults to type 3 when the intent is missing or has no "type" extra.
            int type = intent != null ? intent.getIntExtra("type", 3) : 3;
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
        // Forwards the exit code to the card controller as a BaseEvent; nothing happens if no
        // controller is registered.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            BaseEvent baseEvent = new BaseEvent(code, this);
            controller.deal(baseEvent);
        }
    }

    @Override
    public void back(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Only the verification-code page asks for confirmation; every other fragment goes
        // straight to the base back handling.
        if (fragment instanceof AddCard3Fragment) {// 验证码页面退出时给出取消确认弹框
            showAuthCodeExitDialog(v);
        } else {
            super.back(v);
        }
    }

    private void showAuthCodeExitDialog(final View v) {
        // Left calls the superclass back directly, bypassing this override's check so the dialog
        // is not shown again. Right does nothing and leaves the user on the page.
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public void leftClick() {
                AddCardActivity.super.back(v);
            }

            @Override
            public void rightClick() {
            }

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    /**
     * quickPayId may be null or empty; the success broadcast is only sent when it is non-empty. If
     * the controller needs a short password, a non-empty getShortPwd() value is submitted directly,
     * otherwise the setPwd flow is routed. Every other case, including a missing controller, goes
     * on as a success.
     */
    @Override
    public void setShortPwd(String quickPayId) { //quickPayId可能为null
        // The success broadcast goes out before any password step, so listeners get the card id
        // even if setting the password fails later.
        if (!TextUtils.isEmpty(quickPayId)) {
            Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null && controller.isNeedSetShortPwd()) {
            String shortPwd = controller.getShortPwd();
            if (!TextUtils.isEmpty(shortPwd)) {
                JSONObject paramsJ = new JsonBuilder().build();
                LogicUtil.jsonPut(paramsJ, "shortPayPwd", shortPwd);
                LogicUtil.jsonPut(paramsJ, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                // SetPwdNetCallBack hands the request outcome to goNextStep, and quickPayId is
                // captured so addCardNextStep can report it.
                HttpClient.startRequest("set_short_pay_pwd.htm", paramsJ, false, this, new SetPwdNetCallBack(this) {
                    @Override
                    protected void goNextStep(boolean isSetPwdSuc) {
                        addCardNextStep(isSetPwdSuc, quickPayId);
                    }
                });
            } else {
                // With no password collected yet, the setPwd controller is routed and its
                // result.isSuccess decides the next step.
                ControllerRouter.route("setPwd", this, ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        addCardNextStep(result.isSuccess, quickPayId);
                    }
                });
            }

        } else {
            // No controller, or no short password needed: treated as success, so the reported code
            // depends only on quickPayId.
            addCardNextStep(true, quickPayId);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Registers the "oneKeyAddCardResult" hybrid handler type before every activity this
        // screen starts, so pages launched from here can use it.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }

}
