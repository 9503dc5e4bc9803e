package com.netease.epay.sdk.card;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The "card" business: add a card (type 3 and the other add-card types), re-sign one (type 8) or
 * verify one of the user's cards for a forgotten password (type 7). The route JSON says which;
 * every screen hands its result to {@link #deal(BaseEvent)}, which ends the business.
 */
public class AddOrVerifyCardController extends BaseController {
    /** Card type of the forgot-password verify business. */
    public static final int TYPE_FORGET_PWD = 7;

    public int type;
    public Card reSignCard;
    public String finishPageBtnString;
    public String scene;
    private final boolean needSetShortPwd;
    private final String shortPwd;
    private final String appBizType;
    private final String limitBankId;
    /** The user's cards offered by the forgot-password page. */
    public final ArrayList<Card> cards;
    public final boolean isSmsVerified;

    public AddOrVerifyCardController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        JSONObject j = json != null ? json : new JSONObject();
        type = j.optInt("type", 3);
        needSetShortPwd = j.optBoolean("isNeedSetShortPwd", false);
        shortPwd = j.optString("shortPwd", null);
        finishPageBtnString = j.optString("finishPageBtnString", null);
        scene = j.optString("scene", null);
        appBizType = j.optString("appBizType", null);
        limitBankId = j.optString("limitBankId", null);
        isSmsVerified = j.optBoolean("isSmsVerified", false);
        JSONObject card = j.optJSONObject("reSignCard");
        reSignCard = card != null ? SdkGson.getGson().fromJson(card.toString(), Card.class) : null;
        JSONArray list = j.optJSONArray("cards");
        cards = list != null ? LogicUtil.json2Array(list.toString(), Card.class) : null;
    }

    @Override
    public void start(FragmentActivity host) {
        trackScreens(host);
        if (type == TYPE_FORGET_PWD) {
            host.startActivity(new Intent(host, ValidateCardActivity.class));
        } else {
            JumpUtil.gotoAddCardFirstPage(host, type);
        }
    }

    /**
     * Every event ends the business: the event's code and message become the result, with the
     * signed card's quickPayId (add card) or the verified card (JSONObject, forgot password).
     */
    @Override
    public void deal(BaseEvent event) {
        ControllerResult result = new ControllerResult(event.code, event.msg);
        if (event.obj instanceof CardActivityEvent) {
            CardActivityEvent e = (CardActivityEvent) event.obj;
            result.otherParams = new JSONObject();
            LogicUtil.jsonPut(result.otherParams, "quickPayId", e.quickPayId);
            LogicUtil.jsonPut(result.otherParams, "isSetPwd", e.isSetPsw);
        } else if (event.obj instanceof JSONObject) {
            result.otherParams = (JSONObject) event.obj;
        }
        exitByCallBack(result);
    }

    /** The short password the app gave, submitted when one must be set. */
    public String getShortPwd() {
        return shortPwd;
    }

    public boolean isNeedSetShortPwd() {
        return needSetShortPwd;
    }

    private static AddOrVerifyCardController get() {
        return (AddOrVerifyCardController) ControllerRouter.getController("card");
    }

    /** Request JSON of the card business: the biz type plus the app's biz type and limit bank. */
    public static JsonBuilder getJsonForCard() {
        return new JsonBuilder() {
            @Override
            public JSONObject build() {
                JSONObject jo = super.build();
                AddOrVerifyCardController c = get();
                if (c != null && !TextUtils.isEmpty(c.appBizType)) {
                    LogicUtil.jsonPut(jo, "appBizType", c.appBizType);
                }
                if (c != null && !TextUtils.isEmpty(c.limitBankId)) {
                    LogicUtil.jsonPut(jo, "limitBankId", c.limitBankId);
                }
                return jo;
            }
        }.addBizType();
    }

    public static JSONObject getJsonObjForCard() {
        return getJsonForCard().build();
    }

    public static void appendAppBizType(Map<String, String> map) {
        AddOrVerifyCardController c = get();
        if (c != null && !TextUtils.isEmpty(c.appBizType)) {
            map.put("appBizType", c.appBizType);
        }
    }

    /** The business runs for an account that need not be real-name identified. */
    public static boolean isNotIdentityScene() {
        AddOrVerifyCardController c = get();
        return c != null && "nonIdentity".equals(c.scene);
    }

    public static String getLimitBankId() {
        AddOrVerifyCardController c = get();
        return c != null ? c.limitBankId : null;
    }
}
