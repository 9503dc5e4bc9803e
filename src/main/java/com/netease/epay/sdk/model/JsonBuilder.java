package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.model.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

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
     * The pay result handed to the pay controller: the pay answer's fields and "cardStored" (the
     * card that paid is now signed). Every caller passes a null {@code extra}.
     */
    public static JSONObject bankPayToJSON(PayResp resp, boolean cardStored, Object extra) {
        JSONObject result;
        try {
            result = resp == null ? new JSONObject() : new JSONObject(SdkGson.getGson().toJson(resp));
        } catch (JSONException e) {
            result = new JSONObject();
        }
        LogicUtil.jsonPut(result, "cardStored", cardStored);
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
