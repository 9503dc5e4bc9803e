package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.model.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Builds request JSON (and the pay business's result JSON). */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    /** Adds "bizType": the running business's type, when one is set. */
    public JsonBuilder addBizType() {
        if (CoreData.biz != null && CoreData.biz.type() != 0) {
            LogicUtil.jsonPut(json, "bizType", CoreData.biz.type());
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }

    /**
     * The pay result handed to the pay controller: the pay answer's fields, "cardStored" (the card
     * that paid is now signed) and the fields of {@code extra} when it is a JSONObject.
     */
    public static JSONObject bankPayToJSON(PayResp resp, boolean cardStored, Object extra) {
        JSONObject result;
        try {
            result = resp == null ? new JSONObject() : new JSONObject(SdkGson.getGson().toJson(resp));
        } catch (JSONException e) {
            result = new JSONObject();
        }
        LogicUtil.jsonPut(result, "cardStored", cardStored);
        if (extra instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) extra).keys(); it.hasNext(); ) {
                String key = it.next();
                LogicUtil.jsonPut(result, key, ((JSONObject) extra).opt(key));
            }
        }
        return result;
    }

    /** A failure result: {"retcode": code, "retdesc": desc}. */
    public static JSONObject error(String code, String desc) {
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "retcode", code);
        LogicUtil.jsonPut(result, "retdesc", desc);
        return result;
    }
}
