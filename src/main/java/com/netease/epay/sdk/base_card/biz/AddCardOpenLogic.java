/*
 * Handles what happens after a card is chosen on the card detail screen. For the one bank that
 * isTargetBank accepts, and only when that bank's app is installed, it asks the server for an app
 * scheme and launches the app. It falls back to the presenter's web bank form when no scheme is
 * returned or the request fails. After a launch, a delayed check opens the web form if the
 * fragment is still resumed. Otherwise it sets needQueryCardInfo, so that hostResume, which the
 * host must call on resume, queries the sign result. A successful sign result hands the returned
 * quickPayId to the presenter.
 */
package com.netease.epay.sdk.base_card.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_card.model.QueryCardInfo;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

import java.util.HashMap;

import org.json.JSONObject;

/*
此类为CardBankDetailFragment内部逻辑，抽离以免该fragment过于庞大
 */
public class AddCardOpenLogic {
    private CardBankDetailFragment fragment;
    private SdkActivity activity;
    /**
     * Set from the scheme query response in openOuterApp and sent with the sign result query in
     * hostResume. It stays null until a scheme response arrives.
     */
    private String quickPayId;
    private static final String BANK_NAME_ZHAOSHANG_1 = "招商";
    private static final String BANKID_EBANK_ZHAOSHANG = "2233";
    private static final String QUERY_GATE_SIGN_RESULT = "query_gate_sign_result.htm";

    /**
     * Milliseconds to wait after launching an outside app before checking whether the fragment is
     * still in front.
     */
    private static final int CHECK_FRONT_DELAY = 1500;

    /**
     * True from a launch until its delayed check runs. While it is set, invokeSchema ignores
     * further launch requests.
     */
    private boolean isDelayChecking = false;
    private boolean needQueryCardInfo = false;//页面返回时，需要查询掌付id信息

    private CardBankDetailPresenter cardBankDetailPresenter;

    public AddCardOpenLogic(CardBankDetailFragment fragment, CardBankDetailPresenter cardBankDetailPresenter) {
        this.fragment = fragment;
        // The activity is read once here and cast to SdkActivity, so the fragment must already be
        // attached when this object is created.
        this.activity = (SdkActivity) fragment.getActivity();
        this.cardBankDetailPresenter = cardBankDetailPresenter;
    }

    /*
    打开外部app后延时检测：页面仍在前台说明未跳出，走h5；否则等页面返回时查询签约结果
   */
    private void delayTaskCheckOpenResult() {
        UIDispatcher.runOnUiThread(
                fragment.getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        isDelayChecking = false;
                        // A detached fragment gets neither the web form nor a pending sign result
                        // query.
                        if (fragment.isDetached()) {
                            return;
                        }
                        //页面可见才行为
                        if (fragment.isResumed()) {
                            openH5();
                        } else {
                            needQueryCardInfo = true;
                        }
                    }
                },
                CHECK_FRONT_DELAY);

        isDelayChecking = true;
    }

    /**
     * Looks up the bank app by its fixed package name. A NameNotFoundException leaves cmb null, so
     * a missing app returns false, as a null context does.
     */
    public static boolean isCMBAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageInfo cmb = null;
        try {
            cmb = context.getPackageManager().getPackageInfo("cmb.pb", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (cmb != null);
    }

    private void openH5() {
        cardBankDetailPresenter.go2BankForm();
    }


    /**
     * 用于处理从外部浏览器或第三方应用返回前一个页面时，查询最新的card信息 需要在页面的resume方法中调用
     */
    public void hostResume() {
        //查询签约结果，成功则设置掌付id
        if (needQueryCardInfo) {

            // The request is the presenter's base JSON plus the quickPayId saved from the scheme
            // query.
            final JSONObject json = cardBankDetailPresenter.getJsonForCard();
            LogicUtil.jsonPut(json, "quickPayId", quickPayId);
            HttpClient.startRequest(QUERY_GATE_SIGN_RESULT, json, false,
                    activity, new AbsNetCallback<QueryCardInfo>() {
                        @Override
                        public void success(FragmentActivity activity, QueryCardInfo responseInfo) {
                            if (responseInfo != null) {
                                // Only a successful signing passes the new quickPayId on through
                                // the presenter. A failed signing or a failed request changes
                                // nothing.
                                if (responseInfo.isSignSuccess) {
                                    cardBankDetailPresenter.setShortPwd(responseInfo.quickPayId);
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

                        }
                    });
            // The flag is cleared as soon as the request is sent, not when the answer comes back,
            // so later resumes do not send the query again.
            needQueryCardInfo = false;
        }
    }


    /**
     * 打开第三方app操作
     */

    public void invokeSchema(String schemeUrl) {
        if (TextUtils.isEmpty(schemeUrl)) {
            openH5();
        } else {
            if (isDelayChecking) {
                // AppUtils.openOuterApp连续调用的缓冲机制
                return;
            }

            // The launch is followed immediately by the delayed front check, which decides between
            // the web form and the sign result query.
            AppUtils.openOuterApp(activity, schemeUrl, false);
            delayTaskCheckOpenResult();
        }
    }

    /*
    判断是否是指定的掌付银行（目前暂时仅有招行）
     */
    public boolean isTargetBank(SupportBankCard card) {

        // A matching bank id is enough on its own, while a name match also needs a debit card. In
        // both cases the result is true only if the app is installed. For example, a credit card
        // whose name matches but whose id differs returns false.
        if (BANKID_EBANK_ZHAOSHANG.equals(card.bankId)) {

            return isCMBAppInstalled(activity);

        }

        String bankName = card.bankName;
        if (bankName != null && bankName.contains(BANK_NAME_ZHAOSHANG_1)) { //招商
            if ("debit".equals(card.cardType)) {

                return isCMBAppInstalled(activity);

            }
        }
        return false;
    }


    /*
    掌付绕过h5的逻辑（仅针对指定银行）：查询银行scheme并打开银行app，无scheme或失败时走原h5流程
     */

    public void openOuterApp() {
        //查询支付参数
        cardBankDetailPresenter.queryBankForm("SCHEME", new AbsNetCallback<QueryBankFormInfo>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returns true when needFaceVerify has started face verification for this failure.
                // A successful verification later calls next(), which repeats this query with the
                // new livenessId.
                return cardBankDetailPresenter.needFaceVerify(response);
            }

            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo responseInfo) {
                // Any received response is tracked as SUCCESS with the client request id, even one
                // that carries no scheme.
                HashMap<String, String> result = new HashMap<>();
                result.put("result", "SUCCESS");
                result.put("frid", clientRequestId);
                fragment.trackData(null, "bankPage", "callResult", result);

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.bankScheme)) {
                    // Saved before the launch so hostResume can send it with the sign result
                    // query.
                    quickPayId = responseInfo.quickPayId;
                    invokeSchema(responseInfo.bankScheme);
                } else {
                    openH5();
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                openH5();
            }
        });

    }
}
