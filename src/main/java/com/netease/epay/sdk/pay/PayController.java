package com.netease.epay.sdk.pay;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The "pay" business: pays the order the app gives in the route JSON, with a new card
 * (CardPayActivity) or with one of the user's cards and the short password (PayingActivity).
 * Every screen hands its result to {@link #deal(BaseEvent)}, which ends the business.
 */
public class PayController extends BaseController {
    /** Order type of a re-sign pay: the user's (first) card is signed again, then pays. */
    public static final int TYPE_RESIGN = 8;
    /** Result code of a sign-pay demoted to the H5 cashier; otherParams holds its url. */
    public static final String CODE_DEMOTE_H5 = "FC0010";

    public final int type;
    public boolean supportGateSign;
    public String bankStyleId;
    /** The card added during this business (one-click add card), paid with next. */
    public String quickPayId;
    /** The user left the new-card page for another way to pay. */
    public boolean foceToPayChooser;
    private final boolean autoPopCheckoutPage;

    public PayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        JSONObject j = json != null ? json : new JSONObject();
        type = j.optInt("type", 0);
        supportGateSign = j.optBoolean("supportGateSign", false);
        bankStyleId = j.optString("bankStyleId", null);
        autoPopCheckoutPage = j.optBoolean("autoPopCheckoutPage", false);

        bus.orderId = j.optString("orderId", null);
        CoreData.biz = new CoreData.Biz(j.optInt("bizType", 0));
        BaseData.originalAmount = new BigDecimal(j.optString("amount", "0.00"));
        BaseData.payType = j.optString("payType", null);
        BaseData.hasShortPwd = j.optBoolean("hasShortPwd", true);

        PayData.reset();
        JSONArray list = j.optJSONArray("cards");
        if (list != null) {
            PayData.cards = LogicUtil.json2Array(list.toString(), Card.class);
        }
        // The first card is the chosen one; the re-sign pay signs it again.
        PayData.nowPayChooser = PayData.cards.isEmpty() ? null : PayData.cards.get(0);
        PayData.isCanUseFingerprintPay = j.optBoolean("canUseFingerprintPay", false);
        PayData.discountMsg = j.optString("discountMsg", null);
        long remain = j.optLong("remainSeconds", 0);
        PayData.orderExpireTime = remain > 0 ? System.currentTimeMillis() + remain * 1000 : 0;
        PayData.redPaperIds = j.optString("hongbaoIds", null);
        PayData.voucherId = j.optString("voucherId", null);
        PayData.promotionId = j.optString("promotionId", null);
    }

    /**
     * Opens the short-password page when the order is paid with one of the user's cards,
     * otherwise (no card, or a re-sign pay) the new-card page.
     */
    @Override
    public void start(FragmentActivity host) {
        trackScreens(host);
        if (PayData.nowPayChooser != null && type != TYPE_RESIGN) {
            PayingActivity.startActivity(host);
        } else {
            // The new-card page applies the sign-pay demote rule: fetched first, the page opens either way.
            new GetDemoteCfgBiz().execute(host, new GetDemoteCfgBiz.Callback() {
                @Override
                public void onSuccess(DemoteCfgData data) {
                    openCardPay(host);
                }

                @Override
                public void onFail() {
                    openCardPay(host);
                }
            });
        }
    }

    private void openCardPay(FragmentActivity host) {
        Intent intent = new Intent(host, CardPayActivity.class);
        intent.putExtra(CardPayActivity.INTENT_KEY_TYPE, type);
        host.startActivity(intent);
    }

    /**
     * Every event ends the business: the event's code and message become the result, with the
     * pay result (a JSONObject) as otherParams; every SDK screen still open is closed.
     */
    @Override
    public void deal(BaseEvent event) {
        ControllerResult result = new ControllerResult(event.code, event.msg);
        if (event.obj instanceof JSONObject) {
            result.otherParams = (JSONObject) event.obj;
        }
        exitByCallBack(result);
    }

    /** The auto-pop path: the pay page stays to its caller, the business ends with the result. */
    public void dealAutoPop(BaseEvent event) {
        deal(event);
    }

    /**
     * In auto-pop mode (the app asked for it and the user has cards) leaving the new-card page
     * goes back to the checkout page instead of ending the business.
     */
    public boolean shouldAutoPopCheckoutPage() {
        return autoPopCheckoutPage && !PayData.cards.isEmpty();
    }

    /** The sign-pay is demoted: the business ends and hands the H5 cashier's url to the app. */
    public void gotoH5(FragmentActivity act, String url) {
        BaseEvent event = new BaseEvent(CODE_DEMOTE_H5, "请前往H5收银台支付", act);
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "url", url);
        event.setObj(obj);
        deal(event);
    }

    /** The fingerprint module is not part of this SDK, so fingerprint pay is never offered. */
    public static boolean isFingerPrintAvailable() {
        return false;
    }

    /**
     * A pay without challenge (one-click add card pay) is a password-free pay: the server allows
     * it only for a user who has a short password.
     */
    public static void addPasswordFreePayInfo(JSONObject json) {
        LogicUtil.jsonPut(json, "passwordFreePay", true);
        LogicUtil.jsonPut(json, "hasShortPwd", BaseData.hasShortPwd);
    }
}
